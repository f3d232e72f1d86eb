// Stand-in for the social SDK's PublicUser (the SDK is not served by any registry): a user as
// others see it.
package im.getsocial.sdk.usermanagement;

import java.util.Map;
import java.util.Objects;

public class PublicUser {
    protected String id;
    protected String avatarUrl;
    protected String displayName;
    protected Map<String, String> identities;
    protected Map<String, String> publicProperties;
    Map<String, String> extraData;
    boolean flag;
    boolean followedByMe;

    public String getId() {
        return id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    protected final void copyPublicUserTo(PublicUser user) {
        user.id = id;
        user.avatarUrl = avatarUrl;
        user.displayName = displayName;
        user.identities = identities;
        user.publicProperties = publicProperties;
        user.extraData = extraData;
        user.flag = flag;
        user.followedByMe = followedByMe;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PublicUser user = (PublicUser) o;
        return Objects.equals(id, user.id) && Objects.equals(avatarUrl, user.avatarUrl)
                && Objects.equals(displayName, user.displayName) && Objects.equals(identities, user.identities)
                && Objects.equals(publicProperties, user.publicProperties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, avatarUrl, displayName, identities, publicProperties);
    }
}
