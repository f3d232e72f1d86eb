// Stand-in for the social SDK's PublicUserAccessor (the SDK is not served by any registry).
package im.getsocial.sdk.usermanagement;

public final class PublicUserAccessor {
    private PublicUserAccessor() {
    }

    public static void setFollowedByMe(PublicUser user, boolean followedByMe) {
        user.followedByMe = followedByMe;
    }
}
