// Stand-in for the social SDK's SdkService (the SDK is not served by any registry): names the
// language the SDK runs in, the device's.
package im.getsocial.sdk.internal.core;

import java.util.Locale;

public class SdkService {
    public String getSdkName() {
        return Locale.getDefault().toLanguageTag();
    }
}
