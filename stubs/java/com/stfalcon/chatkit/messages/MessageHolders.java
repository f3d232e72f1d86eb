// Stand-in for ChatKit's MessageHolders (ChatKit is not served by any registry): which item
// layouts and which outgoing holder a MessagesListAdapter uses.
package com.stfalcon.chatkit.messages;

public class MessageHolders {
    int incomingLayout;
    int outcomingLayout;
    Class<? extends MessagesListAdapter.OutcomingMessageViewHolder> outcomingHolder =
            MessagesListAdapter.OutcomingMessageViewHolder.class;
}
