/*
 * Shows a full-screen dialog that hosts PersoenlichkeitsHoroskopFragment and passes it the user
 * id, percent value, names and five double values the dialog received through its arguments. The
 * arguments are copied into fields in onCreate. The child fragment is added on the first onResume
 * only, and the window is sized on every resume. A German TextToSpeech engine is created in
 * onCreate, stopped on dismiss and shut down in onDestroy. On dismiss, if the id is the logged-in
 * user's and AstroloverApp.myHoroskopPercent differs from the value the dialog opened with, the
 * global value is posted to the server.
 */
package de.velnonia.astrolover.Search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PersoenlichkeitsHoroskop extends DialogFragment {

    /**
     * id is the profile shown. stimmt keeps the percent value as it was when the dialog opened, so
     * onDismiss can tell whether the global value has changed since.
     */
    private int id = 0, stimmt;
    private String benutzername;
    private double sun, moon, ac, venus, mars;
    private TextToSpeech tts = null;
    private String text1 = "", text2 = "", text3 = "";
    private boolean playing1 = false, playing2 = false, playing3 = false;
    private HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Guards onResume so the child fragment is added only once; later resumes, such as returning
     * from another app, leave it in place.
     */
    private boolean fragmentAdded = false;
    private String geschlecht, benutzername2;
    private AppCompatImageButton button1;
    private AppCompatImageButton button2;
    private AppCompatImageButton button3;

    /**
     * Kept public and empty because the framework recreates fragments through it; values reach the
     * dialog only through the arguments set by newInstance.
     */
    public PersoenlichkeitsHoroskop() {

    }

    /**
     * Puts every value into the argument bundle so the fragment can be recreated and onCreate can
     * read them back. The keys must match those read in onCreate: for example, stimmt goes under
     * horoskopStimmt and benutzername2 under benutzername.
     */
    public static PersoenlichkeitsHoroskop newInstance(int id, int stimmt, String benutzername, double sun, double moon, double ac, double venus, double mars, String geschlecht, String benutzername2) {

        PersoenlichkeitsHoroskop f = new PersoenlichkeitsHoroskop();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("horoskopStimmt", stimmt);
        args.putString("username", benutzername);
        args.putDouble("sun", sun);
        args.putDouble("moon", moon);
        args.putDouble("ac", ac);
        args.putDouble("venus", venus);
        args.putDouble("mars", mars);
        args.putString("geschlecht", geschlecht);
        args.putString("benutzername", benutzername2);
        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.id = getArguments().getInt("id");
        this.stimmt = getArguments().getInt("horoskopStimmt");
        this.benutzername = getArguments().getString("username");
        this.sun = getArguments().getDouble("sun");
        this.moon = getArguments().getDouble("moon");
        this.ac = getArguments().getDouble("ac");
        this.venus = getArguments().getDouble("venus");
        this.mars = getArguments().getDouble("mars");

        this.geschlecht = getArguments().getString("geschlecht");
        this.benutzername2 = getArguments().getString("benutzername");

        // Engine creation is asynchronous. The language and the progress listener are set only
        // later, inside onInit, and only when it reports success.
        tts = new TextToSpeech(AstroloverApp.activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
                if (status == TextToSpeech.SUCCESS) {

                    // Set preferred language to German.
                    // Note that a language may not be available, and the result will indicate this.
                    int result = tts.setLanguage(Locale.GERMAN);

                    // A missing or unsupported German voice is only logged; the engine stays in
                    // use with whatever language it has.
                    if (result == TextToSpeech.LANG_MISSING_DATA ||
                            result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        // Language data is missing or the language is not supported.
                        Log.e("error", "This Language is not supported");
                    }

                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {

                        }

                        // The utteranceId is not checked, so any finished utterance resets all
                        // three buttons to the play icon and clears all three playing flags.
                        @Override
                        public void onDone(String utteranceId) {
                            button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                            playing1 = false;
                            button2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                            playing2 = false;
                            button3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                            playing3 = false;
                        }

                        @Override
                        public void onError(String utteranceId) {

                        }
                    });
                }
                else {
                    Log.e("error", "Initilization Failed!");
                }

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_horoskop_dialog, container, false);

        // Must run before the dialog's content is set, which happens after onCreateView returns;
        // requesting a window feature later throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        TextView txt = (TextView) rootView.findViewById(R.id.banner);
        txt.setText("Persönlichkeitshoroskop");

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Width is the full screen and height is 60 pixels less. For example, a 1080 x 1920 screen
        // gives a 1080 x 1860 window, with the doubles cut to int.
        getDialog().getWindow().setLayout(new Double(AstroloverApp.getScreenWidth()).intValue(), new Double(AstroloverApp.getScreenHeight()).intValue() - 60);

        if(fragmentAdded == false) {
            fragmentAdded = true;
            PersoenlichkeitsHoroskopFragment fragment = PersoenlichkeitsHoroskopFragment.newInstance(this.id, this.stimmt, this.benutzername, this.sun, this.moon, this.ac, this.venus, this.mars, this.geschlecht, this.benutzername2);
            final FragmentManager fragmentManager = getChildFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Uses the child fragment manager, so the horoskop fragment lives in this dialog's
            // fragment_horoskop container and goes away with the dialog.
            fragmentTransaction.replace(R.id.fragment_horoskop, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The dialog fragment is removed however the dialog was closed.
        super.onDismiss(dialog);
        // Silences any speech still running when the dialog closes; the engine itself is released
        // later in onDestroy.
        tts.stop();

        // userId must parse as a decimal integer, or parseInt throws. Example: id 42, userId "42",
        // stimmt 70 and a global percent of 85 posts percent 85; if the global percent is still
        // 70, nothing is sent.
        if(this.id == Integer.parseInt(AstroloverApp.userId) && this.stimmt != AstroloverApp.myHoroskopPercent) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", new Integer(this.id).toString());
            map.put("percent", new Integer(AstroloverApp.myHoroskopPercent).toString());
            // The callback reads stimmt through the enclosing dialog, so a failed save sets the
            // global percent back to the value the dialog opened with.
            new HttpPostAsyncTask(map, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // Restore the previous value if the server did not confirm the save
                    if(output.equals("1") == false) {
                        AstroloverApp.myHoroskopPercent = stimmt;
                    }
                }
            }).execute(AstroloverApp.baseUrl + "/saveHoroskopPercent.php");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine keeps its service connection until it is shut down.
        tts.shutdown();
    }
}
