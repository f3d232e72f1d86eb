// Stand-in for the device's native-library loader (Facebook's SoLoader, used by Fresco): no native code
// runs on the JVM, and Robolectric leaves ApplicationInfo.nativeLibraryDir unset, so init does nothing here.
package host;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }
}
