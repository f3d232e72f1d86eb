/*
 * Shows one activity post inside a RelativeLayout. On construction it injects dependencies,
 * inflates the item layout, and finds and styles the child views. bind then fills those views from
 * an ActivityPost. It formats the post time relative to the current clock on every call. Counts
 * and like state are refreshed only when they differ from the previously bound post. Author, text,
 * media and the action button are rebuilt only when the post id changes. Clicks on child views and
 * on mention and hashtag spans all go to the one OnActivityEventListener that setEventListener
 * stores.
 */
package im.getsocial.sdk.ui.internal.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.getsocial.sdk.activities.ActivityPost;
import im.getsocial.sdk.activities.Mention;
import im.getsocial.sdk.activities.PostAuthor;
import im.getsocial.sdk.internal.util.injection.Inject;
import im.getsocial.sdk.internal.util.injection.Injector;
import im.getsocial.sdk.sharedl10n.Localization;
import im.getsocial.sdk.sharedl10n.generated.LanguageStrings;
import im.getsocial.sdk.ui.R;
import im.getsocial.sdk.ui.internal.touch.LinkTouchListener;
import im.getsocial.sdk.ui.internal.config.UiComponent;
import im.getsocial.sdk.ui.internal.config.style.ThemeColor;
import im.getsocial.sdk.ui.internal.helpers.ClickFeedback;
import im.getsocial.sdk.ui.internal.helpers.ViewStyler;
import im.getsocial.sdk.ui.internal.views.recycling.Recyclable;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityContainerView extends RelativeLayout implements View.OnClickListener, Recyclable {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance. It is used only
     * for posts 21 days old or older and prints the date with the device's default locale.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
        }
    };

    /**
     * Thresholds in milliseconds. bind compares the elapsed time against them in ascending order,
     * and the first one that is larger picks the unit.
     */
    private static final long SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);
    private static final long JUST_NOW_LIMIT_MILLIS = TimeUnit.SECONDS.toMillis(30);
    private static final long MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private static final long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    private static final long WEEK_MILLIS = TimeUnit.DAYS.toMillis(7);
    private static final long THREE_WEEKS_MILLIS = TimeUnit.DAYS.toMillis(21);

    /**
     * Filled by Injector.inject at the start of initViews, which runs in every constructor, so
     * bind can rely on it being set.
     */
    @Inject
    Localization localization;

    private ImageView avatarView;
    private TextView userNameView;
    private AssetButton moreButton;
    TextView activityTextView;
    private TextView postedTimeView;
    private View extrasContainer;
    private MediaContentView mediaContentView;
    private AssetButton actionButton;
    private MultiTextView commentsView;
    private MultiTextView likesView;
    private AssetButton likeButton;
    private View dividerView;
    OnActivityEventListener listener;
    private ViewStyler viewStyler;
    private ActivityPost activityPost;
    /**
     * Stays 0 until setTextMaxLines is called. onLayout uses it as the line limit for trimming the
     * activity text.
     */
    private int textMaxLines;

    public ActivityContainerView(Context context) {
        super(context);
        initViews();
    }

    public ActivityContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ActivityContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActivityContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Injection must run before anything reads localization. The fixed content descriptions set
     * here are for accessibility, and bind later replaces several of them with post-specific ones.
     */
    private void initViews() {
        Injector.inject(this);
        inflate(getContext(), R.layout.item_activity_post, this);

        viewStyler = ViewStyler.getInstance(getContext());

        avatarView = (ImageView) findViewById(R.id.image_view_user_avatar);
        avatarView.setContentDescription("User avatar");
        userNameView = (TextView) findViewById(R.id.text_view_user_name);
        userNameView.setContentDescription("User name");
        moreButton = (AssetButton) findViewById(R.id.button_more);
        moreButton.setContentDescription("More option");
        activityTextView = (TextView) findViewById(R.id.text_view_activity_text);
        activityTextView.setContentDescription("Text content");
        postedTimeView = (TextView) findViewById(R.id.text_view_posted_time);
        postedTimeView.setContentDescription("Posted at");

        extrasContainer = findViewById(R.id.container_extras);
        mediaContentView = (MediaContentView) findViewById(R.id.media_content);
        mediaContentView.setContentDescription("Media content");
        actionButton = (AssetButton) findViewById(R.id.button_action);
        actionButton.setContentDescription("Action button");

        commentsView = (MultiTextView) findViewById(R.id.text_view_comments);
        commentsView.setContentDescription("comments");

        likesView = (MultiTextView) findViewById(R.id.text_view_likes);
        likesView.setContentDescription("likes");

        likeButton = (AssetButton) findViewById(R.id.button_like);
        likeButton.setContentDescription("Like");

        dividerView = findViewById(R.id.divider);
        viewStyler.setDividerVisible(dividerView, true);

        viewStyler.styleActionButton(actionButton);
        viewStyler.styleUserName(userNameView);
        viewStyler.styleActivityText(activityTextView);
        viewStyler.stylePostedTime(postedTimeView);

        mediaContentView.applyStyle(UiComponent.getInstance().getUiConfig().getElements().getMediaContent().getStyle().getValue());

        // A single line is the limit until the owner calls setTextMaxLines.
        activityTextView.setMaxLines(1);
        ViewPaddingUtil.setPadding(extrasContainer, 0, 0, 0, UiComponent.getInstance().dpToPx(10.0F));

        // LinkMovementMethod is what dispatches taps on the ClickableSpan objects (mentions,
        // hashtags and Linkify URLs) to their onClick methods.
        activityTextView.setClickable(true);
        activityTextView.setMovementMethod(LinkMovementMethod.getInstance());
        activityTextView.setOnTouchListener(new LinkTouchListener());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Once laid out, the text is cut at the end of the last allowed line, minus one character.
        // For example, with textMaxLines 3 and getLineEnd(2) returning 120, the text becomes
        // subSequence(0, 119). setText is posted instead of being called here, so the text does
        // not change in the middle of the layout pass.
        Layout layout = activityTextView.getLayout();
        if (layout != null) {
            if (layout.getLineCount() > textMaxLines) {
                final CharSequence noReadMore = activityTextView.getText().subSequence(0, layout.getLineEnd(textMaxLines - 1) - 1);
                post(new Runnable() {
                    @Override
                    public void run() {
                        activityTextView.setText(noReadMore);
                    }
                });
            }
        }
    }

    public final void bind(ActivityPost activityPost) {
        // getCreatedAt is in seconds, so it is scaled to milliseconds before being subtracted from
        // the current clock. A creation time in the future gives a negative value, which falls
        // into the just-now branch.
        long elapsedMillis = System.currentTimeMillis() - activityPost.getCreatedAt() * 1000L;
        String elapsedTime;
        LanguageStrings strings = localization.strings();
        if (elapsedMillis < JUST_NOW_LIMIT_MILLIS) {
            elapsedTime = strings.TimestampJustNow;
        } else if (elapsedMillis < MINUTE_MILLIS) {
            // Each branch floors the elapsed time into the unit of the threshold it just passed.
            // For example, 45,000 ms gives 45.0 seconds, and 90,000 ms skips the seconds branch
            // and gives floor(1.5) = 1.0 minutes.
            elapsedTime = String.format(strings.TimestampSeconds, Math.floor((double) elapsedMillis / SECOND_MILLIS));
        } else if (elapsedMillis < HOUR_MILLIS) {
            elapsedTime = String.format(strings.TimestampMinutes, Math.floor((double) elapsedMillis / MINUTE_MILLIS));
        } else if (elapsedMillis < DAY_MILLIS) {
            elapsedTime = String.format(strings.TimestampHours, Math.floor((double) elapsedMillis / HOUR_MILLIS));
        } else if (elapsedMillis < WEEK_MILLIS) {
            elapsedTime = String.format(strings.TimestampDays, Math.floor((double) elapsedMillis / DAY_MILLIS));
        } else if (elapsedMillis < THREE_WEEKS_MILLIS) {
            elapsedTime = String.format(strings.TimestampWeeks, Math.floor((double) elapsedMillis / WEEK_MILLIS));
        } else {
            elapsedTime = DATE_FORMAT.get().format(activityPost.getCreatedAt() * 1000L);
        }

        postedTimeView.setText(elapsedTime);
        // The "/" test picks out the absolute dd/MM/yy form produced by the last branch, so it
        // gets "Posted at" while relative times get "Posted … ago".
        String contentDescription = (elapsedTime.contains("/")) ? "Posted at " + elapsedTime : "Posted " + elapsedTime + " ago";
        postedTimeView.setContentDescription(contentDescription);
        // The timestamp above is refreshed even for the same post. Everything below is skipped
        // when an equal post is already bound.
        if (isBound() && activityPost.equals(this.activityPost)) {
            return;
        }

        // When nothing is bound, each block runs unconditionally. Otherwise a block runs only when
        // its field differs from the post stored at the end of the previous bind.
        if (!isBound() || activityPost.getCommentsCount() != this.activityPost.getCommentsCount()) {
            viewStyler.setCommentsCount(activityPost.getCommentsCount(), commentsView);
        }

        if (!isBound() || activityPost.getLikesCount() != this.activityPost.getLikesCount()) {
            // Zero likes hides the likes text completely rather than showing a count of 0.
            if (activityPost.getLikesCount() > 0) {
                likesView.setVisibility(View.VISIBLE);
                viewStyler.setLikesCount(activityPost.getLikesCount(), likesView);
            } else {
                likesView.setVisibility(View.GONE);
            }
        }

        if (!isBound() || activityPost.isLikedByMe() != this.activityPost.isLikedByMe()) {
            viewStyler.setLiked(activityPost.isLikedByMe(), likeButton);
        }

        // Only a change of id triggers this rebuild. A post with the same id but different author,
        // text or media keeps the content from the earlier bind.
        if (!isBound() || !activityPost.getId().equals(this.activityPost.getId())) {
            PostAuthor postAuthor = activityPost.getAuthor();
            userNameView.setText(postAuthor.getDisplayName());

            String userDescription = postAuthor.getDisplayName();
            viewStyler.loadAvatar(postAuthor.getAvatarUrl(), avatarView);
            viewStyler.setVerified(postAuthor.isVerified(), userNameView);

            if (postAuthor.isVerified()) {
                // The word is appended directly, with no separator, to the name used for
                // accessibility.
                userDescription += "verified";
            }

            userNameView.setContentDescription(userDescription);

            // The more-options button is hidden for verified authors.
            viewStyler.setVisible(!postAuthor.isVerified(), moreButton);

            if (activityPost.hasText()) {
                String text = activityPost.getText();
                List<Mention> mentions = activityPost.getMentions();
                boolean isVerifiedUser = activityPost.getAuthor().isVerified();


                activityTextView.setVisibility(View.VISIBLE);
                // Mention and hashtag spans are attached before setText. Linkify then runs on the
                // text view's current text.
                final SpannableString spannableText = new SpannableString(text);
                applyMentions(spannableText, mentions);
                applyHashtags(spannableText);
                ThemeColor linkColor = UiComponent.getInstance()
                        .resolveTextStyle(UiComponent.getInstance().getUiConfig().getElements().getLinkText().getTextStyle()).getTextColor();
                activityTextView.setLinkTextColor(linkColor.getArgb());
                activityTextView.setText(spannableText);
                activityTextView.setContentDescription(text);

                // Web URLs become clickable links only for verified authors. For other authors no
                // link types are requested.
                if (isVerifiedUser) {
                    Linkify.addLinks(activityTextView, Linkify.WEB_URLS);
                } else {
                    Linkify.addLinks(activityTextView, 0);
                }

            } else {
                activityTextView.setVisibility(View.GONE);
            }

            if (activityPost.hasVideo()) {
                mediaContentView.setVisibility(View.VISIBLE);
                // A video takes precedence over an image. Its preview uses the image URL, and the
                // callback lets hideMedia release the player when the container is not on screen.
                mediaContentView.showVideo(activityPost.getImageUrl(), activityPost.getVideoUrl(), new MediaContentView.VideoContentListener() {
                    @Override
                    public void onVideoWillPlay() {
                        hideMedia();
                    }
                });
            } else if (activityPost.hasImage()) {
                mediaContentView.setVisibility(View.VISIBLE);
                mediaContentView.showImage(activityPost.getImageUrl());
            } else {
                mediaContentView.setVisibility(View.GONE);
                // The media view is hidden and then released if this container is not shown.
                hideMedia();
            }

            if (activityPost.hasButton()) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setTitle(activityPost.getButtonTitle());
                // The button action is stored as the view tag. onClick itself does not read it.
                actionButton.setTag(activityPost.getButtonAction());
                actionButton.setContentDescription(activityPost.getButtonTitle());
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
        // The post is stored last, so every comparison above sees the previously bound post.
        this.activityPost = activityPost;
    }

    /**
     * A mention gets background, click and foreground spans over [start, end). It is skipped
     * unless end is greater than start and no greater than the text length. For example, a mention
     * covering 4..12 on 10 characters of text is ignored.
     */
    private void applyMentions(Spannable text, List<Mention> mentions) {
        ThemeColor textBackgroundColor = UiComponent.getInstance().getUiConfig().getElements().getHighlight().getBackgroundColor();
        ThemeColor textForegroundColor = UiComponent.getInstance()
                .resolveTextStyle(UiComponent.getInstance().getUiConfig().getElements().getLinkText().getTextStyle()).getTextColor();
        for (Mention mention : mentions) {
            boolean mentionValid = mention.getEndIndex() > mention.getStartIndex() &&
                    (text.length() >= mention.getEndIndex());
            if (mentionValid) {
                int start = mention.getStartIndex();
                int end = mention.getEndIndex();
                text.setSpan(new BackgroundColorSpan(textBackgroundColor.getArgb()), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new MentionSpan(mention), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(textForegroundColor.getArgb()), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Each match of the shared hashtag pattern gets the same three-span styling as mentions.
     * Matches longer than 81 characters, which is the leading character plus 80, are left
     * unstyled.
     */
    private void applyHashtags(Spannable text) {
        ThemeColor textBackgroundColor = UiComponent.getInstance().getUiConfig().getElements().getHighlight().getBackgroundColor();
        ThemeColor textForegroundColor = UiComponent.getInstance()
                .resolveTextStyle(UiComponent.getInstance().getUiConfig().getElements().getLinkText().getTextStyle()).getTextColor();
        Pattern hashtagPattern = im.getsocial.sdk.ui.activities.common.text.TextPatterns.HASHTAG;
        Matcher matcher = hashtagPattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            int length = end - start;
            //max 80 characters for hashtag
            if (length <= 81) {
                text.setSpan(new BackgroundColorSpan(textBackgroundColor.getArgb()), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new HashtagSpan(matcher.group()), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(textForegroundColor.getArgb()), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * isShown is false when this view or any of its ancestors is not visible, or when it is
     * detached. Only then is the media released, so media that is on screen keeps playing.
     */
    private void hideMedia() {
        if (!isShown()) {
            mediaContentView.release();
        }
    }

    /**
     * All child views, and the container itself, route their clicks to this onClick. ClickFeedback
     * is applied only to the like and more buttons. The span handlers read the same listener
     * field.
     */
    public final void setEventListener(OnActivityEventListener listener) {
        this.listener = listener;
        likeButton.setOnClickListener(this);
        ClickFeedback.apply(likeButton);
        actionButton.setOnClickListener(this);
        commentsView.setOnClickListener(this);
        likesView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        mediaContentView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        activityTextView.setOnClickListener(this);

        ClickFeedback.apply(moreButton);
        setOnClickListener(this);
    }

    private boolean isBound() {
        return activityPost != null;
    }

    /**
     * Dispatch is by view id. Any id not matched here, including the container and the activity
     * text view, goes to onOtherClick.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.button_like) {
            listener.onLikeClick();
        } else if (viewId == R.id.button_action) {
            listener.onActionClick();
        } else if (viewId == R.id.text_view_comments) {
            listener.onCommentsClick();
        } else if (viewId == R.id.text_view_likes) {
            listener.onLikesClick();
        } else if (viewId == R.id.image_view_user_avatar) {
            listener.onAvatarClick();
        } else if (viewId == R.id.image_view_activity_image) {
            listener.onImageClick();
        } else if (viewId == R.id.button_more) {
            listener.onMoreClick();
        } else {
            listener.onOtherClick();
        }
    }

    public final void hideDivider() {
        viewStyler.setDividerVisible(dividerView, false);
    }

    public final void hideComments() {
        commentsView.setVisibility(View.GONE);
    }

    /**
     * Sets both the field that onLayout uses for trimming and the TextView's own line limit.
     */
    public final void setTextMaxLines(int maxLines) {
        this.textMaxLines = maxLines;
        activityTextView.setMaxLines(maxLines);
    }

    public final void hideLikeButton() {
        likeButton.setVisibility(View.GONE);
    }

    @Override
    public final void recycle() {
        hideMedia();
    }

    /**
     * Every callback is a no-op, so a subclass overrides only the events it needs. The protected
     * constructor means it can only be created from a subclass or from this package.
     */
    public static class OnActivityEventListener {
        protected OnActivityEventListener() {
        }

        public void onLikeClick() {
        }

        public void onActionClick() {
        }

        public void onCommentsClick() {
        }

        public void onLikesClick() {
        }

        public void onOtherClick() {
        }

        public void onMentionClick(String userId) {
        }

        public void onHashtagClick(String name) {
        }

        public void onAvatarClick() {
        }

        public void onImageClick() {
        }

        public void onMoreClick() {
        }

        public void onExtraClick() {
        }
    }

    /**
     * When a mention has the type "user", the listener receives the user id. For any other type it
     * receives the type string itself. The underline that ClickableSpan draws by default is turned
     * off.
     */
    private class MentionSpan extends ClickableSpan {
        private final Mention mention;

        MentionSpan(Mention mention) {
            this.mention = mention;
        }

        @Override
        public void onClick(View view) {
            String type = mention.getType();
            if ("user".equals(type)) {
                listener.onMentionClick(mention.getUserId());
            } else {
                listener.onMentionClick(type);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    private class HashtagSpan extends ClickableSpan {
        private final String tag;

        HashtagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View view) {
            // The first character of the matched text is dropped, so the match "#sdk" is reported
            // as "sdk".
            listener.onHashtagClick(tag.substring(1));
        }

        @Override
        public void updateDrawState(TextPaint drawState) {
            super.updateDrawState(drawState);
            drawState.setUnderlineText(false);
        }
    }
}
