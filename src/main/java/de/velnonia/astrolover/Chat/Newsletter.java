package de.velnonia.astrolover.Chat;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

/**
 * Shows the newsletter page whose URL came with a "Newsletter" push message. Uses the layout of
 * the privacy dialog without its delete button.
 */
public class Newsletter extends DialogFragment {

    private static final String ARG_URL = "url";

    public static Newsletter newInstance(String url) {
        Newsletter fragment = new Newsletter();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public Newsletter() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_datanschutz, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ((TextView) view.findViewById(R.id.banner)).setText("Newsletter");

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.button).setVisibility(View.GONE);

        WebView webView = (WebView) view.findViewById(R.id.webview);
        // Links and redirects stay inside the dialog instead of opening the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(AstroloverApp.getScreenWidth(), AstroloverApp.getScreenHeight() - 60);
    }
}
