/*
 * Shows a pairing result in a dialog without a title. The key passed as the first argument picks
 * two headings for the banner and a text from AstroloverApp.sunSunParship, and a play/stop button
 * reads that text aloud in German through a TextToSpeech engine. onCreate starts the engine and
 * onCreateView builds the views and fills text1. The click handler, the engine's completion
 * callback and onStop share the playing1 flag and button1's icon. A QR code built from the current
 * username sits under the text, and onDestroy releases the engine.
 */
package de.velnonia.astrolover.Party;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
 * Use the {@link ResultDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ResultDialog extends DialogFragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Pairing key from the arguments; onCreateView splits it into two codes (first three
     * characters, and everything from index 4 on) and also looks it up whole in sunSunParship.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Created in onCreate, stopped by the play and close clicks and in onStop, and released in
     * onDestroy.
     */
    private TextToSpeech tts = null;
    private AppCompatImageButton button1;
    /**
     * Text handed to the engine; it stays empty until onCreateView copies the looked-up text here.
     */
    private String text1 = "";
    /**
     * True from a click that starts speech until the stop click, the end of the utterance or
     * onStop; it picks the click branch and matches the stop icon being shown.
     */
    private boolean playing1 = false;
    /**
     * Parameters for speak; only the utterance id is put in, and the engine needs that id to
     * report progress to the listener.
     */
    private HashMap<String, String> map = new HashMap<>();

    /**
     * The framework recreates fragments through this no-argument constructor, so input travels in
     * the arguments Bundle rather than in constructor parameters.
     */
    public ResultDialog() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ResultDialog.
     */
    public static ResultDialog newInstance(String param1, String param2) {
        // Arguments set before the fragment is attached survive its recreation, unlike plain
        // fields.
        ResultDialog fragment = new ResultDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays null, and onCreateView needs it to build the banner.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Binding to the speech service is asynchronous, so choosing the language and installing
        // the listener wait for onInit; the app's stored activity, not this fragment, serves as
        // context.
        tts = new TextToSpeech(AstroloverApp.activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i == TextToSpeech.SUCCESS) {
                    // setLanguage returns a status code; a missing or unsupported German voice is
                    // only logged, and the listener below is installed anyway.
                    int result = tts.setLanguage(Locale.GERMAN);

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                    }
                    // Installed only after a successful init; otherwise the icon goes back to play
                    // only through the stop click or onStop.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {

                        }

                        @Override
                        public void onDone(String s) {
                            // Restores the play icon once an utterance completes. button1 is
                            // assigned in onCreateView, and an utterance only exists after a click
                            // on that button.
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
        // A window feature has to be requested before the dialog's content is set, which has not
        // happened yet while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Shows the header row, whose close button dismisses the dialog.
        view.findViewById(R.id.header).setVisibility(View.VISIBLE);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView)view.findViewById(R.id.bannerHead)).setText("Party Kurzhoroskop");
        // Assigned here, before any click, utterance or onStop can touch it.
        button1 = (AppCompatImageButton)view.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping resets the icon and flag right away instead of waiting for the progress
                // listener.
                if(playing1) {
                    tts.stop();
                    button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                    playing1 = false;
                } else {
                    // QUEUE_FLUSH drops anything still queued, so each play click starts text1
                    // from the beginning; every utterance reuses the id "1".
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");
                    tts.speak(text1, TextToSpeech.QUEUE_FLUSH, map);
                    button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_stop));
                    playing1 = true;
                }
            }
        });
        // Maps the key's first three characters to one of the twelve entries of
        // AstroloverApp.headings; a code that matches no case leaves sun1 empty, and the banner
        // then begins with " und ".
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
        // The second code is everything from index 4 on: the character at index 3 is skipped, and
        // a tail longer than three characters matches no case.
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
        // Lowercases the first letter of the second heading, which follows " und " mid-phrase.
        // Example: "loe", one more character, then "fis" gives headings[4] + " und " +
        // headings[11] with a lowercase first letter, then " als Paar". sun2 must not be empty at
        // this point, so the tail has to match one of the codes.
        sun2 = sun2.substring(0,1).toLowerCase() + sun2.substring(1);
        sun1 = sun1 + sun2;
        String banner = sun1 + " als Paar";
        ((TextView) view.findViewById(R.id.peter)).setText(Html.fromHtml("von <a href='#'>Anna Beispiel</a>"));
        // Opens the author's page in whatever app handles ACTION_VIEW for it.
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
        // Same lookup as the line above; a key missing from the map gives null both on screen and
        // for speech.
        text1 = AstroloverApp.sunSunParship.get(mParam1);

        // The two-argument fromHtml exists from API 24 on, and older devices use the one-argument
        // form; either way the connect string is first formatted with the username.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            ((TextView) view.findViewById(R.id.content2)).setText(Html.fromHtml(String.format(getString(R.string.connect),AstroloverApp.myUsername), Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) view.findViewById(R.id.content2)).setText(Html.fromHtml(String.format(getString(R.string.connect),AstroloverApp.myUsername)));
        }

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts speech before the dialog is dismissed.
                tts.stop();
                dismiss();
            }
        });

        // QR Code stuff
        QRGEncoder qrgEncoder = new QRGEncoder("market://details?id=de.velnonia.astrolover&referrer=" + Uri.encode(AstroloverApp.myUsername), null, QRGContents.Type.TEXT, 300);
        // Encodes a store link whose referrer is the URI-encoded username as a 300-pixel QR
        // bitmap; on a WriterException the image view keeps whatever the layout gives it.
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
        // Halts speech whenever the dialog leaves the screen; the button shows play again.
        tts.stop();
        // Relies on onCreateView having run, since button1 is assigned only there.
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
