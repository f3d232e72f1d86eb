// Stand-in for the social SDK's ContentProviderLookup (the SDK is not served by any registry):
// finds the ImageContentProvider among the app's declared providers.
package im.getsocial.sdk.invites.content.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import im.getsocial.sdk.invites.ImageContentProvider;

public final class ContentProviderLookup {
    private ContentProviderLookup() {
    }

    public static ProviderInfo getImageContentProviderInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (ImageContentProvider.class.getName().equals(provider.name)) {
                        return provider;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // an app that is not installed declares no provider
        }
        return null;
    }
}
