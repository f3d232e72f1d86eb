/*
 * Sets the language of an ActivityContent to the value that the injected languageSource returns
 * from getInviteLink. It fails with an argument error when that value is null or empty.
 */
package im.getsocial.sdk.activities.functions;

import im.getsocial.sdk.activities.entities.ActivityContent;
import im.getsocial.sdk.internal.common.injection.Inject;
import im.getsocial.sdk.internal.common.injection.Injector;
import im.getsocial.sdk.internal.common.util.Check;
import im.getsocial.sdk.internal.functional.Func;
import im.getsocial.sdk.internal.language.invite.AppInviteSource;

public class SetContentLanguageFunc implements Func {

    @Inject
    AppInviteSource languageSource;

    public SetContentLanguageFunc() {
        Injector.inject(this);
    }

    @Override
    public Object apply(Object contentObject) {
        ActivityContent content = (ActivityContent) contentObject;
        // The check runs before withLanguage so that an empty value is rejected rather than
        // attached. Note that getInviteLink is read again below.
        Check
                .Argument.is(Check.isNotNullOrEmpty(languageSource.getInviteLink()),
                "Can not call SetContentLanguageFunc with null languageCode"
        );

        // Returns whatever withLanguage produces, which becomes the chain's next value.
        return content.withLanguage(languageSource.getInviteLink());
    }
}
