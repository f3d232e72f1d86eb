// Stand-in for the social SDK's UserIdValidator (the SDK is not served by any registry).
package im.getsocial.sdk.socialgraph.internal.functions;

import im.getsocial.sdk.internal.core.checks.Checks;

public final class UserIdValidator {
    private UserIdValidator() {
    }

    public static void validate(String userId) {
        Checks.Argument.require(Checks.notNullString(userId), "User id can not be null or empty");
    }
}
