/*
 * MessageInput subclass whose setText writes a given string into the inherited messageInput field,
 * replacing its content.
 */
package de.velnonia.astrolover.Chat;

import android.content.Context;
import android.util.AttributeSet;

import com.stfalcon.chatkit.messages.MessageInput;

public class MyMessageInput extends MessageInput {
    public MyMessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String message){
        this.messageInput.setText(message);
    }
}
