/*
 * Adds one user as a friend. It checks the callback, refuses the current user's own id and
 * validates the id, then runs the gateway request and reports the integer result to the callback.
 */
package im.getsocial.sdk.socialgraph.internal.usecases;

import im.getsocial.sdk.Callback;
import im.getsocial.sdk.internal.core.checks.Checks;
import im.getsocial.sdk.internal.core.injection.Inject;
import im.getsocial.sdk.internal.core.usecase.UseCase;
import im.getsocial.sdk.socialgraph.internal.functions.UserIdValidator;
import im.getsocial.sdk.usermanagement.PrivateUser;
import im.getsocial.sdk.usermanagement.internal.repository.UserRepository;

public final class AddFriendUseCase extends UseCase {

    @Inject
    UserRepository userManager;

    public final void addFriend(String userId, Callback<Integer> callback) {
        Checks.Argument.require(Checks.notNull(callback), "Can not execute AddFriendUseCase with null callback");
        final PrivateUser currentUser = userManager.getUser();
        // When no user is loaded yet, this self check passes, leaving only the validator below to
        // check the id.
        Checks.Argument.require(currentUser == null || !userId.equals(currentUser.getId()), "You can not add yourself to your friend list.");
        UserIdValidator.validate(userId);
        executePipeline(getGateway().addFriend(userId), callback);
    }
}
