// Stand-in for Crystal range seekbar's OnSeekbarFinalValueListener (not served by any registry):
// hears the value the user lets go at.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarFinalValueListener {
    void finalValue(Number value);
}
