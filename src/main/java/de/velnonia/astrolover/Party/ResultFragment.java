/*
 * Shows a pairing result inside the activity's own fragment container rather than as a dialog. The
 * first argument is a key that yields a banner made from two headings and a text from
 * AstroloverApp.sunSunParship, which a play/stop button reads aloud in German via TextToSpeech.
 * The engine is set up in onCreate and the views and text1 in onCreateView, and the click handler,
 * the completion callback and onStop all update button1's icon and playing1. A QR code derived
 * from the username is shown, the finish button clears the whole back stack, and onDestroy shuts
 * the engine down.
 */
package de.velnonia.astrolover.Party;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import com.google.zxing.WriterException;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ResultFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Key holding two codes, read as characters 0 to 2 and from index 4 onward, and also used
     * whole as the lookup key for the text.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Lives from onCreate to onDestroy; only onInit configures it.
     */
    private TextToSpeech tts = null;
    private AppCompatImageButton button1;
    /**
     * Spoken text; empty until onCreateView fills it.
     */
    private String text1 = "";
    /**
     * Whether speech is running; the click toggles on it, and the completion callback and onStop
     * clear it.
     */
    private boolean playing1 = false;

    /**
     * Carries only the utterance id, without which the engine sends no progress callbacks.
     */
    private HashMap<String, String> map = new HashMap<>();

    /**
     * Needed so the framework can recreate the fragment; the values come back from the arguments.
     */
    public ResultFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ResultFragment.
     */
    public static ResultFragment newInstance(String param1, String param2) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mParam1 is null, and onCreateView cannot build the banner.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // onInit runs later, once the speech service is bound; the context is the app's stored
        // activity.
        tts = new TextToSpeech(AstroloverApp.activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i == TextToSpeech.SUCCESS) {
                    // A missing or unsupported German voice gives only a log entry; setup carries
                    // on.
                    int result = tts.setLanguage(Locale.GERMAN);

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                    }
                    // Set only when init succeeds; if it fails, the stop click and onStop are what
                    // reset the icon.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {

                        }

                        @Override
                        public void onDone(String s) {
                            // Completion of the utterance puts the button back to play. button1 is
                            // already set, because only its click starts an utterance.
                            // The engine calls this on its own thread: the views change on the UI
                            // thread, and not at all once the fragment has left its activity.
                            AstroloverApp.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) return;
                                    button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                                    playing1 = false;
                                }
                            });
                        }

                        @Override
                        public void onError(String s) {

                        }

                    });
                } else {
                    Log.e("error", "Initilization Failed!");
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        // Assigned before anything that uses it can run.
        button1 = (AppCompatImageButton)view.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop resets the icon at once; play flushes the queue, so speech restarts from
                // the start of text1 under utterance id "1".
                if(playing1) {
                    tts.stop();
                    button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                    playing1 = false;
                } else {
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");
                    tts.speak(text1, TextToSpeech.QUEUE_FLUSH, map);
                    button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_stop));
                    playing1 = true;
                }
            }
        });
        // The first three characters of the key select an index into AstroloverApp.headings; an
        // unknown code contributes nothing to sun1.
        String sun1 = "";
        switch (mParam1.substring(0,3)) {
            case "wid" :
                sun1 = sun1 + AstroloverApp.headings[0];
                break;
            case "sti" :
                sun1 = sun1 + AstroloverApp.headings[1];
                break;
            case "zwi" :
                sun1 = sun1 + AstroloverApp.headings[2];
                break;
            case "kre" :
                sun1 = sun1 + AstroloverApp.headings[3];
                break;
            case "loe" :
                sun1 = sun1 + AstroloverApp.headings[4];
                break;
            case "jun" :
                sun1 = sun1 + AstroloverApp.headings[5];
                break;
            case "waa" :
                sun1 = sun1 + AstroloverApp.headings[6];
                break;
            case "sko" :
                sun1 = sun1 + AstroloverApp.headings[7];
                break;
            case "sch" :
                sun1 = sun1 + AstroloverApp.headings[8];
                break;
            case "ste" :
                sun1 = sun1 + AstroloverApp.headings[9];
                break;
            case "was" :
                sun1 = sun1 + AstroloverApp.headings[10];
                break;
            case "fis" :
                sun1 = sun1 + AstroloverApp.headings[11];
                break;
        }
        sun1 = sun1 + " und ";
        String sun2 = "";
        // Compared from index 4 onward, so the character at index 3 plays no part.
        switch (mParam1.substring(4)) {
            case "wid" :
                sun2 = sun2 + AstroloverApp.headings[0];
                break;
            case "sti" :
                sun2 = sun2 + AstroloverApp.headings[1];
                break;
            case "zwi" :
                sun2 = sun2 + AstroloverApp.headings[2];
                break;
            case "kre" :
                sun2 = sun2 + AstroloverApp.headings[3];
                break;
            case "loe" :
                sun2 = sun2 + AstroloverApp.headings[4];
                break;
            case "jun" :
                sun2 = sun2 + AstroloverApp.headings[5];
                break;
            case "waa" :
                sun2 = sun2 + AstroloverApp.headings[6];
                break;
            case "sko" :
                sun2 = sun2 + AstroloverApp.headings[7];
                break;
            case "sch" :
                sun2 = sun2 + AstroloverApp.headings[8];
                break;
            case "ste" :
                sun2 = sun2 + AstroloverApp.headings[9];
                break;
            case "was" :
                sun2 = sun2 + AstroloverApp.headings[10];
                break;
            case "fis" :
                sun2 = sun2 + AstroloverApp.headings[11];
                break;
        }
        // The second heading gets a lowercase first letter. Example: "sko", any single character,
        // then "was" gives headings[7] + " und " + headings[10] lowercased at its start, then "
        // als Paar". An unmatched tail leaves sun2 empty, and substring(0,1) needs at least one
        // character.
        sun2 = sun2.substring(0,1).toLowerCase() + sun2.substring(1);
        sun1 = sun1 + sun2;
        String banner = sun1 + " als Paar";
        ((TextView) view.findViewById(R.id.peter)).setText(Html.fromHtml("von <a href='#'>Anna Beispiel</a>"));
        // Sends a VIEW intent for the author link.
        view.findViewById(R.id.peter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.horoskop-autor.example/"));
                startActivity(i);
            }
        });
        ((TextView) view.findViewById(R.id.banner)).setText(banner);
        ((TextView) view.findViewById(R.id.content1)).setText(AstroloverApp.sunSunParship.get(mParam1));
        // A key absent from the map yields null here and in content1.
        text1 = AstroloverApp.sunSunParship.get(mParam1);

        // The flag overload of fromHtml needs API 24; earlier releases take the single-argument
        // call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            ((TextView) view.findViewById(R.id.content2)).setText(Html.fromHtml(String.format(getString(R.string.connect),AstroloverApp.myUsername), Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) view.findViewById(R.id.content2)).setText(Html.fromHtml(String.format(getString(R.string.connect),AstroloverApp.myUsername)));
        }

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tts.stop();
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry,
                // synchronously, through the app-wide fragment manager.
                AstroloverApp.fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        // QR Code stuff
        QRGEncoder qrgEncoder = new QRGEncoder("market://details?id=de.velnonia.astrolover&referrer=" + Uri.encode(AstroloverApp.myUsername), null, QRGContents.Type.TEXT, 300);
        // Renders the store link with the encoded username as its referrer into a 300-pixel QR
        // image; an encoding error leaves the image view unchanged.
        try {
            Bitmap bitmap = qrgEncoder.encodeAsBitmap();
            ((ImageView) view.findViewById(R.id.qrCode)).setImageBitmap(bitmap);

        }
        catch (WriterException e) {
        }

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops speech when the fragment is no longer visible; the button shows play again.
        tts.stop();
        // button1 exists here because onCreateView always runs before onStop.
        button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
        playing1 = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine keeps its service connection until it is shut down.
        tts.shutdown();
    }
}
