/*
 * MessagesListAdapter subclass that only hands sender id, holder setup and image loader to the
 * superclass constructor, adding no behavior.
 */
package de.velnonia.astrolover.Chat;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

public class MyMessageListAdapter extends MessagesListAdapter {

    public MyMessageListAdapter(String senderId, MessageHolders messageHolders, ImageLoader imageLoader) {
        super(senderId, messageHolders, imageLoader);
    }
}
