/*
 * A titleless dialog with a close button that only dismisses it and an action button that
 * dismisses it and then calls AstroloverApp.rateApp. No arguments or state are kept, so
 * newInstance is simply the empty constructor.
 */
package de.velnonia.astrolover.Login;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

/**
 * Shown after login when the server calls this app version old. Its button opens the app's store
 * page, as the rating prompt does.
 */
public class UpdateDialog extends DialogFragment {

    public static UpdateDialog newInstance() {
        return new UpdateDialog();
    }

    public UpdateDialog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ((TextView) view.findViewById(R.id.banner)).setText("Update");

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before rateApp opens the store page, so it does not
                // remain when the user comes back.
                dismiss();
                AstroloverApp.rateApp();
            }
        });

        return view;
    }
}
