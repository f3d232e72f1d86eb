// The host (stand-in for a device): runs the app under Robolectric with the server stand-in started once,
// on a free loopback port, and the app's server setting pointed at it before AstroloverApp loads.
// Each test runs in a sandbox of its own, as a newly started app process, against an emptied server.
// The server's package is shared by every sandbox, so tests read the same server the app talks to.
package host;

import astroserver.AstroServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.IOException;
import java.lang.reflect.Method;

public class AppTestRunner extends RobolectricTestRunner {
    private static AstroServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    public static synchronized AstroServer server() {
        if (server == null) {
            try {
                server = AstroServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("de.velnonia.astrolover.baseUrl", server.baseUrl());
        }
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("astroserver")
                .doNotAcquireClass(AppTestRunner.class)
                // a name of its own for each test gives each test a new sandbox: a new app process
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        server().reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
