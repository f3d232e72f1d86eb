/*
 * Sends a list of friend ids for one identity provider to the gateway as a step of a reactive
 * pipeline. The provider id and the ids arrive together as a pair, and the step yields the count
 * the gateway returns.
 */
package im.getsocial.sdk.socialgraph.internal.functions;

import im.getsocial.sdk.internal.core.checks.Checks;
import im.getsocial.sdk.internal.core.communication.Gateway;
import im.getsocial.sdk.internal.core.injection.Inject;
import im.getsocial.sdk.internal.core.injection.Injector;
import im.getsocial.sdk.internal.reactive.Func;
import im.getsocial.sdk.internal.reactive.VerifyResult;
import im.getsocial.sdk.internal.reactive.pipeline.Pipeline;

import java.util.List;

public class ProviderFriendsFunc implements Func<VerifyResult<String, List<String>>, Pipeline<Integer>> {

    @Inject
    Gateway gateway;

    public ProviderFriendsFunc() {
        // Fills gateway at construction, before any call, so call can use it directly.
        Injector.inject(this);
    }

    @Override
    public final Pipeline<Integer> call(VerifyResult<String, List<String>> input) {
        String identityProviderId = input.getFirst();
        List<String> friendsIds = input.getSecond();
        Checks.Argument.require(Checks.notNullString(identityProviderId), "Provider id can not be null");
        Checks.Argument.require(Checks.notNull(friendsIds), "User ids list can not be null");
        // An empty list skips the gateway: the result is a pipeline of 0 and no request is made.
        return friendsIds.isEmpty() ? Pipeline.of(0) : gateway.setProviderFriends(identityProviderId, friendsIds);

    }

}
