/*
 * Redeclares chatkit's image loader callback, which fills a view from an image URL with an
 * optional payload.
 */
package obletor.dssmotorway.chat;

import android.widget.ImageView;

public interface ImageLoader extends com.stfalcon.chatkit.commons.ImageLoader {
  void loadImage(ImageView imageView, String url, Object payload);
}
