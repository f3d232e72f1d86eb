// Stand-in for the social SDK's ActivityPost (the SDK is not served by any registry): one post of
// an activity feed.
package im.getsocial.sdk.activities;

import java.util.List;

/**
 * One feed post, filled by its Builder, which writes straight into the post that build() returns;
 * the has- checks count null and empty text as absent. The sticky start and end are stored, but
 * unlike the SDK's post they have no getters in this stub, so whether a post is sticky can't be
 * read.
 */
public final class ActivityPost {
    private String id;
    private String feedId;
    private int commentsCount;
    private int likesCount;
    private boolean likedByMe;
    private long createdAt;
    private long stickyStart;
    private long stickyEnd;
    private PostAuthor author;
    private String text;
    private String imageUrl;
    private String videoUrl;
    private String linkTitle;
    private String linkImageUrl;
    private String buttonTitle;
    private String buttonAction;
    private List<Mention> mentions;

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getFeedId() {
        return feedId;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public boolean isLikedByMe() {
        return likedByMe;
    }

    /** In seconds. */
    public long getCreatedAt() {
        return createdAt;
    }

    public PostAuthor getAuthor() {
        return author;
    }

    public boolean hasText() {
        return text != null && !text.isEmpty();
    }

    public String getText() {
        return text;
    }

    public boolean hasImage() {
        return imageUrl != null && !imageUrl.isEmpty();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean hasVideo() {
        return videoUrl != null && !videoUrl.isEmpty();
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** A button needs both a title and an action. */
    public boolean hasButton() {
        return buttonTitle != null && !buttonTitle.isEmpty() && buttonAction != null && !buttonAction.isEmpty();
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getButtonAction() {
        return buttonAction;
    }

    public List<Mention> getMentions() {
        return mentions;
    }

    public static final class Builder {
        private final ActivityPost post = new ActivityPost();

        public Builder id(String id) {
            post.id = id;
            return this;
        }

        public Builder feedId(String feedId) {
            post.feedId = feedId;
            return this;
        }

        public Builder commentsCount(int commentsCount) {
            post.commentsCount = commentsCount;
            return this;
        }

        public Builder likesCount(int likesCount) {
            post.likesCount = likesCount;
            return this;
        }

        public Builder likedByMe(boolean likedByMe) {
            post.likedByMe = likedByMe;
            return this;
        }

        public Builder createdAt(long createdAt) {
            post.createdAt = createdAt;
            return this;
        }

        public Builder stickyStart(long stickyStart) {
            post.stickyStart = stickyStart;
            return this;
        }

        public Builder stickyEnd(long stickyEnd) {
            post.stickyEnd = stickyEnd;
            return this;
        }

        public Builder author(PostAuthor author) {
            post.author = author;
            return this;
        }

        public Builder content(String text, String imageUrl, String videoUrl, String linkTitle, String linkImageUrl) {
            post.text = text;
            post.imageUrl = imageUrl;
            post.videoUrl = videoUrl;
            post.linkTitle = linkTitle;
            post.linkImageUrl = linkImageUrl;
            return this;
        }

        public Builder button(String title, String action) {
            post.buttonTitle = title;
            post.buttonAction = action;
            return this;
        }

        public Builder mentions(List<Mention> mentions) {
            post.mentions = mentions;
            return this;
        }

        public ActivityPost build() {
            return post;
        }
    }
}
