/*
 * Outgoing message row for ChatKit's MessagesListAdapter that adds a seen mark to the standard
 * binding.
 */
package de.velnonia.astrolover.Chat;

import android.view.View;
import android.widget.ImageView;

import com.stfalcon.chatkit.messages.MessagesListAdapter;

import de.velnonia.astrolover.R;

public class CustomOutcomingMessageViewHolder
        extends MessagesListAdapter.OutcomingMessageViewHolder<Message> {

    private ImageView seen;

    public CustomOutcomingMessageViewHolder(View itemView) {
        super(itemView);
        seen = (ImageView) itemView.findViewById(R.id.seen);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // The mark shows for read messages and is hidden otherwise, which also resets recycled
        // rows.
        if (message.isRead()) {
            seen.setVisibility(View.VISIBLE);
        } else {
            seen.setVisibility(View.GONE);
        }
    }
}
