// Stand-in for the social SDK's ActivityContent (the SDK is not served by any registry): what a
// user posts to a feed, or comments on a post.
package im.getsocial.sdk.activities.entities;

import im.getsocial.sdk.internal.media.MediaData;

/**
 * A post or a comment whose target field is the feed name for POST and the activity id for
 * COMMENT, with the other getter giving null; the with-methods set a field and return this same
 * object for chaining.
 */
public final class ActivityContent {
    private final ContentType contentType;
    /** The feed name of a post, the activity id of a comment. */
    private final String target;
    private String text;
    private String imageUrl;
    private String videoUrl;
    private String language;
    private String buttonTitle;
    private String buttonAction;
    private MediaData mediaAttachment;

    private ActivityContent(ContentType contentType, String target) {
        this.contentType = contentType;
        this.target = target;
    }

    public static ActivityContent postTo(String feedName) {
        return new ActivityContent(ContentType.POST, feedName);
    }

    public static ActivityContent commentOn(String activityId) {
        return new ActivityContent(ContentType.COMMENT, activityId);
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getFeedName() {
        return contentType == ContentType.POST ? target : null;
    }

    public String getActivityId() {
        return contentType == ContentType.COMMENT ? target : null;
    }

    public String getText() {
        return text;
    }

    public ActivityContent withText(String text) {
        this.text = text;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLanguage() {
        return language;
    }

    public ActivityContent withLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getButtonAction() {
        return buttonAction;
    }

    public ActivityContent withButton(String title, String action) {
        buttonTitle = title;
        buttonAction = action;
        return this;
    }

    public MediaData getMediaAttachment() {
        return mediaAttachment;
    }

    public ActivityContent withMediaAttachment(MediaData mediaAttachment) {
        this.mediaAttachment = mediaAttachment;
        return this;
    }

    public enum ContentType {
        POST,
        COMMENT
    }
}
