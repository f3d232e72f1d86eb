/*
 * Checks that SuggestedFriendConverter.convert carries a SuggestedFriendModel's user id, display
 * name, identities and mutual friend count over into a SuggestedFriend, compared through
 * SuggestedFriend's equality. It also checks that a model with no user and no count still
 * converts, giving a null id, an empty identity map and a zero count.
 */
package im.getsocial.sdk.socialgraph.internal.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import im.getsocial.sdk.internal.data.models.PublicUserModel;
import im.getsocial.sdk.internal.data.models.SuggestedFriendModel;
import im.getsocial.sdk.internal.network.model.IdentityDto;
import im.getsocial.sdk.socialgraph.SuggestedFriend;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class SuggestedFriendConverterTest {

    @Test
    public void aModelBecomesASuggestedFriend() {
        IdentityDto identity = new IdentityDto();
        identity.provider = "facebook";
        identity.providerUserId = "fb7";
        SuggestedFriendModel model = new SuggestedFriendModel();
        model.user = new PublicUserModel();
        model.user.id = "7";
        model.user.displayName = "Eva";
        // The one facebook identity in this list is expected to come out as the map {"facebook" ->
        // "fb7"}.
        model.user.identities = Arrays.asList(identity);
        model.mutualFriendsCount = 3;

        SuggestedFriend friend = SuggestedFriendConverter.convert(model);
        SuggestedFriend.Builder expected = new SuggestedFriend.Builder("7").setDisplayName("Eva")
                .setIdentities(Collections.singletonMap("facebook", "fb7")).setMutualFriendsCount(3);
        assertEquals(expected.build(), friend);
        // The same builder with only the count changed to 4 must not be equal, so the mutual
        // friend count takes part in the comparison.
        assertNotEquals(expected.setMutualFriendsCount(4).build(), friend);
    }

    @Test
    public void aMissingUserAndCountGiveEmptyFields() {
        // The model is left as constructed, so its user is null and its count is 0.
        SuggestedFriend friend = SuggestedFriendConverter.convert(new SuggestedFriendModel());
        assertEquals(new SuggestedFriend.Builder(null).setIdentities(Collections.<String, String>emptyMap()).build(), friend);
        assertEquals(0, friend.getMutualFriendsCount());
    }
}
