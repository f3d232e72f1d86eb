/*
 * Finds the manifest entry for the image content provider and returns its authority, for building
 * media content URIs. When no such provider is declared it logs a warning and returns null, so
 * callers must check for null.
 */
package im.getsocial.sdk.internal.authority;

import android.content.Context;
import android.content.pm.ProviderInfo;

import im.getsocial.sdk.internal.core.logging.Logger;
import im.getsocial.sdk.internal.core.logging.LoggerFactory;
import im.getsocial.sdk.invites.ImageContentProvider;
import im.getsocial.sdk.invites.content.provider.ContentProviderLookup;

public final class AuthorityResolver {

    private static Logger logger = LoggerFactory.getLogger(AuthorityResolver.class);

    private AuthorityResolver() {}

    public static String getAuthority(final Context context) {
        ProviderInfo providerInfo = ContentProviderLookup.getImageContentProviderInfo(context);
        if (providerInfo != null) {
            return providerInfo.authority;
        } else {
            logger.warn("Can not create media content URI, %s is not found in the AndroidManifest.xml", ImageContentProvider.class.getSimpleName());
            // A missing provider is reported as null rather than as an exception.
            return null;
        }
    }

}
