/*
 * Runs the social graph use cases directly, with no mocks, and reads their results through a
 * callback that records what it was given. The friend count grows across separate use-case
 * instances, so the assertions rely on friend state that outlives each instance and is shared
 * between tests. Argument errors are expected to surface in one of two ways, depending on the use
 * case: thrown as IllegalArgumentException, or passed to onFailure.
 */
package im.getsocial.sdk.socialgraph.internal.usecases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import im.getsocial.sdk.Callback;
import im.getsocial.sdk.CompletionCallback;
import im.getsocial.sdk.GetSocialException;

import org.junit.Test;

import java.util.Arrays;

public class SocialGraphUseCasesTest {

    /** Keeps what a callback was given. */
    private static final class Result<T> implements Callback<T>, CompletionCallback {
        /**
         * onFailure sets only error, never done, so a test that checks done alone cannot tell a
         * failure from a callback that was never called.
         */
        T value;
        boolean done;
        GetSocialException error;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onFailure(GetSocialException e) {
            error = e;
        }
    }

    private static int addFriend(String userId) {
        Result<Integer> result = new Result<>();
        new AddFriendUseCase().addFriend(userId, result);
        // This is asserted before unboxing, so a failure reports its cause and not a
        // NullPointerException from a null value.
        assertNull(result.error);
        return result.value;
    }

    private static int removeProviderFriend(String providerId, String userId) {
        Result<Integer> result = new Result<>();
        new RemoveProviderFriendsUseCase().execute(providerId, Arrays.asList(userId), result);
        // Unboxing a null value throws NullPointerException when the callback gave no count.
        return result.value;
    }

    @Test
    public void addFriendCountsEachFriendOnceAndRefusesTheOwnId() {
        int count = addFriend("add-1");
        // Adding the same id a second time leaves the count unchanged. A new id raises it by one.
        assertEquals(count, addFriend("add-1"));
        assertEquals(count + 1, addFriend("add-2"));

        AddFriendUseCase useCase = new AddFriendUseCase();
        try {
            // The current user's own id is rejected by a synchronous throw, not through the
            // callback.
            useCase.addFriend(useCase.userManager.getUser().getId(), new Result<Integer>());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("You can not add yourself to your friend list.", e.getMessage());
        }
    }

    @Test
    public void suggestedFriendsReplaceTheFriendListUnlessAnIdIsEmpty() {
        Result<Void> result = new Result<>();
        new GetSuggestedFriendsUseCase().execute(Arrays.asList("s-1", "s-2"), result);
        assertTrue(result.done);
        int count = addFriend("s-1");
        // "s-2" adds nothing after "s-1", so both were already friends after the suggested list
        // was set.
        assertEquals(count, addFriend("s-2"));

        Result<Void> denied = new Result<>();
        // A list holding an empty id still reaches onSuccess. Yet adding "s-1" still gives the old
        // count, so the earlier list was kept.
        new GetSuggestedFriendsUseCase().execute(Arrays.asList("x", "y", "z", ""), denied);
        assertTrue(denied.done);
        assertEquals(count, addFriend("s-1"));
    }

    @Test
    public void providerFriendsAreSetAndRemoved() {
        Result<Void> result = new Result<>();
        new SetProviderFriendsUseCase().execute("facebook", Arrays.asList("p-1", "p-2"), result);
        assertTrue(result.done);

        int count = removeProviderFriend("facebook", "p-1");
        // The returned count is the one after removal. Removing "p-2" lowers it by one, and
        // removing "p-1" again changes nothing.
        assertEquals(count - 1, removeProviderFriend("facebook", "p-2"));
        assertEquals(count - 1, removeProviderFriend("facebook", "p-1"));
    }

    @Test
    public void argumentErrorsThrowOrReachTheCallback() {
        Result<Void> result = new Result<>();
        new SetProviderFriendsUseCase().execute(null, Arrays.asList("p-1"), result);
        // A null provider id goes to onFailure with this message rather than being thrown.
        assertEquals("Provider id can not be null", result.error.getMessage());

        try {
            new RemoveProviderFriendsUseCase().execute("facebook", null, new Result<Integer>());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("User ids list can not be null", e.getMessage());
        }
        try {
            new AddFriendUseCase().addFriend("a", null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Can not execute AddFriendUseCase with null callback", e.getMessage());
        }
    }
}
