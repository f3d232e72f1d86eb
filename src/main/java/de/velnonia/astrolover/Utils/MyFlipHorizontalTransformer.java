/*
 * Page transformer that flips pages around their vertical center axis and hides a page once it has
 * turned past edge-on.
 */
package de.velnonia.astrolover.Utils;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class MyFlipHorizontalTransformer extends ABaseTransformer {
    private static final String TAG = "DepthTransformer";

    @Override
    public void onTransform(View view, float po) {
        float rotation = 180.0F * po;
        // Alpha drops to 0 past 90 degrees, that is when |po| exceeds 0.5; po 0.6 gives 108
        // degrees and is invisible.
        view.setAlpha((rotation > 90.0F || rotation < -90.0F) ? 0.0F : 1.0F);
        view.setPivotX(view.getWidth() * 0.5F);
        view.setPivotY(view.getHeight() * 0.5F);
        view.setRotationY(rotation);

        // Only pages with -1 < po < 1 stay VISIBLE; at exactly 1 the page is GONE.
        if (po <= -1.0f) {
            view.setVisibility(View.GONE);
        } else if(po <=0.0f){
            if (view.getVisibility() != View.VISIBLE)
                view.setVisibility(View.VISIBLE);
        } else if (po <= 1.0f) {
            if (po == 1.0f) {
                view.setVisibility(View.GONE);
            } else if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
