/*
 * Turns a SuggestedFriendModel from the data layer into a public SuggestedFriend. User fields are
 * copied through the builder, and extra data and the flag are set afterwards because the builder
 * has no setters for them.
 */
package im.getsocial.sdk.socialgraph.internal.converters;

import im.getsocial.sdk.internal.data.models.PublicUserModel;
import im.getsocial.sdk.internal.data.models.SuggestedFriendModel;
import im.getsocial.sdk.internal.util.Numbers;
import im.getsocial.sdk.socialgraph.SuggestedFriend;
import im.getsocial.sdk.usermanagement.UserFields;
import im.getsocial.sdk.usermanagement.internal.converters.IdentitiesConverter;

import java.util.Map;

public final class SuggestedFriendConverter {
    private SuggestedFriendConverter() {
    }

    public static SuggestedFriend convert(SuggestedFriendModel input) {
        // A missing user is replaced by an empty model so the field reads below do not throw.
        PublicUserModel friend = input.user == null ? new PublicUserModel() : input.user;
        Map<String, String> identities = IdentitiesConverter.convert(friend.identities);
        SuggestedFriend.Builder builder = new SuggestedFriend.Builder(friend.id)
                .setAvatarUrl(friend.avatarUrl)
                .setDisplayName(friend.displayName)
                .setIdentities(identities)
                .setPublicProperties(friend.publicProperties)
                .setMutualFriendsCount(Numbers.toInt(input.mutualFriendsCount));
        SuggestedFriend suggestedFriend = builder.build();
        // These two are set on the built copy, not on the builder's working instance.
        UserFields.setExtraData(suggestedFriend, friend.extraData);
        UserFields.setFlag(suggestedFriend, false);
        return suggestedFriend;
    }
}
