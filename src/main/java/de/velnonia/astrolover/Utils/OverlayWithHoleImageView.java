/*
 * Image view that paints white over its image and clears a circle, so the image shows only through
 * a round hole at the left edge. onMeasure sizes the view and sets the circle from the measured
 * height, and onDraw paints the mask over whatever the superclass drew.
 */
package de.velnonia.astrolover.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class OverlayWithHoleImageView extends AppCompatImageView {

    private RectF circleRect;
    private int radius;

    public OverlayWithHoleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A software layer lets the CLEAR transfer mode in onDraw erase this view's own pixels to
        // transparent.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setCircle(RectF circleRect, int radius) {
        this.circleRect = circleRect;
        this.radius = radius;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact size the view takes 100 px, capped by an AT_MOST limit; AT_MOST 60
        // gives 60, and UNSPECIFIED gives 100.
        final int defaultSize = 100;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(defaultSize, widthSize);
            } else {
                width = defaultSize;
            }
        } else {
            width = widthSize;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(defaultSize, heightSize);
            } else {
                height = defaultSize;
            }
        } else {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
        // The circle is a height-by-height square at the top-left with radius height/2, so an 80
        // px tall view gets rect (0,0,80,80) and radius 40, a circle of diameter 80.
        RectF rectF = new RectF(0,0,height,height);
        setCircle(rectF,height/2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(android.R.color.white));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        // Punch the hole; relies on the software layer set in the constructor.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(circleRect,radius, radius, paint);
    }
}
