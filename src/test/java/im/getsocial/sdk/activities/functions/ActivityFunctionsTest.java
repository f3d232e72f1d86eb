/*
 * Checks the small function objects that prepare and send activity content. ValidatePostFunc
 * refuses empty posts, SetMediaContentUrlFunc copies uploaded media URLs into content by media
 * type, SetContentLanguageFunc fills in the language from an injected source, and
 * CommunicationFunc turns content into a posted activity or comment. Refusals are checked by their
 * IllegalArgumentException message through a shared helper.
 */
package im.getsocial.sdk.activities.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import im.getsocial.sdk.activities.ActivityPost;
import im.getsocial.sdk.activities.entities.ActivityContent;
import im.getsocial.sdk.internal.functional.Func;
import im.getsocial.sdk.internal.media.MediaData;
import im.getsocial.sdk.internal.media.MediaUrls;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ActivityFunctionsTest {

    /**
     * fail() throws an AssertionError, which this catch does not take, so input that is accepted
     * still fails the test.
     */
    private static void assertRefused(Func func, Object input, String message) {
        try {
            func.apply(input);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void validatePostNeedsTextMediaOrACompleteButton() {
        ValidatePostFunc validate = new ValidatePostFunc();
        ActivityContent text = ActivityContent.postTo("news").withText("Hallo");
        // Valid content is returned as the same instance, not a copy.
        assertSame(text, validate.apply(text));
        validate.apply(ActivityContent.postTo("news").withMediaAttachment(MediaData.ofImage(new byte[]{1})));
        validate.apply(ActivityContent.postTo("news").withButton("Los", "open"));

        String message = "Can not post without any data.";
        // Empty text, a button whose action is null, and a zero-length image each count as no data
        // and get the same message.
        assertRefused(validate, ActivityContent.postTo("news").withText(""), message);
        assertRefused(validate, ActivityContent.postTo("news").withButton("Los", null), message);
        assertRefused(validate, ActivityContent.postTo("news").withMediaAttachment(MediaData.ofImage(new byte[0])), message);
    }

    @Test
    public void mediaUrlsAreSetByMediaType() {
        // One map holds both a jpg and an mp4 URL, so each media type must pick its own entry.
        Map<String, String> map = new HashMap<>();
        map.put("jpg", "a.jpg");
        map.put("mp4", "a.mp4");
        MediaUrls urls = new MediaUrls(map);

        ActivityContent image = ActivityContent.postTo("news");
        // An image only sets the image URL; the video URL stays null.
        new SetMediaContentUrlFunc(image, MediaData.ofImage(new byte[]{1})).apply(urls);
        assertEquals("a.jpg", image.getImageUrl());
        assertNull(image.getVideoUrl());

        ActivityContent video = ActivityContent.postTo("news");
        // A video sets both the image URL from the jpg entry and the video URL from the mp4 entry.
        new SetMediaContentUrlFunc(video, MediaData.ofVideo(new byte[]{1})).apply(urls);
        assertEquals("a.jpg", video.getImageUrl());
        assertEquals("a.mp4", video.getVideoUrl());

        ActivityContent none = ActivityContent.postTo("news");
        // With no media the content comes back unchanged and untouched.
        assertSame(none, new SetMediaContentUrlFunc(none, null).apply(urls));
        assertNull(none.getImageUrl());
        try {
            // Null content is refused when the function is built, not later when it is applied.
            new SetMediaContentUrlFunc(null, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Can not create SetMediaContentUrlFunc with null content", e.getMessage());
        }
    }

    @Test
    public void contentLanguageComesFromTheInjectedSource() {
        SetContentLanguageFunc func = new SetContentLanguageFunc();
        // The language code is fed through the injected languageSource field; setInviteLink is the
        // setter it offers.
        func.languageSource.setInviteLink("de");
        ActivityContent content = (ActivityContent) func.apply(ActivityContent.postTo("news"));
        assertEquals("de", content.getLanguage());

        func.languageSource.setInviteLink(null);
        // A null code from the source is refused when the function is applied.
        assertRefused(func, ActivityContent.postTo("news"), "Can not call SetContentLanguageFunc with null languageCode");
    }

    @Test
    public void postsGoToTheFeedIdAndCommentsToTheirPost() {
        CommunicationFunc send = new CommunicationFunc();
        // Text and button action carry over from the content into the returned post.
        ActivityPost post = (ActivityPost) send.apply(ActivityContent.postTo("news").withText("Hallo").withButton("Los", "open"));
        // A plain feed name gets the "s-" prefix, while "g-global" below is used as given.
        assertEquals("s-news", post.getFeedId());
        assertEquals("Hallo", post.getText());
        assertEquals("open", post.getButtonAction());
        assertEquals("g-global", ((ActivityPost) send.apply(ActivityContent.postTo("g-global").withText("Hi"))).getFeedId());

        // A comment's feed id is the id of the post it answers.
        ActivityPost comment = (ActivityPost) send.apply(ActivityContent.commentOn(post.getId()).withText("Gut"));
        assertEquals(post.getId(), comment.getFeedId());
        assertEquals("Gut", comment.getText());
        // Commenting on an id that was never posted is refused with the id in the message.
        assertRefused(send, ActivityContent.commentOn("unknown"), "Activity unknown not found");
    }
}
