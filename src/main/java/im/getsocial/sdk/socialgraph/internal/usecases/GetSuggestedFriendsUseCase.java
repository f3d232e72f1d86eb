/*
 * Runs a pipeline over the given user ids. CheckUserIdsFunc turns them into an allowed flag, and
 * SetFriendsFunc sends either the ids or, when they are not allowed, an empty list. The count it
 * yields is dropped, and the caller's original list then goes to UpdateFriendIdsFunc and
 * CompletionFunc before the callback is told.
 */
package im.getsocial.sdk.socialgraph.internal.usecases;

import im.getsocial.sdk.CompletionCallback;
import im.getsocial.sdk.internal.core.usecase.UseCase;
import im.getsocial.sdk.internal.reactive.Func;
import im.getsocial.sdk.internal.reactive.pipeline.Pipeline;
import im.getsocial.sdk.socialgraph.internal.functions.CheckUserIdsFunc;
import im.getsocial.sdk.socialgraph.internal.functions.SetFriendsFunc;
import im.getsocial.sdk.socialgraph.internal.functions.UpdateFriendIdsFunc;
import im.getsocial.sdk.usermanagement.internal.functions.CompletionFunc;

import java.util.ArrayList;
import java.util.List;

public class GetSuggestedFriendsUseCase extends UseCase {
    public final void execute(final List<String> userIds, CompletionCallback callback) {
        executePipeline(Pipeline.of(userIds)
                .map(new CheckUserIdsFunc())
                .map(new Func<Boolean, List<String>>() {
                    @Override
                    public final List<String> call(Boolean isAllowed) {
                        // A disallowed list becomes empty so that SetFriendsFunc returns 0 without
                        // a gateway request.
                        return isAllowed ? userIds : new ArrayList<String>();
                    }
                })
                .flatMap(new SetFriendsFunc())
                .map(new Func<Integer, List<String>>() {
                    @Override
                    public final List<String> call(Integer input) {
                        // The input count is ignored; this step only restores the caller's list
                        // for the next function.
                        return userIds;
                    }
                })
                .map(new UpdateFriendIdsFunc())
                .map(new CompletionFunc()), callback);
    }
}
