// Stand-in for ChatKit's MessageInput (ChatKit is not served by any registry): a text input for
// a new message.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {
    protected EditText messageInput;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        messageInput = new EditText(context);
        addView(messageInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
