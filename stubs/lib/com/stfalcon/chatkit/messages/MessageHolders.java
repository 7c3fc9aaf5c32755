// Stands in for ChatKit's MessageHolders (not served): which holder class and layout show each kind
// of message (incoming/outgoing, text/image), and the holders binding text, time and image. Views are
// found by the app's id names messageText, messageTime and image; a kind with no layout gets a
// plain one built in code.

package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Unlike ChatKit's MessageHolders, this stub has no date header kind and shows no avatars, and a
 * kind without a configured layout does not get ChatKit's own default item layout.
 */
public class MessageHolders {
    static final int INCOMING_TEXT = 0;
    static final int OUTCOMING_TEXT = 1;
    static final int INCOMING_IMAGE = 2;
    private static final int OUTCOMING = 1;

    private final Class<?>[] holderClasses = {BaseMessageViewHolder.class, BaseMessageViewHolder.class,
            BaseMessageViewHolder.class, BaseMessageViewHolder.class};
    private final int[] layouts = new int[4];

    public void setIncomingImageConfig(Class<? extends BaseMessageViewHolder<?>> holder, int layout) {
        setConfig(INCOMING_IMAGE, holder, layout);
    }

    void setConfig(int viewType, Class<? extends BaseMessageViewHolder<?>> holder, int layout) {
        holderClasses[viewType] = holder;
        layouts[viewType] = layout;
    }

    static int getViewType(IMessage message, String senderId) {
        boolean image = message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null;
        return (image ? INCOMING_IMAGE : INCOMING_TEXT) + (message.getUser().getId().equals(senderId) ? OUTCOMING : 0);
    }

    /**
     * Tries the (View, Object payload) constructor first, then (View) alone; the payload passed is
     * always null, whereas ChatKit passes the payload given with each holder config.
     */
    BaseMessageViewHolder<?> createViewHolder(ViewGroup parent, int viewType) {
        View view = layouts[viewType] != 0
                ? LayoutInflater.from(parent.getContext()).inflate(layouts[viewType], parent, false)
                : plainLayout(parent.getContext(), viewType);
        try {
            try {
                return (BaseMessageViewHolder<?>) holderClasses[viewType]
                        .getConstructor(View.class, Object.class).newInstance(view, null);
            } catch (NoSuchMethodException e) {
                return (BaseMessageViewHolder<?>) holderClasses[viewType].getConstructor(View.class).newInstance(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + holderClasses[viewType], e);
        }
    }

    private static View plainLayout(Context context, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity((viewType & OUTCOMING) != 0 ? Gravity.END : Gravity.START);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View content;
        if (viewType >= INCOMING_IMAGE) {
            int size = (int) (200 * context.getResources().getDisplayMetrics().density);
            content = new ImageView(context);
            content.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            content.setId(id(context, "image"));
        } else {
            content = new TextView(context);
            content.setId(id(context, "messageText"));
        }
        layout.addView(content);
        TextView time = new TextView(context);
        time.setId(id(context, "messageTime"));
        layout.addView(time);
        return layout;
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** Shows a message's text, time (HH:mm) and image in whichever of those views its layout has. */
    public static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        ImageLoader imageLoader;
        private final TextView text;
        private final TextView time;
        private final ImageView image;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(id(itemView.getContext(), "messageText"));
            time = itemView.findViewById(id(itemView.getContext(), "messageTime"));
            image = itemView.findViewById(id(itemView.getContext(), "image"));
        }

        public void onBind(MESSAGE message) {
            if (text != null) {
                text.setText(message.getText());
            }
            if (time != null) {
                time.setText(message.getCreatedAt() == null ? ""
                        : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(message.getCreatedAt()));
            }
            if (image != null && imageLoader != null && message instanceof MessageContentType.Image) {
                imageLoader.loadImage(image, ((MessageContentType.Image) message).getImageUrl(), null);
            }
        }
    }

    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image>
            extends BaseMessageViewHolder<MESSAGE> {

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView);
        }
    }
}
