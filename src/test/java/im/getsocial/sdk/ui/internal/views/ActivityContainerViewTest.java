/*
 * Robolectric tests for ActivityContainerView.bind, which fills the author name, a relative posted
 * time, the comment count and an action button. Likes and media are expected hidden when the post
 * has none, and mentions and hashtags become clickable spans that call the event listener. A
 * further test checks AspectRatioImageView, whose width follows its height times a set ratio and
 * whose scale type depends on the drawable's intrinsic width.
 */
package im.getsocial.sdk.ui.internal.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ShapeDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import im.getsocial.sdk.activities.ActivityPost;
import im.getsocial.sdk.activities.Mention;
import im.getsocial.sdk.activities.PostAuthor;
import im.getsocial.sdk.sharedl10n.generated.LanguageStrings;
import im.getsocial.sdk.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityContainerViewTest {

    private static ActivityPost post(String id, long ageSeconds) {
        return ActivityPost.builder().id(id)
                .createdAt(System.currentTimeMillis() / 1000L - ageSeconds)
                .author(new PostAuthor.Builder("u1").setDisplayName("Anna").build())
                .content("Hallo @Ben #sterne und #mond!", null, null, null, null)
                .button("Mehr lesen", "open")
                .commentsCount(3)
                .mentions(Arrays.asList(
                        Mention.builder().withUserId("u2").withType("user").withStartIndex(6).withEndIndex(10).build(),
                        Mention.builder().withUserId("u3").withType("user").withStartIndex(20).withEndIndex(40).build()))
                .build();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void bindShowsAuthorTextTimeAndCounts() {
        ActivityContainerView view = new ActivityContainerView(RuntimeEnvironment.getApplication());
        final List<String> clicks = new ArrayList<>();
        view.setEventListener(new ActivityContainerView.OnActivityEventListener() {
            @Override
            public void onMentionClick(String userId) {
                // The prefix tells a mention from a hashtag in the recorded click order.
                clicks.add("@" + userId);
            }

            @Override
            public void onHashtagClick(String name) {
                clicks.add("#" + name);
            }
        });
        view.bind(post("a1", 120));

        assertEquals("Anna", text(view, R.id.text_view_user_name));
        // An age of 120 seconds shows as two minutes.
        assertEquals("2m", text(view, R.id.text_view_posted_time));
        // Only the leading count is checked, because the word after it is localized.
        assertTrue(text(view, R.id.text_view_comments).startsWith("3 "));
        // The post sets no like count, and the likes view is expected gone.
        assertEquals(View.GONE, view.findViewById(R.id.text_view_likes).getVisibility());
        assertEquals("Mehr lesen", text(view, R.id.button_action));
        // The content passes null for every media argument, so no media is shown.
        assertEquals(View.GONE, view.findViewById(R.id.media_content).getVisibility());

        Spanned text = (Spanned) view.activityTextView.getText();
        // Clicking every span in turn checks both which spans exist and their text order: @Ben,
        // then #sterne, then #mond.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(view.activityTextView);
        }
        assertEquals(Arrays.asList("@u2", "#sterne", "#mond"), clicks);
    }

    @Test
    public void postedTimeFollowsTheAge() {
        ActivityContainerView view = new ActivityContainerView(RuntimeEnvironment.getApplication());
        // Expected texts come from the view's own localization, so the test holds in any language.
        LanguageStrings strings = view.localization.strings();
        view.bind(post("a1", 5));
        assertEquals(strings.TimestampJustNow, text(view, R.id.text_view_posted_time));
        view.bind(post("a1", 45));
        assertEquals("45s", text(view, R.id.text_view_posted_time));
        view.bind(post("a1", 5400));
        // 5400 seconds is 1.5 hours, yet the expected text formats 1.0.
        assertEquals(String.format(strings.TimestampHours, 1.0), text(view, R.id.text_view_posted_time));
        view.bind(post("a1", 22 * 24 * 3600));
        // At 22 days the time is expected as a date, which here contains a slash.
        assertTrue(text(view, R.id.text_view_posted_time).contains("/"));
    }

    @Test
    public void aspectRatioSetsTheWidthFromTheHeight() {
        AspectRatioImageView image = new AspectRatioImageView(RuntimeEnvironment.getApplication());
        // Only the height is given exactly, so the width can be derived from it.
        int exactly300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        image.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), exactly300);
        // With no ratio set, an exact width of 100 is kept as given.
        assertEquals(100, image.getMeasuredWidth());

        image.setAspectRatio(1.5);
        image.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), exactly300);
        // Width is the height times the ratio: 300 × 1.5 = 450.
        assertEquals(450, image.getMeasuredWidth());
        assertEquals(300, image.getMeasuredHeight());

        image.setImageDrawable(drawable(89));
        // A spec of 0 is UNSPECIFIED with size 0, so only the exact height of 300 constrains the
        // view.
        image.measure(0, exactly300);
        // A drawable 89 wide gets FIT_XY. Drawables 100 wide and 0 wide get CENTER_CROP.
        assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
        image.setImageDrawable(drawable(100));
        image.measure(0, exactly300);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        image.setImageDrawable(drawable(0));
        image.measure(0, exactly300);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
    }

    /**
     * Only the intrinsic width varies between calls. The height is always 10.
     */
    private static ShapeDrawable drawable(int width) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(10);
        return drawable;
    }
}
