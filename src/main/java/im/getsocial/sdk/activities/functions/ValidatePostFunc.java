/*
 * Rejects an ActivityContent that has no text, no valid media attachment and no complete button.
 * Otherwise it passes the same object through unchanged.
 */
package im.getsocial.sdk.activities.functions;

import im.getsocial.sdk.activities.entities.ActivityContent;
import im.getsocial.sdk.internal.common.util.Check;
import im.getsocial.sdk.internal.common.util.StringChecks;
import im.getsocial.sdk.internal.functional.Func;

public final class ValidatePostFunc implements Func {
    @Override
    public Object apply(Object contentObject) {
        ActivityContent content = (ActivityContent) contentObject;
        boolean hasMedia = content.getMediaAttachment() != null && content.getMediaAttachment().isValid();
        // A button counts only when both action and title are non-empty. For example, a title with
        // no action does not satisfy this.
        boolean hasTitle = !StringChecks.isNullOrEmpty(content.getButtonAction())
                && !StringChecks.isNullOrEmpty(content.getButtonTitle());
        boolean hasContent = !StringChecks.isNullOrEmpty(content.getText());

        Check
                .Argument.is(hasTitle || hasMedia || hasContent, "Can not post without any data.");
        // The original object is returned so the chain continues with the same content.
        return contentObject;
    }
}
