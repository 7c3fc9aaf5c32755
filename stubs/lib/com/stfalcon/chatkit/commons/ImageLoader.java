// Stands in for ChatKit's ImageLoader (not served): the app's callback that puts an image URL into an ImageView.

package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
