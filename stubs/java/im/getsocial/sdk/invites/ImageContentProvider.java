// Stand-in for the social SDK's ImageContentProvider (the SDK is not served by any registry): the
// provider of invite images that an app declares in its manifest; only its name is used here.
package im.getsocial.sdk.invites;

import android.content.ContentProvider;

public abstract class ImageContentProvider extends ContentProvider {
}
