// Stand-in for the social SDK's UpdateFriendIdsFunc (the SDK is not served by any registry): keeps
// the friend ids with the user of this device and hands them on.
package im.getsocial.sdk.socialgraph.internal.functions;

import im.getsocial.sdk.internal.core.injection.Inject;
import im.getsocial.sdk.internal.core.injection.Injector;
import im.getsocial.sdk.internal.reactive.Func;
import im.getsocial.sdk.usermanagement.internal.repository.UserRepository;

import java.util.List;

public class UpdateFriendIdsFunc implements Func<List<String>, List<String>> {
    @Inject
    UserRepository userRepository;

    public UpdateFriendIdsFunc() {
        Injector.inject(this);
    }

    @Override
    public List<String> call(List<String> friendIds) {
        userRepository.setFriendIds(friendIds);
        return friendIds;
    }
}
