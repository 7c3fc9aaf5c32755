/*
 * Gives chat screens a common base. onCreate builds an image loader that passes each url to Glide,
 * while messagesAdapter is left for subclasses to assign. The selection and load-more callbacks
 * only log. A subclass must call super.onCreate before it uses imageLoader, which is null until
 * then.
 */
package obletor.dssmotorway.chat;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

/**
 * Base of the chat screen: the message adapter, the Glide image loader it shows images with, and
 * the adapter's selection and load-more callbacks.
 */
public abstract class DemoMessagesActivity extends AppCompatActivity
    implements MessagesListAdapter.SelectionListener,
    MessagesListAdapter.OnLoadMoreListener {

  private static final String TAG = "DemoMessagesActivity";

  protected ImageLoader imageLoader;
  protected MessagesListAdapter<Message> messagesAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    imageLoader = new ImageLoader() {
      @Override
      public void loadImage(ImageView imageView, String url, Object payload) {
        // Glide ties the load to the ImageView it is given; the payload argument is ignored.
        Glide.with(imageView).load(url).into(imageView);
      }
    };
  }

  @Override
  public void onSelectionChanged(int count) {
    Log.d(TAG, "selected messages: " + count);
  }

  @Override
  public void onLoadMore(int page, int totalItemsCount) {
    Log.d(TAG, "load more: page " + page + ", " + totalItemsCount + " messages");
  }
}
