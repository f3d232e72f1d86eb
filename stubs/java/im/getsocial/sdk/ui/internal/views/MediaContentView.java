// Stand-in for the social SDK's MediaContentView (the SDK is not served by any registry): shows a
// post's image, or a video's preview image, in its AspectRatioImageView
// (image_view_activity_image), which also takes the view's clicks. Playing a video is not rebuilt.
package im.getsocial.sdk.ui.internal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.squareup.picasso.Picasso;

import im.getsocial.sdk.ui.R;

public class MediaContentView extends FrameLayout {
    public MediaContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private AspectRatioImageView image() {
        return (AspectRatioImageView) findViewById(R.id.image_view_activity_image);
    }

    public void applyStyle(double aspectRatio) {
        image().setAspectRatio(aspectRatio);
    }

    public void showImage(String imageUrl) {
        Picasso.with(getContext()).load(imageUrl).into(image());
    }

    public void showVideo(String previewImageUrl, String videoUrl, VideoContentListener listener) {
        showImage(previewImageUrl);
    }

    /** Nothing is held while no video plays. */
    public void release() {
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        image().setOnClickListener(listener);
    }

    public interface VideoContentListener {
        void onVideoWillPlay();
    }
}
