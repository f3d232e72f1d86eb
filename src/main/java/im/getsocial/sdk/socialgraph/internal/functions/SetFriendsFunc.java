/*
 * Pipeline step that passes the given user ids to the gateway's setFriends and yields the
 * resulting count.
 */
package im.getsocial.sdk.socialgraph.internal.functions;

import im.getsocial.sdk.internal.core.checks.Checks;
import im.getsocial.sdk.internal.core.communication.Gateway;
import im.getsocial.sdk.internal.core.injection.Inject;
import im.getsocial.sdk.internal.core.injection.Injector;
import im.getsocial.sdk.internal.reactive.Func;
import im.getsocial.sdk.internal.reactive.pipeline.Pipeline;

import java.util.List;

public class SetFriendsFunc implements Func<List<String>, Pipeline<Integer>> {

    @Inject
    Gateway gateway;

    public SetFriendsFunc() {
        Injector.inject(this);
    }

    @Override
    public final Pipeline<Integer> call(List<String> userIds) {
        Checks.Argument.require(Checks.notNull(userIds), "Can not call SetFriendsFunc with null userId list");
        // A null list fails the check above; an empty one yields 0 with no gateway call.
        return userIds.isEmpty() ? Pipeline.of(0) : gateway.setFriends(userIds);
    }

}
