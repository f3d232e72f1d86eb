// Stand-in for Android Image Cropper's CropImageView (not served by any registry): only its crop
// shapes, which CropImage.ActivityBuilder takes.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE
    }
}
