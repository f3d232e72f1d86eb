// Stand-in for the social SDK's UserFields (the SDK is not served by any registry): sets the
// user fields that have no builder setter.
package im.getsocial.sdk.usermanagement;

import java.util.Map;

public final class UserFields {
    private UserFields() {
    }

    public static void setExtraData(PublicUser user, Map<String, String> extraData) {
        user.extraData = extraData;
    }

    public static void setFlag(PublicUser user, boolean flag) {
        user.flag = flag;
    }
}
