/*
 * Dialog list view that sets a vertical, reversed LinearLayoutManager and an item animator without
 * change animations. It does this both when an adapter is set and again when the view is attached
 * to a window, so whichever happens later leaves the same setup in place.
 */
package de.velnonia.astrolover.Chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

public class MyDialogsList extends DialogsList {
    public MyDialogsList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // reverseLayout true stacks rows from the bottom edge, so adapter item 0 appears at the
        // bottom.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        final DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // As in setAdapter: changed rows are redrawn in place, without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        setLayoutManager(linearLayoutManager);
        setItemAnimator(itemAnimator);
    }

    @Override
    public <DIALOG extends IDialog> void setAdapter(DialogsListAdapter<DIALOG> adapter) {
        final DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        // Fresh instances on each call; none are shared with the ones made in onAttachedToWindow.
        setItemAnimator(itemAnimator);
        setLayoutManager(linearLayoutManager);
        super.setAdapter(adapter);

    }
}
