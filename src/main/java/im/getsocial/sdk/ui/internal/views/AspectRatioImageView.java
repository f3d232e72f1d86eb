/*
 * Derives the view's width from the measured height and a configurable aspect ratio, and chooses a
 * scale type based on the drawable's intrinsic size. Until setAspectRatio is called with another
 * value, the -1 sentinel makes it measure like a plain ImageView.
 */
package im.getsocial.sdk.ui.internal.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    /**
     * -1 means no ratio set. onMeasure compares exactly against this value.
     */
    private double aspectRatio = -1;

    public AspectRatioImageView(Context context) {
        super(context);
    }


    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For example, height 300 with ratio 1.5 gives width 450. The cast truncates any fraction.
        int width = (int) (height * aspectRatio);

        Drawable drawable = getDrawable();
        if (drawable != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();

            // The scale type changes only when both intrinsic dimensions differ from the measured
            // ones. Otherwise the previous scale type stays.
            if (intrinsicWidth != width && intrinsicHeight != height) {

                // Integer division: with width 450, FIT_XY needs an intrinsic width of 89 or less
                // (450/90 = 5). At 100 the result is 4, which gives CENTER_CROP, as does a drawable
                // without an intrinsic width.
                if (intrinsicWidth < width && intrinsicHeight < height && intrinsicWidth > 0 && (width / intrinsicWidth > 4)) {
                    setScaleType(ScaleType.FIT_XY);
                } else {
                    setScaleType(ScaleType.CENTER_CROP);
                }
            }
        }

        setMeasuredDimension(width, height);
    }
}
