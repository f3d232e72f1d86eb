// Stand-in for the social SDK's suggested friend as its server sends it (the SDK is not served by
// any registry); both fields may be missing.
package im.getsocial.sdk.internal.data.models;

public class SuggestedFriendModel {
    public PublicUserModel user;
    public Integer mutualFriendsCount;
}
