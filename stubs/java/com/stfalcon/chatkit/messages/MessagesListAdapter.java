// Stand-in for ChatKit's MessagesListAdapter (ChatKit is not served by any registry): binds
// messages to the app's incoming and outgoing item layouts (ids bubble, messageText, messageTime,
// messageUserAvatar), newest message at position 0, and asks the load-more listener for the
// next page (1, 2, ... after the first page that the app loads itself) when the oldest message
// comes into view.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessagesListAdapter.BaseMessageViewHolder> {

    private static final int INCOMING = 1;
    private static final int OUTCOMING = 2;

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    /**
     * Only messages are kept here, newest at index 0, so every position counts messages alone;
     * ChatKit's adapter also inserts date header rows between messages of different days, and this
     * stub never adds them.
     */
    private final List<MESSAGE> items = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int lastPage;
    private boolean loading;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> listener) {
        onMessageClickListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Adds the newest message at the bottom of the list. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** Adds older messages above the ones shown. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
        loading = false;
    }

    /** Removes every message; the next older page asked for is page 1 again. */
    public void clear() {
        items.clear();
        lastPage = 0;
        loading = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return senderId.equals(items.get(position).getUser().getId()) ? OUTCOMING : INCOMING;
    }

    @Override
    public BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == OUTCOMING ? holders.outcomingLayout : holders.incomingLayout;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        final BaseMessageViewHolder holder;
        if (viewType == OUTCOMING) {
            try {
                holder = holders.outcomingHolder.getConstructor(View.class).newInstance(view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + holders.outcomingHolder, e);
            }
        } else {
            holder = new BaseMessageViewHolder<MESSAGE>(view);
        }
        holder.imageLoader = imageLoader;
        View clickable = holder.bubble != null ? holder.bubble : holder.itemView;
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onMessageClickListener != null && position != RecyclerView.NO_POSITION) {
                    onMessageClickListener.onMessageClick(items.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseMessageViewHolder holder, int position) {
        holder.onBind(items.get(position));
        // In this stub the next page is requested when the oldest row is bound, whereas ChatKit
        // asks from a scroll listener that MessagesList adds to the list. Here loading stays true
        // until addToEnd or clear runs, so if the listener never calls addToEnd, no further page
        // is requested.
        if (position == items.size() - 1 && loadMoreListener != null && !loading) {
            loading = true;
            final int page = ++lastPage;
            final int total = items.size();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore(page, total);
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public static class HoldersConfig extends MessageHolders {
        public void setIncomingTextLayout(int layout) {
            incomingLayout = layout;
        }

        public void setIncomingLayout(int layout) {
            incomingLayout = layout;
        }

        public void setOutcomingTextLayout(int layout) {
            outcomingLayout = layout;
        }

        public void setOutcomingLayout(int layout) {
            outcomingLayout = layout;
        }

        public void setOutcomingTextHolder(Class<? extends OutcomingMessageViewHolder> holder) {
            outcomingHolder = holder;
        }
    }

    /** Binds text, time and the author's avatar; incoming messages use it as it is. */
    public static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        ImageLoader imageLoader;
        final View bubble;
        private final TextView text;
        private final TextView time;
        private final ImageView avatar;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
            bubble = find("bubble");
            text = (TextView) find("messageText");
            time = (TextView) find("messageTime");
            avatar = (ImageView) find("messageUserAvatar");
        }

        private View find(String name) {
            Context context = itemView.getContext();
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            return id == 0 ? null : itemView.findViewById(id);
        }

        public void onBind(MESSAGE message) {
            if (text != null) {
                text.setText(message.getText());
            }
            if (time != null) {
                time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
            }
            String url = message.getUser() != null ? message.getUser().getAvatar() : null;
            if (avatar != null && imageLoader != null && url != null && !url.isEmpty()) {
                imageLoader.loadImage(avatar, url);
            }
        }
    }

    public static class OutcomingMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingMessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
