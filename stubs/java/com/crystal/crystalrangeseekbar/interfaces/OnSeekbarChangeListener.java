// Stand-in for Crystal range seekbar's OnSeekbarChangeListener (not served by any registry):
// hears every value the seek bar takes.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
