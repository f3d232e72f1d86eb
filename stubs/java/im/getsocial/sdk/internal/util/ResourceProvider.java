// Stand-in for the social SDK's ResourceProvider (the SDK is not served by any registry): finds
// the app's string resources by name.
package im.getsocial.sdk.internal.util;

import android.content.Context;

import im.getsocial.sdk.internal.core.injection.Inject;
import im.getsocial.sdk.internal.core.injection.Injector;

public class ResourceProvider {
    @Inject
    Context context;

    public ResourceProvider() {
        Injector.inject(this);
    }

    public int getResourceId(String name, int defaultId) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? defaultId : id;
    }
}
