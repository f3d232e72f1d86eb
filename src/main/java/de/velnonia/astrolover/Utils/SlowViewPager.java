package de.velnonia.astrolover.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page changes scroll over a fixed time set with setDurationScroll.
 */
public class SlowViewPager extends ViewPager {

    public SlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ViewPager keeps its Scroller in the private field mScroller; it is replaced by one that
     * ignores the duration ViewPager computes and uses millis instead.
     */
    public void setDurationScroll(final int millis) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, millis);
                }
            });
        } catch (Exception e) {
            Log.e("SlowViewPager", "Scroller not replaced: " + e);
        }
    }
}
