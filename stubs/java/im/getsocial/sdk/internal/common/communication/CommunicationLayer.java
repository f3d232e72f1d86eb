// Stand-in for the social SDK's CommunicationLayer to its server (the server is not part of this
// project): keeps the posted activities in memory and answers with the stored post.
package im.getsocial.sdk.internal.common.communication;

import im.getsocial.sdk.activities.ActivityPost;
import im.getsocial.sdk.activities.Mention;
import im.getsocial.sdk.activities.PostAuthor;
import im.getsocial.sdk.activities.entities.ActivityContent;
import im.getsocial.sdk.internal.common.injection.Inject;
import im.getsocial.sdk.internal.common.injection.Injector;
import im.getsocial.sdk.internal.common.util.Check;
import im.getsocial.sdk.usermanagement.internal.repository.UserRepository;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommunicationLayer {
    @Inject
    UserRepository users;

    /** Posts and comments by id; a post keeps its feed id, a comment the id of its post. */
    private final Map<String, ActivityPost> activities = new LinkedHashMap<>();

    public CommunicationLayer() {
        Injector.inject(this);
    }

    public ActivityPost postActivity(String feedId, ActivityContent content) {
        return store(feedId, content);
    }

    public synchronized ActivityPost postComment(String activityId, ActivityContent content) {
        Check.Argument.is(activities.containsKey(activityId), "Activity " + activityId + " not found");
        return store(activityId, content);
    }

    private synchronized ActivityPost store(String parentId, ActivityContent content) {
        ActivityPost post = ActivityPost.builder()
                .id(String.valueOf(activities.size() + 1))
                .feedId(parentId)
                .createdAt(System.currentTimeMillis() / 1000L)
                .author(new PostAuthor.Builder(users.getUser().getId()).build())
                .content(content.getText(), content.getImageUrl(), content.getVideoUrl(), null, null)
                .button(content.getButtonTitle(), content.getButtonAction())
                .mentions(Collections.<Mention>emptyList())
                .build();
        activities.put(post.getId(), post);
        return post;
    }
}
