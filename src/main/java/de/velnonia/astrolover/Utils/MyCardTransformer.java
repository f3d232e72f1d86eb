/*
 * Page transformer that tilts each page around its bottom-center point and shows only pages
 * strictly between positions -1 and 1.
 */
package de.velnonia.astrolover.Utils;

import android.util.Log;
import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class MyCardTransformer extends ABaseTransformer {
    private static final String TAG = "Transformer";

    @Override
    public void onTransform(View view, float po) {
        Log.e(TAG,"po: "+po);
        final float w = view.getWidth();
        final float h = view.getHeight();

        view.setPivotX(w * 0.5f);
        view.setPivotY(h);
        // The factors multiply to 56.25 degrees per page, so po 0.5 tilts 28.125 degrees clockwise
        // and po -0.5 tilts the same amount the other way.
        view.setRotation(-45.0f * po*-1.25f);

        // Pages at exactly -1 or 1 and beyond are GONE.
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
