// Stand-in for ChatKit's DialogsListAdapter (ChatKit is not served by any registry): the type of
// adapter that a DialogsList takes.
package com.stfalcon.chatkit.dialogs;

import android.support.v7.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IDialog;

public abstract class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
