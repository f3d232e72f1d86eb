package de.velnonia.astrolover.Utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import de.velnonia.astrolover.R;

/**
 * One-time help laid over the horoscope. The caller's setShowsDialog(false) does not hold: it is
 * shown without a container, and DialogFragment.onCreate then turns showsDialog on again. So it
 * appears as a full-screen see-through dialog above the horoscope dialog; a tap closes it.
 */
public class HelpOverlayDialog extends DialogFragment {

    public static HelpOverlayDialog newInstance() {
        return new HelpOverlayDialog();
    }

    public HelpOverlayDialog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_overlay, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
