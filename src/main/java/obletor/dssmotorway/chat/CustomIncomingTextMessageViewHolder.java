/*
 * Binds an incoming text message through chatkit's incoming holder and adds the sender's name,
 * read from message.getUser(), to the messageSender text view in the item layout.
 */
package obletor.dssmotorway.chat;

import android.view.View;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessagesListAdapter;

import obletor.dssmotorway.R;

public class CustomIncomingTextMessageViewHolder
    extends MessagesListAdapter.IncomingMessageViewHolder<Message> {

   TextView user;

   public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
      super(itemView);
      user = (TextView) itemView.findViewById(R.id.messageSender);
   }

   @Override
   public void onBind(final Message message) {
      super.onBind(message);
      user.setText(message.getUser().getName());
   }
}
