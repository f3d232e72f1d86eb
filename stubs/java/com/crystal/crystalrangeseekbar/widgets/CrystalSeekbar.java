// Stand-in for Crystal range seekbar's CrystalSeekbar (not served by any registry): the
// platform's SeekBar over the range of the layout attributes min_value and max_value (0 to 100
// when not given), reporting whole numbers.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarFinalValueListener;

public class CrystalSeekbar extends SeekBar {
    private int minValue = 0;
    private int startValue;
    private OnSeekbarChangeListener changeListener;
    private OnSeekbarFinalValueListener finalValueListener;

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int maxValue = 100;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("min_value".equals(attrs.getAttributeName(i))) {
                minValue = Math.round(Float.parseFloat(attrs.getAttributeValue(i)));
            } else if ("max_value".equals(attrs.getAttributeName(i))) {
                maxValue = Math.round(Float.parseFloat(attrs.getAttributeValue(i)));
            }
        }
        setMax(maxValue - minValue);
        startValue = minValue;
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (changeListener != null) {
                    changeListener.valueChanged(minValue + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (finalValueListener != null) {
                    finalValueListener.finalValue(minValue + getProgress());
                }
            }
        });
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnSeekbarFinalValueListener(OnSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public CrystalSeekbar setMinStartValue(float value) {
        startValue = Math.round(value);
        return this;
    }

    /** Moves the thumb to the start value; the change listener hears it. */
    public CrystalSeekbar apply() {
        int progress = Math.max(0, Math.min(getMax(), startValue - minValue));
        if (progress == getProgress()) {
            if (changeListener != null) {
                changeListener.valueChanged(minValue + progress);
            }
        } else {
            setProgress(progress);
        }
        return this;
    }
}
