/*
 * Sends an ActivityContent through the injected CommunicationLayer and returns that call's result
 * as the next value of a functional chain. The content type decides which server call is made.
 */
package im.getsocial.sdk.activities.functions;

import im.getsocial.sdk.activities.entities.ActivityContent;
import im.getsocial.sdk.internal.common.communication.CommunicationLayer;
import im.getsocial.sdk.internal.common.injection.Inject;
import im.getsocial.sdk.internal.common.injection.Injector;
import im.getsocial.sdk.internal.functional.Func;

public final class CommunicationFunc implements Func {

    @Inject
    CommunicationLayer communicator;

    /**
     * The injector fills communicator here, so apply relies on this constructor having run.
     */
    public CommunicationFunc() {
        Injector.inject(this);
    }

    @Override
    public Object apply(Object contentObject) {
        ActivityContent content = (ActivityContent) contentObject;
        // A post goes to the feed id derived from its feed name by FeedIdMapper, and a comment
        // goes to its activity id. Any other type throws RuntimeException.
        switch (content.getContentType()) {
            case POST:
                String postKey = FeedIdMapper.toFeedId(content.getFeedName());
                return communicator.postActivity(postKey, content);
            case COMMENT:
                return communicator.postComment(content.getActivityId(), content);
            default:
                throw new RuntimeException("Communication method in not implemented for content type: "
                        + content.getContentType());
        }
    }
}
