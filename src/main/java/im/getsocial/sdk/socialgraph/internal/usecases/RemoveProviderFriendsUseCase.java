/*
 * Sends the provider id and user ids to the gateway's removeProviderFriends after null checks on
 * both, and passes the resulting count to the callback.
 */
package im.getsocial.sdk.socialgraph.internal.usecases;

import im.getsocial.sdk.Callback;
import im.getsocial.sdk.internal.core.checks.Checks;
import im.getsocial.sdk.internal.core.usecase.UseCase;

import java.util.List;

public final class RemoveProviderFriendsUseCase extends UseCase {

    public final void execute(String identityProviderId, List<String> userIds, Callback<Integer> callback) {
        Checks.Argument.require(Checks.notNullString(identityProviderId), "Provider id can not be null");
        Checks.Argument.require(Checks.notNull(userIds), "User ids list can not be null");
        // An empty list is not short-circuited here and still reaches the gateway.
        executePipeline(getGateway().removeProviderFriends(identityProviderId, userIds), callback);
    }
}
