// Stands in for ChatKit's MessagesListAdapter (not served): the messages of a MessagesList, newest
// first. A message is outgoing when its user's id is the sender id; long clicks select messages,
// showing the oldest one asks for more.

package com.stfalcon.chatkit.messages;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike ChatKit's adapter, this stub puts no date headers between messages and offers no plain
 * message click or long click listeners, so each row is exactly one entry of items, index 0
 * newest.
 */
public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder<MESSAGE>> {

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private final Set<MESSAGE> selected = new HashSet<>();
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListeners = new SparseArray<>();
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private int loadMoreCount;
    private int page;
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** Adds older messages; reverse when they come oldest first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        viewClickListeners.put(viewId, listener);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        return MessageHolders.getViewType(items.get(position), senderId);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public MessageHolders.BaseMessageViewHolder<MESSAGE> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MessageHolders.BaseMessageViewHolder<MESSAGE> holder =
                (MessageHolders.BaseMessageViewHolder<MESSAGE>) holders.createViewHolder(parent, viewType);
        holder.imageLoader = imageLoader;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolders.BaseMessageViewHolder<MESSAGE> holder, int position) {
        final MESSAGE message = items.get(position);
        holder.itemView.setSelected(selected.contains(message));
        holder.onBind(message);
        for (int i = 0; i < viewClickListeners.size(); i++) {
            final OnMessageViewClickListener<MESSAGE> listener = viewClickListeners.valueAt(i);
            View view = holder.itemView.findViewById(viewClickListeners.keyAt(i));
            if (view != null) {
                view.setOnClickListener(v -> listener.onMessageViewClick(v, message));
            }
        }
        // Each long click toggles its own message; ChatKit instead starts selection mode with a
        // long click and then toggles messages with plain clicks.
        if (selectionListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                if (!selected.remove(message)) {
                    selected.add(message);
                }
                v.setSelected(selected.contains(message));
                selectionListener.onSelectionChanged(selected.size());
                return true;
            });
        }
        // Asks for more when the last, oldest row is bound, once for each list size; ChatKit
        // instead watches the scroll position to decide when to load.
        if (loadMoreListener != null && position == items.size() - 1 && loadMoreCount != items.size()) {
            loadMoreCount = items.size();
            loadMoreListener.onLoadMore(++page, loadMoreCount);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    /** Holder classes and layouts for incoming and outgoing text, and (from MessageHolders) images. */
    public static class HoldersConfig extends MessageHolders {

        public void setIncoming(Class<? extends BaseMessageViewHolder<?>> holder, int layout) {
            setConfig(INCOMING_TEXT, holder, layout);
        }

        public void setOutcoming(Class<? extends BaseMessageViewHolder<?>> holder, int layout) {
            setConfig(OUTCOMING_TEXT, holder, layout);
        }
    }

    public static class IncomingMessageViewHolder<MESSAGE extends IMessage>
            extends MessageHolders.BaseMessageViewHolder<MESSAGE> {

        public IncomingMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class OutcomingMessageViewHolder<MESSAGE extends IMessage>
            extends MessageHolders.BaseMessageViewHolder<MESSAGE> {

        public OutcomingMessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
