// The start command's launcher (stand-in for a device's launcher): starts the server stand-in and the app
// under Robolectric, prints the visible screen as text and, where Robolectric's native graphics loads
// (x86-64 Linux), draws it to target/screen.png.
//   mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.velnonia.astrolover.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(Start.Runner.class)
public class Start {
    static final boolean NATIVE_GRAPHICS = System.getProperty("os.name").startsWith("Linux")
            && System.getProperty("os.arch").matches("amd64|x86_64");

    public static class Runner extends AppTestRunner {
        static {
            if (NATIVE_GRAPHICS) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws IOException {
        MainActivity activity = Device.start().get();
        System.out.println(Device.screen(activity));
        if (NATIVE_GRAPHICS) {
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("target/screen.png");
        }
    }
}
