// Stand-in for the social SDK's PlatformServices (the SDK is not served by any registry): the
// application and its system services.
package im.getsocial.sdk.internal.platform;

import android.app.NotificationManager;
import android.content.Context;

import im.getsocial.sdk.internal.core.injection.Inject;
import im.getsocial.sdk.internal.core.injection.Injector;

public class PlatformServices {
    @Inject
    Context context;

    public PlatformServices() {
        Injector.inject(this);
    }

    public Context getContext() {
        return context;
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
