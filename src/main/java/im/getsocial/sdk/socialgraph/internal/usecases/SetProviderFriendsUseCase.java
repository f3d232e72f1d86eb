/*
 * Sends a list of friend ids for one identity provider through a pipeline. CheckUserIdsFunc turns
 * the ids into an allowed flag, the flag picks which list is paired with the provider id, and
 * ProviderFriendsFunc makes the gateway call. The count it yields is dropped, and the caller's
 * original ids go on to UpdateFriendIdsFunc and CompletionFunc before the callback is told.
 */
package im.getsocial.sdk.socialgraph.internal.usecases;

import im.getsocial.sdk.CompletionCallback;
import im.getsocial.sdk.internal.core.usecase.UseCase;
import im.getsocial.sdk.internal.reactive.Func;
import im.getsocial.sdk.internal.reactive.VerifyResult;
import im.getsocial.sdk.internal.reactive.pipeline.Pipeline;
import im.getsocial.sdk.socialgraph.internal.functions.CheckUserIdsFunc;
import im.getsocial.sdk.socialgraph.internal.functions.ProviderFriendsFunc;
import im.getsocial.sdk.socialgraph.internal.functions.UpdateFriendIdsFunc;
import im.getsocial.sdk.usermanagement.internal.functions.CompletionFunc;

import java.util.Collections;
import java.util.List;

public class SetProviderFriendsUseCase extends UseCase {
    public final void execute(final String identityProviderId, final List<String> friendsIds, CompletionCallback callback) {
        executePipeline(Pipeline.of(friendsIds)
                .map(new CheckUserIdsFunc())
                .map(new Func<Boolean, VerifyResult<String, List<String>>>() {
                    @Override
                    public final VerifyResult<String, List<String>> call(Boolean isAllowed) {
                        // When the flag is false, the empty list makes ProviderFriendsFunc return
                        // 0 with no request, though the provider id is still checked for null
                        // there.
                        return isAllowed
                                ? VerifyResult.create(identityProviderId, friendsIds)
                                : VerifyResult.create(identityProviderId, Collections.<String>emptyList());
                    }
                })
                .flatMap(new ProviderFriendsFunc())
                .map(new Func<Integer, List<String>>() {
                    @Override
                    public final List<String> call(Integer input) {
                        return friendsIds;
                    }
                })
                .map(new UpdateFriendIdsFunc())
                .map(new CompletionFunc()), callback);
    }
}
