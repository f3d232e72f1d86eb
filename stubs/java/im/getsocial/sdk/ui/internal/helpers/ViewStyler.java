// Stand-in for the social SDK's ViewStyler (the SDK is not served by any registry): styles the
// views of a post in the UI theme and fills its counts, avatar and like state.
package im.getsocial.sdk.ui.internal.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import im.getsocial.sdk.internal.util.injection.Inject;
import im.getsocial.sdk.internal.util.injection.Injector;
import im.getsocial.sdk.sharedl10n.Localization;
import im.getsocial.sdk.sharedl10n.generated.LanguageStrings;
import im.getsocial.sdk.ui.internal.config.UiComponent;
import im.getsocial.sdk.ui.internal.views.AssetButton;
import im.getsocial.sdk.ui.internal.views.MultiTextView;

public final class ViewStyler {
    private final Context context;
    @Inject
    Localization localization;

    private ViewStyler(Context context) {
        this.context = context;
        Injector.inject(this);
    }

    public static ViewStyler getInstance(Context context) {
        return new ViewStyler(context);
    }

    private static int linkColor() {
        UiComponent ui = UiComponent.getInstance();
        return ui.resolveTextStyle(ui.getUiConfig().getElements().getLinkText().getTextStyle()).getTextColor().getArgb();
    }

    public void styleUserName(TextView view) {
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void styleActivityText(TextView view) {
        view.setTextColor(Color.DKGRAY);
    }

    public void stylePostedTime(TextView view) {
        view.setTextColor(Color.GRAY);
    }

    public void styleActionButton(AssetButton button) {
        button.setTextColor(linkColor());
    }

    public void setVisible(boolean visible, View view) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDividerVisible(View divider, boolean visible) {
        setVisible(visible, divider);
    }

    /** A verified name ends in a check mark. */
    public void setVerified(boolean verified, TextView userName) {
        if (verified) {
            userName.append(" \u2713");
        }
    }

    public void setLiked(boolean liked, AssetButton likeButton) {
        likeButton.setSelected(liked);
        likeButton.setTextColor(liked ? linkColor() : Color.GRAY);
    }

    public void setCommentsCount(int count, MultiTextView view) {
        LanguageStrings strings = localization.strings();
        view.setText(count + " " + (count == 1 ? strings.ViewCommentLink : strings.ViewCommentsLink));
    }

    public void setLikesCount(int count, MultiTextView view) {
        LanguageStrings strings = localization.strings();
        view.setText(count + " " + (count == 1 ? strings.ViewLikeLink : strings.ViewLikesLink));
    }

    public void loadAvatar(String avatarUrl, ImageView view) {
        Picasso.with(context).load(avatarUrl == null || avatarUrl.isEmpty() ? null : avatarUrl).into(view);
    }
}
