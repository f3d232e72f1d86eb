/*
 * Shows a horoscope dialog with a title banner and a close button, and owns a German
 * text-to-speech engine for the fragment's lifetime. The engine is created in onCreate and set up
 * asynchronously; only after successful setup is a listener attached that resets the first play
 * button when an utterance finishes. On dismissal speech is stopped, and if id equals the app's
 * user id and stimmt differs from AstroloverApp.myHoroskopPercent, the current percent is posted
 * to the server, with myHoroskopPercent set back to stimmt if the reply is not "1". onDestroy
 * shuts the engine down.
 */
package de.velnonia.astrolover.Search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.DialogFragment;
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

public class SternzeichenHoroskop extends DialogFragment {

    private double sun = 0;
    private String benutzername;
    private String benutzername2;
    private int id = 0;
    private int stimmt;
    private AppCompatImageButton button1;
    private AppCompatImageButton button2;
    private AppCompatImageButton button3;
    /**
     * Created in onCreate and shut down in onDestroy, so it is non-null for every callback between
     * them.
     */
    private TextToSpeech tts = null;
    private String text1 = "";
    private String text2 = "";
    private String text3 = "";
    /**
     * Cleared, along with button1's icon, by the utterance listener whenever any utterance
     * completes.
     */
    private boolean playing1 = false;
    private boolean playing2 = false;
    private boolean playing3 = false;
    private HashMap<String, String> map = new HashMap<String, String>();
    private boolean fragmentAdded = false;

    /**
     * Only sun and the name travel through the arguments; the name is read back into
     * benutzername2.
     */
    public static SternzeichenHoroskop newInstance(double sun, String benutzername) {
        SternzeichenHoroskop f = new SternzeichenHoroskop();

        Bundle args = new Bundle();
        args.putDouble("sun", sun);
        args.putString("benutzername", benutzername);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sun = getArguments().getDouble("sun");
        benutzername2 = getArguments().getString("benutzername");
        // The constructor returns at once; onInit is called later with the setup status, so the
        // engine must not be assumed ready right after this line.
        tts = new TextToSpeech(AstroloverApp.activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // An unsupported or missing German voice is only logged; the engine stays
                    // usable with its current language.
                    int result = tts.setLanguage(Locale.GERMAN);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                    }
                    // The progress listener is attached only when setup succeeded, so a failed
                    // engine never changes button1.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            button1.setImageDrawable(getActivity().getResources().
                                    getDrawable(R.drawable.ic_play));
                            playing1 = false;
                        }

                        @Override
                        public void onError(String utteranceId) {
                        }
                    });
                } else {
                    Log.e("error", "Initilization Failed!");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_horoskop_dialog, container, false);
        // Must run before the dialog gets its content view, which DialogFragment sets after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ((TextView) view.findViewById(R.id.banner)).setText("Persönlichkeitshoroskop");

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume: full screen width and screen height minus 60, in pixels.
        getDialog().getWindow().setLayout(
                new Double(AstroloverApp.getScreenWidth()).intValue(),
                new Double(AstroloverApp.getScreenHeight()).intValue()-60);
    }



    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dialog fragment is removed however the dialog was closed.
        super.onDismiss(dialog);
        // Stops any utterance still being spoken so speech does not continue after the dialog
        // closes.
        tts.stop();
        // AstroloverApp.userId is a String, so it is parsed for the comparison; the request is
        // sent only when the ids match and the percent has changed from stimmt.
        if(id == Integer.parseInt(AstroloverApp.userId) &&
                stimmt != AstroloverApp.myHoroskopPercent) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("userId", new Integer(id).toString());
            parameters.put("percent", new Integer(AstroloverApp.myHoroskopPercent).toString());
            // The server reply arrives later in processFinish; any reply other than "1" counts as
            // a failed save.
            HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask(parameters, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // saving failed: revert to the previous value
                    if(!output.equals("1")) {
                        AstroloverApp.myHoroskopPercent = stimmt;
                    }
                }
            });
            // The single URL in the array is the endpoint the parameters are posted to.
            httpPostAsyncTask.execute(
                    new String[]{AstroloverApp.baseUrl + "/saveHoroskopPercent.php"});
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine keeps its service connection until it is shut down.
        tts.shutdown();
    }
}
