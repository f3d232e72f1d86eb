/*
 * Checks ActivityMapper, which turns network DTOs into public post and author objects and turns
 * public content and reporting reasons back into DTOs for the server. The helpers build DTOs with
 * only a few fields set, so each test shows how unset values are mapped. Feed ids, defaults for
 * missing numbers and flags, mention order and author identities are covered in turn. The last
 * test goes the other way, from public objects to DTOs.
 */
package im.getsocial.sdk.activities.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import im.getsocial.sdk.activities.ActivityPost;
import im.getsocial.sdk.activities.Mention;
import im.getsocial.sdk.activities.PostAuthor;
import im.getsocial.sdk.activities.ReportingReason;
import im.getsocial.sdk.activities.entities.ActivityContent;
import im.getsocial.sdk.internal.network.model.ActivityDto;
import im.getsocial.sdk.internal.network.model.ContentDto;
import im.getsocial.sdk.internal.network.model.IdentityDto;
import im.getsocial.sdk.internal.network.model.MentionDto;
import im.getsocial.sdk.internal.network.model.PostAuthorDto;
import im.getsocial.sdk.internal.network.model.ReportingReasonDto;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ActivityMapperTest {

    /**
     * Sets only id, feed id, text and author user id; likes, time, mentions and the verified flag
     * keep their Java defaults or stay null.
     */
    private static ActivityDto activity(String feedId) {
        ActivityDto dto = new ActivityDto();
        dto.id = "a1";
        dto.feedId = feedId;
        dto.content = new ContentDto();
        dto.content.text = "Hallo";
        dto.author = new PostAuthorDto();
        dto.author.userId = "u1";
        return dto;
    }

    /**
     * Type is always "user"; start and end are the mention's character range in the post text.
     */
    private static MentionDto mention(String userId, int start, int end) {
        MentionDto dto = new MentionDto();
        dto.userId = userId;
        dto.type = "user";
        dto.startIndex = start;
        dto.endIndex = end;
        return dto;
    }

    @Test
    public void feedIdsLoseTheirPrefixAndOthersBecomeEmpty() {
        // An "s-" prefix is cut off, so "s-news" becomes "news", while "g-global" keeps its
        // prefix.
        assertEquals("news", ActivityMapper.toActivityPost(activity("s-news")).getFeedId());
        assertEquals("g-global", ActivityMapper.toActivityPost(activity("g-global")).getFeedId());
        // Any other prefix, and a null feed id, both give an empty string rather than null.
        assertEquals("", ActivityMapper.toActivityPost(activity("x-news")).getFeedId());
        assertEquals("", ActivityMapper.toActivityPost(activity(null)).getFeedId());
    }

    @Test
    public void missingValuesBecomeZeroFalseAndAnEmptyMentionList() {
        // Nothing beyond the helper's fields is set, so likes, liked-by-me, creation time,
        // mentions and verified fall back to 0, false, 0L, an empty list and false.
        ActivityPost post = ActivityMapper.toActivityPost(activity("s-news"));
        assertEquals("a1", post.getId());
        assertEquals("Hallo", post.getText());
        assertEquals(0, post.getLikesCount());
        assertFalse(post.isLikedByMe());
        assertEquals(0L, post.getCreatedAt());
        assertTrue(post.getMentions().isEmpty());
        assertFalse(post.getAuthor().isVerified());
    }

    @Test
    public void mentionsKeepTheirOrderAndIndexes() {
        ActivityDto dto = activity("s-news");
        // The mentions are given out of text order (6 to 9 before 0 to 4).
        dto.mentions = Arrays.asList(mention("u2", 6, 9), mention("u3", 0, 4));
        dto.likesCount = 4;
        dto.createdAt = 1000L;
        ActivityPost post = ActivityMapper.toActivityPost(dto);
        // Index 1 is still u3, so the list keeps the input order and is not sorted by start index.
        Mention second = post.getMentions().get(1);
        assertEquals("u3", second.getUserId());
        assertEquals(0, second.getStartIndex());
        assertEquals(4, second.getEndIndex());
        assertEquals(4, post.getLikesCount());
        assertEquals(1000L, post.getCreatedAt());
    }

    @Test
    public void authorIdentitiesBecomeAMap() {
        IdentityDto identity = new IdentityDto();
        identity.provider = "facebook";
        identity.providerUserId = "fb1";
        PostAuthorDto dto = new PostAuthorDto();
        dto.userId = "u1";
        dto.displayName = "Anna";
        // A list of one identity with provider and provider user id is expected to become a
        // one-entry map from provider to id.
        dto.identities = Arrays.asList(identity);
        dto.verified = true;

        PostAuthor author = ActivityMapper.toPostAuthor(dto);
        assertTrue(author.isVerified());
        // Equality against a built author covers id, display name and the identity map in one
        // check.
        assertEquals(new PostAuthor.Builder("u1").setDisplayName("Anna")
                .setIdentities(Collections.singletonMap("facebook", "fb1")).build(), author);
    }

    @Test
    public void contentAndReportingReasonsAreMappedForTheServer() {
        // toContent copies text, button title, button action and language into a ContentDto.
        ContentDto dto = ActivityMapper.toContent(ActivityContent.postTo("news").withText("Hi").withButton("Los", "open").withLanguage("de"));
        assertEquals("Hi", dto.text);
        assertEquals("Los", dto.buttonTitle);
        assertEquals("open", dto.buttonAction);
        assertEquals("de", dto.language);
        // No media was attached, so the image URL stays null.
        assertNull(dto.imageUrl);

        // Each public reason maps to the internal enum constant of the same name.
        assertEquals(ReportingReasonDto.SPAM, ActivityMapper.toInternalReason(ReportingReason.SPAM));
        assertEquals(ReportingReasonDto.INAPPROPRIATE_CONTENT, ActivityMapper.toInternalReason(ReportingReason.INAPPROPRIATE_CONTENT));
    }
}
