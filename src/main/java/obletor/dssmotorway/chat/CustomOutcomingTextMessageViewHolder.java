package obletor.dssmotorway.chat;

import android.view.View;

import com.stfalcon.chatkit.messages.MessagesListAdapter;

/**
 * Outgoing text bubble: the message text and its time.
 */
public class CustomOutcomingTextMessageViewHolder
    extends MessagesListAdapter.OutcomingMessageViewHolder<Message> {

   public CustomOutcomingTextMessageViewHolder(View itemView, Object payload) {
      super(itemView);
   }
}
