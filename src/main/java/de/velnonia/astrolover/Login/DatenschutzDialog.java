/*
 * Shows a full-screen dialog with no title bar, a fixed banner, a close button, and a WebView
 * filled with an HTML document read from the app's assets. Its button runs a two-step membership
 * deletion: a yes/no popup, then an HTTP POST carrying the current Firebase user's id. Only a
 * response of exactly "1" clears the stored Facebook and phone credentials, deletes the Firebase
 * user and logs out; any other response shows an error popup. The window is sized in onResume,
 * once the dialog exists, from the screen size that AstroloverApp provides.
 */
package de.velnonia.astrolover.Login;

import android.content.DialogInterface;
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
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads everything it needs from static state in AstroloverApp (shared preferences, auth objects,
 * base URL), so newInstance passes no arguments.
 */
public class DatenschutzDialog extends DialogFragment {

    public static DatenschutzDialog newInstance() {
        return new DatenschutzDialog();
    }

    public DatenschutzDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_datanschutz, container, false);

        // The feature request has to happen before the dialog window gets its content, which
        // DialogFragment does after onCreateView; requesting it later throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        TextView banner = (TextView) view.findViewById(R.id.banner);
        banner.setText("Datenschutz");

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final WebView webView = (WebView)view.findViewById(R.id.webview);

        String source  = AstroloverApp.loadFromAsset("datenschutz.html");
        // With a null base URL the HTML is loaded as about:blank, so relative references in the
        // asset do not resolve to any app location.
        webView.loadDataWithBaseURL(null, source, "text/html", "UTF-8", null);


        // Button that deletes the membership after confirmation
        View button = view.findViewById(R.id.button);

        // Capture button clicks
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                AstroloverApp.showYesNoPopup("Vorsicht", "Möchtest Du Deine Mitgliedschaft bei AstroLover beenden und unwiderruflich alle Deine Profildaten und alle privaten sowie öffentlichen Nachrichten für immer löschen?", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Map<String, String> params = new HashMap<String, String>();
                        // getUid is called directly on firebaseUser, so this path expects a
                        // signed-in user to exist when the confirmation is accepted.
                        params.put("firebaseId", AstroloverApp.firebaseUser.getUid());
                        HttpPostAsyncTask postIt = new HttpPostAsyncTask(params, new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                // Success is a plain text comparison; a reply such as "1\n" or
                                // "true" falls into the error branch.
                                if (output.toString().equals("1")) {
                                    // Both saved credential keys are removed, so LoginFragment
                                    // will neither reuse a saved phone credential nor hide either
                                    // login button on the next visit.
                                    if (AstroloverApp.sharedPref.contains("fbCredential")) {
                                        AstroloverApp.sharedPref.edit().remove("fbCredential").commit();
                                    }
                                    if (AstroloverApp.sharedPref.contains("telCredential")) {
                                        AstroloverApp.sharedPref.edit().remove("telCredential").commit();
                                    }
                                    // delete() starts an asynchronous Firebase task whose result
                                    // is not waited for; logout runs right after it.
                                    AstroloverApp.mAuth.getCurrentUser().delete();
                                    AstroloverApp.logout();
                                }
                                else {
                                    AstroloverApp.showCancelablePopup("Fehler", "Dein Profil konnte nicht eindeutig zugeordnet werden, bitte schreibe eine E-Mail an support@app.example");
                                }
                            }
                        });
                        postIt.execute(AstroloverApp.baseUrl + "/deleteMember.php");
                    }
                }, null);

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is the full screen width, and height is the screen height minus 60, both truncated
        // by intValue; for example, a 1920.0 height gives 1860.
        getDialog().getWindow().setLayout(new Double(AstroloverApp.getScreenWidth()).intValue(), new Double(AstroloverApp.getScreenHeight()).intValue()-60);
    }

}
