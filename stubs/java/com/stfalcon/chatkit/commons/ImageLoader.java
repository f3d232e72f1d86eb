// Stand-in for ChatKit's ImageLoader (ChatKit is not served by any registry): the app's way of
// loading a picture into a view.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
