/*
 * A full-size dialog that shows the bundled impressum.html asset. It reuses the privacy layout
 * with the banner set to "Impressum" and its action button hidden; only the close button remains,
 * and it dismisses.
 */
package de.velnonia.astrolover.Login;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

/**
 * The imprint: the asset impressum.html in the layout of the privacy dialog, without its delete
 * button.
 */
public class AboutDialog extends DialogFragment {

    public static AboutDialog newInstance() {
        return new AboutDialog();
    }

    public AboutDialog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_datanschutz, container, false);

        // Must run before the view is handed to the dialog as content, which is why it sits in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ((TextView) view.findViewById(R.id.banner)).setText("Impressum");

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.button).setVisibility(View.GONE);

        WebView webView = (WebView) view.findViewById(R.id.webview);
        // The HTML is loaded from the app's assets, with no base URL for relative links.
        webView.loadDataWithBaseURL(null, AstroloverApp.loadFromAsset("impressum.html"), "text/html", "UTF-8", null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sized in onResume so each time the dialog comes back it again takes the full screen
        // width and the screen height minus 60.
        getDialog().getWindow().setLayout(AstroloverApp.getScreenWidth(), AstroloverApp.getScreenHeight() - 60);
    }
}
