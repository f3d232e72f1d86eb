// Stand-in for the social SDK's CheckUserIdsFunc (the SDK is not served by any registry): allows
// a list of user ids when it is there and each id holds something.
package im.getsocial.sdk.socialgraph.internal.functions;

import im.getsocial.sdk.internal.core.checks.Checks;
import im.getsocial.sdk.internal.reactive.Func;

import java.util.List;

public class CheckUserIdsFunc implements Func<List<String>, Boolean> {
    @Override
    public Boolean call(List<String> userIds) {
        if (userIds == null) {
            return false;
        }
        for (String userId : userIds) {
            if (!Checks.notNullString(userId)) {
                return false;
            }
        }
        return true;
    }
}
