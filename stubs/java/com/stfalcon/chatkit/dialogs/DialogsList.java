// Stand-in for ChatKit's DialogsList (ChatKit is not served by any registry): a vertical list of
// chats.
package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.stfalcon.chatkit.commons.models.IDialog;

public class DialogsList extends RecyclerView {
    public DialogsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public <DIALOG extends IDialog> void setAdapter(DialogsListAdapter<DIALOG> adapter) {
        super.setAdapter(adapter);
    }
}
