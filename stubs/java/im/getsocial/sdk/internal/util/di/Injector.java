// Stand-in for the social SDK's Injector (the SDK is not served by any registry): hands on to
// im.getsocial.sdk.internal.core.injection.Injector.
package im.getsocial.sdk.internal.util.di;

public final class Injector {
    private Injector() {
    }

    public static void inject(Object target) {
        im.getsocial.sdk.internal.core.injection.Injector.inject(target);
    }
}
