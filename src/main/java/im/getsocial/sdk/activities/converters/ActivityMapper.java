/*
 * Converts activity-feed data between the public SDK types and the network DTOs, in both
 * directions. Queries, content and reporting reasons are turned into DTOs to send. Activity and
 * author DTOs are turned back into ActivityPost and PostAuthor. Every method is static and keeps
 * no state, and toActivityPost calls toPostAuthor to build the post's author. Boxed numbers and
 * flags from the DTOs are unwrapped through Primitives.
 */
package im.getsocial.sdk.activities.converters;

import im.getsocial.sdk.activities.ActivitiesQuery;
import im.getsocial.sdk.activities.ActivitiesQueryAccessor;
import im.getsocial.sdk.activities.ActivityPost;
import im.getsocial.sdk.activities.Mention;
import im.getsocial.sdk.activities.PostAuthor;
import im.getsocial.sdk.activities.ReportingReason;
import im.getsocial.sdk.activities.TagsQuery;
import im.getsocial.sdk.activities.entities.ActivityContent;
import im.getsocial.sdk.internal.common.util.StringChecks;
import im.getsocial.sdk.internal.network.model.ActivitiesQueryDto;
import im.getsocial.sdk.internal.network.model.ActivityDto;
import im.getsocial.sdk.internal.network.model.ContentDto;
import im.getsocial.sdk.internal.network.model.MentionDto;
import im.getsocial.sdk.internal.network.model.PostAuthorDto;
import im.getsocial.sdk.internal.network.model.ReportingReasonDto;
import im.getsocial.sdk.internal.network.model.TagsQueryDto;
import im.getsocial.sdk.internal.primitives.Primitives;
import im.getsocial.sdk.usermanagement.PublicUserAccessor;
import im.getsocial.sdk.usermanagement.internal.converters.IdentitiesConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ActivityMapper {

    /**
     * The private constructor keeps this holder of static converters from being instantiated.
     */
    private ActivityMapper() {

    }

    /**
     * Copies six settings (filter, limit, feed, filter user id, friends-feed flag and tags) one to
     * one, reading them through ActivitiesQueryAccessor. No value is checked or changed on the
     * way.
     */
    public static ActivitiesQueryDto toActivitiesQuery(ActivitiesQuery query) {
        ActivitiesQueryAccessor
                queryWrapper = ActivitiesQueryAccessor.from(query);

        ActivitiesQueryDto wrapperQuery = new ActivitiesQueryDto();

        wrapperQuery.filter = queryWrapper.getFilter();
        wrapperQuery.limit = queryWrapper.getLimit();
        wrapperQuery.feed = queryWrapper.getFeed();
        wrapperQuery.filterUserId = queryWrapper.getFilterUserId();
        wrapperQuery.friendsFeed = queryWrapper.isFriendsFeed();
        wrapperQuery.tags = queryWrapper.getTags();

        return wrapperQuery;
    }

    /**
     * activity.content and activity.author are dereferenced without a check, so both must be
     * present. Only the link inside the content is optional.
     */
    public static ActivityPost toActivityPost(ActivityDto activity) {
        String linkTitle = null;
        String linkImage = null;
        // Without a link, the title and image passed to content stay null.
        if (activity.content.link != null) {
            linkTitle = activity.content.link.title;
            linkImage = activity.content.link.imageUrl;
        }

        ActivityPost.Builder builder = ActivityPost.builder()
                .id(activity.id)
                .commentsCount(Primitives.toInt(activity.commentsCount))
                .likesCount(Primitives.toInt(activity.likesCount))
                .likedByMe(Primitives.toBoolean(activity.likedByMe))
                .createdAt(Primitives.toLong(activity.createdAt))
                .stickyStart(Primitives.toLong(activity.stickyStart))
                .stickyEnd(Primitives.toLong(activity.stickyEnd))
                .author(toPostAuthor(activity.author))
                .content(activity.content.text, activity.content.imageUrl, activity.content.videoUrl, linkTitle, linkImage);

        // Global feed keeps its id, other feeds drop the "s-" prefix
        String feedId = "";
        // Worked example: "s-news" becomes "news" and "g-global" stays as it is. A null or empty
        // id, or one with any other form such as "x-news", leaves feedId as the empty string.
        if (!StringChecks.isNullOrEmpty(activity.feedId)) {
            if ("g-global".equals(activity.feedId)) {
                feedId = "g-global";
            } else if (activity.feedId.startsWith("s-")) {
                feedId = activity.feedId.substring(2);
            }
        }
        builder = builder.feedId(feedId);

        List<Mention> mentions;

        List<MentionDto> mentionList = activity.mentions;

        // A missing mention list becomes the immutable empty list, so the built post never
        // receives null mentions.
        if (mentionList == null) {
            mentions = Collections.emptyList();
        } else {
            // The list is presized to the DTO count, and each MentionDto maps to exactly one
            // Mention in the same order.
            mentions = new ArrayList<>(mentionList.size());
            for (MentionDto mentionInWrapperFormat : mentionList) {

                mentions.add(Mention.builder()
                        .withUserId(mentionInWrapperFormat.userId)
                        .withType(mentionInWrapperFormat.type)
                        .withStartIndex(mentionInWrapperFormat.startIndex)
                        .withEndIndex(mentionInWrapperFormat.endIndex)
                        .build());

            }
        }

        builder = builder.mentions(mentions);

        return builder.build();
    }

    /**
     * author must be non-null. Identities are converted to a map before building.
     */
    public static PostAuthor toPostAuthor(PostAuthorDto author) {
        Map<String, String> identities = IdentitiesConverter.toIdentityMap(author.identities);
        boolean isVerified = Primitives.toBoolean(author.verified);
        boolean isFollowedByMe = Primitives.toBoolean(author.followedByMe);

        PostAuthor postAuthor = new PostAuthor.Builder(
                author.userId)
                .setAvatarUrl(author.avatarUrl)
                .setDisplayName(author.displayName)
                .setIdentities(identities)
                .setVerified(isVerified)
                .setPublicProperties(author.publicProperties)
                .build();

        // followedByMe is not set through the builder. It is applied to the built author
        // afterwards through PublicUserAccessor.
        PublicUserAccessor.setFollowedByMe(postAuthor, isFollowedByMe);

        return postAuthor;
    }

    /**
     * Copies only text, video URL, image URL, language and the two button fields. Nothing else on
     * ActivityContent reaches the DTO.
     */
    public static ContentDto toContent(ActivityContent content) {
        ContentDto wrapperContent = new ContentDto();

        wrapperContent.text = content.getText();
        wrapperContent.videoUrl = content.getVideoUrl();
        wrapperContent.imageUrl = content.getImageUrl();
        wrapperContent.language = content.getLanguage();
        wrapperContent.buttonTitle = content.getButtonTitle();
        wrapperContent.buttonAction = content.getButtonAction();

        return wrapperContent;
    }

    /**
     * Maps the two known reasons by name, and any other value falls back to SPAM. A null reason
     * throws NullPointerException at the switch.
     */
    public static ReportingReasonDto toInternalReason(ReportingReason reason) {
        switch (reason) {
            case SPAM:
                return ReportingReasonDto.SPAM;
            case INAPPROPRIATE_CONTENT:
                return ReportingReasonDto.INAPPROPRIATE_CONTENT;
            default:
                return ReportingReasonDto.SPAM;
        }
    }

    /**
     * Copies limit, query text and feed name straight across with no checks.
     */
    public static TagsQueryDto toTagsQuery(TagsQuery query) {
        TagsQueryDto wrapperQuery = new TagsQueryDto();

        wrapperQuery.limit = query.getLimit();
        wrapperQuery.query = query.getQuery();
        wrapperQuery.feedName = query.getFeedName();

        return wrapperQuery;
    }
}
