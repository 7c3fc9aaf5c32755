/*
 * Binds an incoming image message through chatkit's standard image holder, then writes the
 * sender's name into the row's messageSender text view, which the item layout must provide. The
 * name comes from message.getUser(), so each bound message needs a user.
 */
package obletor.dssmotorway.chat;

import android.view.View;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessageHolders;

import obletor.dssmotorway.R;

public class CustomIncomingImageMessageViewHolder
    extends MessageHolders.IncomingImageMessageViewHolder<Message> {

   private View onlineIndicator;
   TextView user;
   public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
      super(itemView, payload);
      onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
      user = (TextView) itemView.findViewById(R.id.messageSender);
   }

   @Override
   public void onBind(final Message message) {
      super.onBind(message);
      user.setText(message.getUser().getName());

   }
}
