/*
 * Shows a partner horoscope that compares the signed-in user, whose positions are read from static
 * fields of AstroloverApp, with one partner whose positions arrive as fragment arguments. There
 * are three sections: sun signs, moon signs, and a Venus/Mars pairing. onCreate reads the
 * arguments and starts a German text-to-speech engine. onCreateView builds the headings, looks up
 * the section texts in AstroloverApp maps by sign keys, rates each pair with red or grey hearts,
 * and blurs content when the user lacks full access. Three play/stop buttons share the engine with
 * the playing flags; onDone, stop(), onPause and onDestroy keep icons and engine in step. A
 * further button finds the partner by id in four static lists and opens their HarmonieTabelle
 * dialog.
 */
package de.velnonia.astrolover.Search;

import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Child fragment meant to sit inside a DialogFragment, since the invite-friends listeners cast
 * getParentFragment() to DialogFragment and dismiss it.
 */
public class PartnerHoroskopFragment extends Fragment {

    /**
     * Partner positions read from the arguments, split by the code into twelve 30-wide bands. A
     * moon of 0 is treated as unknown: the moon section is built only when it is above 0, and the
     * moon jump button is hidden when it equals 0.
     */
    private double mars;
    private double venus;
    private double sun;
    private double moon;
    /**
     * Partner's display name, used in the section headings.
     */
    private String benutzername;
    /**
     * Match percentage from the arguments; it is rounded to a whole number for the info line.
     */
    private double starmatch;
    /**
     * Partner's userId, compared against userId in the static result lists to open the matching
     * HarmonieTabelle.
     */
    private int id = 0;
    /**
     * Partner's gender code; "m" selects the partner's Mars for the third section, and any other
     * value selects Venus.
     */
    private String geschlecht;
    /**
     * Created in onCreate and shut down in onDestroy. The click handlers, stop() and onDone all
     * use this single instance.
     */
    private TextToSpeech tts = null;
    /**
     * Texts spoken by button1, button2 and button3. They stay empty when their section is not
     * filled, so pressing that button speaks an empty string.
     */
    private String text1 = "";
    private String text2 = "";
    private String text3 = "";
    /**
     * Each flag is true while its button shows the stop icon. The click handlers set at most one
     * to true, and onDone and stop() clear all three.
     */
    private boolean playing1 = false;
    private boolean playing2 = false;
    private boolean playing3 = false;
    /**
     * Parameter map reused for every speak call; only the utterance ID key is written, and each
     * button overwrites it with its own id.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Assigned in onCreateView; stop() and onDone dereference them, so they must only run after
     * the view exists.
     */
    private AppCompatImageButton button1;
    private AppCompatImageButton button2;
    private AppCompatImageButton button3;
    /**
     * Sun-sign band numbers 1 to 12 for the user and the partner, compared for the first pair of
     * hearts. The start values 0 and 1 differ, so they remain unequal if the band code never
     * assigns them.
     */
    private int mySignInt = 0;
    private int otherSignInt = 1;

    /**
     * Moon band numbers 1 to 12. They keep their start values 0 and 1 when the matching moon is 0,
     * because the moon band code is skipped then.
     */
    private int myMoonInt = 0;
    private int otherMoonInt = 1;
    /**
     * Band numbers for the Venus/Mars section, computed as degrees / 30 + 1, so 95 gives 3 + 1 =
     * 4.
     */
    private int mySexInt = 0;
    private int otherSexInt = 1;


    /**
     * Stores every value in the argument Bundle rather than in fields, so the framework can
     * restore them in onCreate if it recreates the fragment. Build instances only through this
     * method, because onCreate reads getArguments() without a null check.
     */
    public static PartnerHoroskopFragment newInstance(int pID, double pSun, double pMoon, double pVenus,
                                                      double pMars, String pGeschlecht, String pBenutzername, double pStarmatch) {
        PartnerHoroskopFragment myFragment = new PartnerHoroskopFragment();

        Bundle args = new Bundle();
        args.putInt("id", pID);
        args.putDouble("sun", pSun);
        args.putDouble("moon", pMoon);
        args.putDouble("venus", pVenus);
        args.putDouble("mars", pMars);
        args.putString("geschlecht", pGeschlecht);
        args.putString("benutzername", pBenutzername);
        args.putDouble("starmatch", pStarmatch);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Copies the arguments into fields before onCreateView runs, then starts the speech engine.
     * The engine initialises asynchronously, so the listener is attached only inside onInit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        id = getArguments().getInt("id");
        sun = getArguments().getDouble("sun");
        moon = getArguments().getDouble("moon");
        venus = getArguments().getDouble("venus");
        mars = getArguments().getDouble("mars");
        geschlecht = getArguments().getString("geschlecht");
        benutzername = getArguments().getString("benutzername");
        starmatch = getArguments().getDouble("starmatch");

        // Uses the app's static activity as the Context, not this fragment's activity.
        tts = new TextToSpeech(AstroloverApp.activity, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Selects German; if the voice data is missing or the language is unsupported,
                    // the code only logs it and continues with the engine as is.
                    int result = tts.setLanguage(Locale.GERMAN);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                    }

                    // The utterance ids "1", "2" and "3" set by the buttons are not examined; any
                    // finished utterance resets all three buttons to play.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                        @Override
                        public void onDone(String utteranceId) {
                            // The engine calls this on its own thread: the views change on the UI
                            // thread, and not at all once the fragment has left its activity.
                            AstroloverApp.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) return;
                                    button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                                    playing1 = false;

                                    button2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                                    playing2 = false;

                                    button3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                                    playing3 = false;
                                }
                            });
                        }

                        // Starting and error callbacks change nothing; only onDone resets icons
                        // and flags.
                        @Override
                        public void onStart(String utteranceId) {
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

    /**
     * Builds every section in one pass, in a fixed order: credit link, match line, speech buttons,
     * sun and moon headings and texts, Venus/Mars text, heart ratings, jump links, invite
     * listeners, and the aspects button. The heart ratings come after the try block because they
     * read the band numbers it assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.fragment_horoskop, container, false);

        // The credit line is HTML with a dummy anchor; the click listener on the whole view opens
        // the external page in a browser through ACTION_VIEW.
        TextView bindungA = (TextView) rootView
                .findViewById(R.id.peter);
        bindungA.setText(Html.fromHtml("von <a href='#'>Hans Beispiel</a>"));
        rootView.findViewById(R.id.peter).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.horoscope-author.example/"));
                startActivity(intent);
            }
        });

        TextView aspektH = (TextView) rootView
                .findViewById(R.id.horoskopInfo);
        // Rounds the match value and appends a percent sign before it is placed into the
        // dreiAspekte format string. For example, 72.6 becomes 73 and then "73%".
        aspektH.setText(String.format(AstroloverApp.activity.getResources()
                .getString(R.string.dreiAspekte), Long.valueOf(Math.round(new Double(starmatch))).toString() + "%"));


        // Toggle: a press while playing stops the engine and restores the play icon. Otherwise it
        // speaks text1, shows stop on this button, and resets the other two buttons and flags.
        button1 = (AppCompatImageButton) rootView.findViewById(R.id.button1);
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing1) {
                    tts.stop();
                    button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                    playing1 = false;
                } else {
                    // The utterance ID must be set in the map, because the engine reports
                    // progress, including onDone, only for utterances that carry an id.
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");
                    // QUEUE_FLUSH drops whatever another button was reading, which is why the
                    // other two buttons are switched back to play here.
                    tts.speak(text1, TextToSpeech.QUEUE_FLUSH, map);
                    button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_stop));
                    button2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                    button3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                    playing1 = true;
                    playing2 = false;
                    playing3 = false;
                }
            }
        });


        // Same toggle as button1, for text2 and utterance "2".
        button2 = (AppCompatImageButton) rootView.findViewById(R.id.button2);
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing2) {
                    tts.stop();
                    button2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                    playing2 = false;
                } else {
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "2");
                    tts.speak(text2, TextToSpeech.QUEUE_FLUSH, map);
                    button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                    button2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_stop));
                    button3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                    playing1 = false;
                    playing2 = true;
                    playing3 = false;
                }
            }
        });

        // Same toggle as button1, for text3 and utterance "3".
        button3 = (AppCompatImageButton) rootView.findViewById(R.id.button3);
        button3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing3) {
                    tts.stop();
                    button3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                    playing3 = false;
                } else {
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "3");
                    tts.speak(text3, TextToSpeech.QUEUE_FLUSH, map);
                    button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                    button2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                    button3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_stop));
                    playing1 = false;
                    playing2 = false;
                    playing3 = true;
                }
            }
        });

        // Covers the sun and moon sections. If anything inside throws, for example a missing
        // heading entry, the rest is skipped and only logged. The band numbers then keep the
        // values reached so far, and the code after the catch still runs.
        try {

            // This local text2 shadows the field: it collects the top heading, while the spoken
            // moon text goes to this.text2 further down.
            String text2 = "Der ";
            // Bands are 30 wide from 0: a value of 95 meets only the 90 to 120 test, so it appends
            // headings[3] and sets 4. Values below 0 fall into the first band, and values of 330
            // or more fall into the last.
            if (AstroloverApp.mySonne < 30) {
                text2 = text2 + AstroloverApp.headings[0];
                mySignInt = 1;
            }
            if (AstroloverApp.mySonne >= 30 && AstroloverApp.mySonne < 60) {
                text2 = text2 + AstroloverApp.headings[1];
                mySignInt = 2;
            }
            if (AstroloverApp.mySonne >= 60 && AstroloverApp.mySonne < 90) {
                text2 = text2 + AstroloverApp.headings[2];
                mySignInt = 3;
            }
            if (AstroloverApp.mySonne >= 90 && AstroloverApp.mySonne < 120) {
                text2 = text2 + AstroloverApp.headings[3];
                mySignInt = 4;
            }
            if (AstroloverApp.mySonne >= 120 && AstroloverApp.mySonne < 150) {
                text2 = text2 + AstroloverApp.headings[4];
                mySignInt = 5;
            }
            if (AstroloverApp.mySonne >= 150 && AstroloverApp.mySonne < 180) {
                text2 = text2 + AstroloverApp.headings[5];
                mySignInt = 6;
            }
            if (AstroloverApp.mySonne >= 180 && AstroloverApp.mySonne < 210) {
                text2 = text2 + AstroloverApp.headings[6];
                mySignInt = 7;
            }
            if (AstroloverApp.mySonne >= 210 && AstroloverApp.mySonne < 240) {
                text2 = text2 + AstroloverApp.headings[7];
                mySignInt = 8;
            }
            if (AstroloverApp.mySonne >= 240 && AstroloverApp.mySonne < 270) {
                text2 = text2 + AstroloverApp.headings[8];
                mySignInt = 9;
            }
            if (AstroloverApp.mySonne >= 270 && AstroloverApp.mySonne < 300) {
                text2 = text2 + AstroloverApp.headings[9];
                mySignInt = 10;
            }
            if (AstroloverApp.mySonne >= 300 && AstroloverApp.mySonne < 330) {
                text2 = text2 + AstroloverApp.headings[10];
                mySignInt = 11;
            }
            if (AstroloverApp.mySonne >= 330) {
                text2 = text2 + AstroloverApp.headings[11];
                mySignInt = 12;
            }

            // Marks the user's part of the heading before the optional moon clause and the
            // partner's part.
            text2 = text2 + " (Du)";

            // A user moon of 0 counts as unknown, so the "mit der Seele eines" clause and
            // myMoonInt are skipped and myMoonInt keeps 0.
            if (AstroloverApp.myMond > 0) {
                text2 = text2 + " mit der Seele eines ";
                if (AstroloverApp.myMond < 30) {
                    text2 = text2 + AstroloverApp.headingsMoon[0];
                    myMoonInt = 1;
                }
                if (AstroloverApp.myMond >= 30 && AstroloverApp.myMond < 60) {
                    text2 = text2 + AstroloverApp.headingsMoon[1];
                    myMoonInt = 2;
                }
                if (AstroloverApp.myMond >= 60 && AstroloverApp.myMond < 90) {
                    text2 = text2 + AstroloverApp.headingsMoon[2];
                    myMoonInt = 3;
                }
                if (AstroloverApp.myMond >= 90 && AstroloverApp.myMond < 120) {
                    text2 = text2 + AstroloverApp.headingsMoon[3];
                    myMoonInt = 4;
                }
                if (AstroloverApp.myMond >= 120 && AstroloverApp.myMond < 150) {
                    text2 = text2 + AstroloverApp.headingsMoon[4];
                    myMoonInt = 5;
                }
                if (AstroloverApp.myMond >= 150 && AstroloverApp.myMond < 180) {
                    text2 = text2 + AstroloverApp.headingsMoon[5];
                    myMoonInt = 6;
                }
                if (AstroloverApp.myMond >= 180 && AstroloverApp.myMond < 210) {
                    text2 = text2 + AstroloverApp.headingsMoon[6];
                    myMoonInt = 7;
                }
                if (AstroloverApp.myMond >= 210 && AstroloverApp.myMond < 240) {
                    text2 = text2 + AstroloverApp.headingsMoon[7];
                    myMoonInt = 8;
                }
                if (AstroloverApp.myMond >= 240 && AstroloverApp.myMond < 270) {
                    text2 = text2 + AstroloverApp.headingsMoon[8];
                    myMoonInt = 9;
                }
                if (AstroloverApp.myMond >= 270 && AstroloverApp.myMond < 300) {
                    text2 = text2 + AstroloverApp.headingsMoon[9];
                    myMoonInt = 10;
                }
                if (AstroloverApp.myMond >= 300 && AstroloverApp.myMond < 330) {
                    text2 = text2 + AstroloverApp.headingsMoon[10];
                    myMoonInt = 11;
                }
                if (AstroloverApp.myMond >= 330) {
                    text2 = text2 + AstroloverApp.headingsMoon[11];
                    myMoonInt = 12;
                }
            }

            // The partner's sun clause follows. The partner's moon clause is appended later, after
            // the sun section text is set.
            text2 = text2 + " und der ";

            // Same banding as for the user's sun, applied to the partner's sun and stored in
            // otherSignInt.
            if (this.sun < 30) {
                text2 = text2 + AstroloverApp.headings[0];
                otherSignInt = 1;
            }
            if (this.sun >= 30 && this.sun < 60) {
                text2 = text2 + AstroloverApp.headings[1];
                otherSignInt = 2;
            }
            if (this.sun >= 60 && this.sun < 90) {
                text2 = text2 + AstroloverApp.headings[2];
                otherSignInt = 3;
            }
            if (this.sun >= 90 && this.sun < 120) {
                text2 = text2 + AstroloverApp.headings[3];
                otherSignInt = 4;
            }
            if (this.sun >= 120 && this.sun < 150) {
                text2 = text2 + AstroloverApp.headings[4];
                otherSignInt = 5;
            }
            if (this.sun >= 150 && this.sun < 180) {
                text2 = text2 + AstroloverApp.headings[5];
                otherSignInt = 6;
            }
            if (this.sun >= 180 && this.sun < 210) {
                text2 = text2 + AstroloverApp.headings[6];
                otherSignInt = 7;
            }
            if (this.sun >= 210 && this.sun < 240) {
                text2 = text2 + AstroloverApp.headings[7];
                otherSignInt = 8;
            }
            if (this.sun >= 240 && this.sun < 270) {
                text2 = text2 + AstroloverApp.headings[8];
                otherSignInt = 9;
            }
            if (this.sun >= 270 && this.sun < 300) {
                text2 = text2 + AstroloverApp.headings[9];
                otherSignInt = 10;
            }
            if (this.sun >= 300 && this.sun < 330) {
                text2 = text2 + AstroloverApp.headings[10];
                otherSignInt = 11;
            }
            if (this.sun >= 330) {
                text2 = text2 + AstroloverApp.headings[11];
                otherSignInt = 12;
            }

            TextView head1 = (TextView) rootView.findViewById(R.id.head1);
            // getSign gives the display name of the sign for a position, so this heading names
            // both signs rather than band numbers.
            head1.setText("Beziehung\nDein Sternzeichen ist " + AstroloverApp.getSign(AstroloverApp.mySonne) + ", das von " + this.benutzername + " ist " + AstroloverApp.getSign(this.sun));

            // Key is the user's short sign, a hyphen, then the partner's short sign. The order
            // matters, because the map is looked up for this direction only.
            String key = AstroloverApp.getSignShort(AstroloverApp.mySonne) + "-" + AstroloverApp.getSignShort(this.sun);
            TextView head2 = (TextView) rootView.findViewById(R.id.content1);
            head2.setText(AstroloverApp.sunSunParship.get(key));
            // The same looked-up text is shown and spoken by button1.
            this.text1 = AstroloverApp.sunSunParship.get(key);

            // The partner's moon clause and band are set whenever the partner's moon is above 0.
            // The moon section itself also needs the user's moon above 0.
            if (this.moon > 0) {
                text2 = text2 + " mit der Seele eines ";
                if (this.moon < 30) {
                    text2 = text2 + AstroloverApp.headingsMoon[0];
                    otherMoonInt = 1;
                }
                if (this.moon >= 30 && this.moon < 60) {
                    text2 = text2 + AstroloverApp.headingsMoon[1];
                    otherMoonInt = 2;
                }
                if (this.moon >= 60 && this.moon < 90) {
                    text2 = text2 + AstroloverApp.headingsMoon[2];
                    otherMoonInt = 3;
                }
                if (this.moon >= 90 && this.moon < 120) {
                    text2 = text2 + AstroloverApp.headingsMoon[3];
                    otherMoonInt = 4;
                }
                if (this.moon >= 120 && this.moon < 150) {
                    text2 = text2 + AstroloverApp.headingsMoon[4];
                    otherMoonInt = 5;
                }
                if (this.moon >= 150 && this.moon < 180) {
                    text2 = text2 + AstroloverApp.headingsMoon[5];
                    otherMoonInt = 6;
                }
                if (this.moon >= 180 && this.moon < 210) {
                    text2 = text2 + AstroloverApp.headingsMoon[6];
                    otherMoonInt = 7;
                }
                if (this.moon >= 210 && this.moon < 240) {
                    text2 = text2 + AstroloverApp.headingsMoon[7];
                    otherMoonInt = 8;
                }
                if (this.moon >= 240 && this.moon < 270) {
                    text2 = text2 + AstroloverApp.headingsMoon[8];
                    otherMoonInt = 9;
                }
                if (this.moon >= 270 && this.moon < 300) {
                    text2 = text2 + AstroloverApp.headingsMoon[9];
                    otherMoonInt = 10;
                }
                if (this.moon >= 300 && this.moon < 330) {
                    text2 = text2 + AstroloverApp.headingsMoon[10];
                    otherMoonInt = 11;
                }
                if (this.moon >= 330) {
                    text2 = text2 + AstroloverApp.headingsMoon[11];
                    otherMoonInt = 12;
                }

                // Only with both moons known does the moon heading and text appear; head2layout
                // and content2 are made visible here, so otherwise they keep their state from the
                // layout.
                if (AstroloverApp.myMond > 0) {
                    TextView head2b = (TextView) rootView
                            .findViewById(R.id.head2);
                    head2b.setText("Gefühle:\nDein Mond steht in " + AstroloverApp.getSign(AstroloverApp.myMond) + ", der von " + this.benutzername + " in " + AstroloverApp.getSign(this.moon));

                    key = AstroloverApp.getSignShort(AstroloverApp.myMond) + "-"
                            + AstroloverApp.getSignShort(this.moon);
                    // The key is built in the same user-then-partner order as the sun key, from
                    // the moon positions.
                    String content2 = AstroloverApp.moonMoonParship.get(key);
                    // Without full access only half of the text is shown, the rest is blurred
                    if (AstroloverApp.allTextAccess == 0) {
                        // Applies a blur mask scaled to a third of the text size; blur mask
                        // filters need software layer rendering, hence setLayerType. The invite
                        // button is swapped for its blurred-section counterpart.
                        content2 = content2.substring(0, content2.length() / 2) + "...";

                        ((TextView) rootView.findViewById(R.id.content2blur)).setText(content2.substring(content2.length() / 2));
                        BlurMaskFilter filter = new BlurMaskFilter(((TextView) rootView.findViewById(R.id.content2blur)).getTextSize() / 3, BlurMaskFilter.Blur.NORMAL);
                        ((TextView) rootView.findViewById(R.id.content2blur)).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        ((TextView) rootView.findViewById(R.id.content2blur)).getPaint().setMaskFilter(filter);
                        rootView.findViewById(R.id.content2blur).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.friendsBlur2).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.friends).setVisibility(View.GONE);
                    }
                    TextView head3b = (TextView) rootView.findViewById(R.id.content2);
                    head3b.setText(content2);
                    // Without full access, button2 speaks the shortened text ending in "...", the
                    // same string that is shown.
                    this.text2 = content2;
                    rootView.findViewById(R.id.head2layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.content2).setVisibility(View.VISIBLE);
                }
            }

            // The heading is written only if the whole try block succeeded; otherwise the view
            // keeps its layout text.
            TextView head2a = (TextView) rootView.findViewById(R.id.head);
            head2a.setText(text2);

        } catch (Exception ex) {
            Log.e("PersHoro", "Exception: " + ex);
        }

        // The third heading starts with the user's Venus wording. A male user ("m") replaces it
        // entirely with the Mars wording, and any other value appends the Venus sign.
        String text3 = "Sexualität:\nDeine Venus in ";
        String myVempty = "";
        String myMempty = "";
        // myVempty and myMempty start as the same user sign. The partner's sign is then added
        // after it in one and before it in the other, so both orders can be looked up.
        if (AstroloverApp.myGender.equals("m")) {
            text3 = "Sexualität:\nDein Mars in " + AstroloverApp.getSign(AstroloverApp.myMars);
            myVempty = "" + AstroloverApp.getSign(AstroloverApp.myMars);
            myMempty = "" + AstroloverApp.getSign(AstroloverApp.myMars);
            // The cast truncates toward zero before adding 1: 359 gives 11 + 1 = 12, and 29.9
            // gives 0 + 1 = 1.
            mySexInt = ((int) (AstroloverApp.myMars / 30)) + 1;
        } else {
            text3 += AstroloverApp.getSign(AstroloverApp.myVenus);
            myVempty = "" + AstroloverApp.getSign(AstroloverApp.myVenus);
            myMempty = "" + AstroloverApp.getSign(AstroloverApp.myVenus);
            mySexInt = ((int) (AstroloverApp.myVenus / 30)) + 1;
        }

        // The partner's gender selects the partner's planet separately from the user's, so all
        // four Mars/Venus pairings are possible.
        if (this.geschlecht.equals("m")) {
            text3 += ", der Mars von " + this.benutzername + " in " + AstroloverApp.getSign(this.mars);
            myVempty += " - " + AstroloverApp.getSign(this.mars);
            // For example, with user sign A and partner sign B, myVempty is "A - B" and myMempty
            // is "B - A".
            myMempty = AstroloverApp.getSign(this.mars) + " - " + myMempty;
            otherSexInt = ((int) (this.mars / 30)) + 1;
        } else {
            text3 += ", die Venus von " + this.benutzername + " in " + AstroloverApp.getSign(this.venus);
            myVempty += " - " + AstroloverApp.getSign(this.venus);
            myMempty = AstroloverApp.getSign(this.venus) + " - " + myMempty;
            otherSexInt = ((int) (this.venus / 30)) + 1;
        }

        TextView head3 = (TextView) rootView.findViewById(R.id.head3);
        head3.setText(text3);


        // If neither order is a key, text4 stays empty. If both are, the second lookup overwrites
        // the first, so "B - A" wins.
        String text4 = "";
        if (AstroloverApp.venusMarsSex.containsKey(myVempty)) {
            text4 = AstroloverApp.venusMarsSex.get(myVempty);
        }

        if (AstroloverApp.venusMarsSex.containsKey(myMempty)) {
            text4 = AstroloverApp.venusMarsSex.get(myMempty);
        }

        // Without full access the Venus/Mars text is still set below but blurred. The friends
        // prompt and question mark are shown, and the three hearts of this section are hidden.
        if (AstroloverApp.allTextAccess == 0) {
            BlurMaskFilter filter = new BlurMaskFilter(((TextView) rootView.findViewById(R.id.content3)).getTextSize() / 3, BlurMaskFilter.Blur.NORMAL);
            ((TextView) rootView.findViewById(R.id.content3)).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            ((TextView) rootView.findViewById(R.id.content3)).getPaint().setMaskFilter(filter);
            rootView.findViewById(R.id.contentFriends).setVisibility(View.VISIBLE);
            // Button3 then reads the prompt text from the layout instead of the hidden pairing
            // text.
            this.text3 = ((TextView) rootView.findViewById(R.id.contentFriends)).getText().toString();
            rootView.findViewById(R.id.friendsBlur).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.questionmark).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.heart3_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.heart3_2).setVisibility(View.GONE);
            rootView.findViewById(R.id.heart3_3).setVisibility(View.GONE);
        } else
            this.text3 = text4;

        // Set after the access check, so the blur filter installed above already applies when this
        // text is drawn.
        TextView head4 = (TextView) rootView.findViewById(R.id.content3);
        head4.setText(text4);


        // Same or opposite sign: one red heart; same sign parity: two red hearts; otherwise none
        if (mySignInt == otherSignInt || Math.abs(otherSignInt - mySignInt) % 6 == 0) {
            ((ImageView) rootView.findViewById(R.id.heart2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
            ((ImageView) rootView.findViewById(R.id.heart3)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_grau));
        } else {
            // Signs of the same parity share band parity, for example 3 and 9 (difference 6) were
            // caught above, while 3 and 5 are both odd and get two red hearts. 2 and 5 get none.
            if (mySignInt % 2 == 0 && otherSignInt % 2 == 0) {
                ((ImageView) rootView.findViewById(R.id.heart2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
                ((ImageView) rootView.findViewById(R.id.heart3)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
            } else if (mySignInt % 2 == 1 && otherSignInt % 2 == 1) {
                ((ImageView) rootView.findViewById(R.id.heart2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
                ((ImageView) rootView.findViewById(R.id.heart3)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
            } else {
                ((ImageView) rootView.findViewById(R.id.heart2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_grau));
                ((ImageView) rootView.findViewById(R.id.heart3)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_grau));
            }
        }

        // The three header links scroll the shared ScrollView to the top offset of their section
        // layout.
        rootView.findViewById(R.id.headTop1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ScrollView) rootView.findViewById(R.id.scroll)).scrollTo(0, rootView.findViewById(R.id.head1layout).getTop());
            }
        });
        rootView.findViewById(R.id.headTop2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ScrollView) rootView.findViewById(R.id.scroll)).scrollTo(0, rootView.findViewById(R.id.head2layout).getTop());
            }
        });
        rootView.findViewById(R.id.headTop3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ScrollView) rootView.findViewById(R.id.scroll)).scrollTo(0, rootView.findViewById(R.id.head3layout).getTop());
            }
        });

        // Same rating for the moon bands. If the partner's moon is unknown, otherMoonInt stays 1,
        // and for example a user band of 1 then counts as the same band and gets one red heart.
        if (myMoonInt == otherMoonInt || Math.abs(otherMoonInt - myMoonInt) % 6 == 0) {
            ((ImageView) rootView.findViewById(R.id.heart2_2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
            ((ImageView) rootView.findViewById(R.id.heart2_3)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_grau));
        } else {
            if (myMoonInt % 2 == 0 && otherMoonInt % 2 == 0) {
                ((ImageView) rootView.findViewById(R.id.heart2_2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
                ((ImageView) rootView.findViewById(R.id.heart2_3)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
            } else if (myMoonInt % 2 == 1 && otherMoonInt % 2 == 1) {
                ((ImageView) rootView.findViewById(R.id.heart2_2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
                ((ImageView) rootView.findViewById(R.id.heart2_3)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
            } else {
                ((ImageView) rootView.findViewById(R.id.heart2_2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_grau));
                ((ImageView) rootView.findViewById(R.id.heart2_3)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_grau));
            }
        }


        // The moon jump link is hidden when either moon is 0, matching the case where the moon
        // section is not filled.
        if (AstroloverApp.myMond == 0 || this.moon == 0)
            rootView.findViewById(R.id.headTop2).setVisibility(View.GONE);

        // Same rating for the Venus/Mars bands. For example, bands 4 and 10 differ by 6 and give
        // one red heart.
        if (mySexInt == otherSexInt || Math.abs(otherSexInt - mySexInt) % 6 == 0) {
            ((ImageView) rootView.findViewById(R.id.heart3_2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
            ((ImageView) rootView.findViewById(R.id.heart3_3)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_grau));
        } else {
            if (mySexInt % 2 == 0 && otherSexInt % 2 == 0) {
                ((ImageView) rootView.findViewById(R.id.heart3_2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
                ((ImageView) rootView.findViewById(R.id.heart3_3)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
            } else if (mySexInt % 2 == 1 && otherSexInt % 2 == 1) {
                ((ImageView) rootView.findViewById(R.id.heart3_2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
                ((ImageView) rootView.findViewById(R.id.heart3_3)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
            } else {
                ((ImageView) rootView.findViewById(R.id.heart3_2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_grau));
                ((ImageView) rootView.findViewById(R.id.heart3_3)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_grau));
            }
        }


        // All three invite views act alike: they dismiss the parent dialog before handing over to
        // AstroloverApp.invitFriends.
        rootView.findViewById(R.id.friends).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment aspeks = (DialogFragment) getParentFragment();
                aspeks.dismiss();
                AstroloverApp.invitFriends();
            }
        });

        rootView.findViewById(R.id.friendsBlur).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment aspeks = (DialogFragment) getParentFragment();
                aspeks.dismiss();
                AstroloverApp.invitFriends();
            }
        });
        rootView.findViewById(R.id.friendsBlur2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment aspeks = (DialogFragment) getParentFragment();
                aspeks.dismiss();
                AstroloverApp.invitFriends();
            }
        });

        // Made visible from code; opens the partner's aspects table.
        rootView.findViewById(R.id.button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Speech is stopped first so it does not go on reading while the next dialog is on
                // screen.
                stop();

                // Logs a content view through Fabric Answers, tagged with the user's id.
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Aspekte öffnen über Partnerhoroskop")
                        .putContentType("Navigation")
                        .putContentId(AstroloverApp.userId));

                // Lists are searched in a fixed order: love search results, love favorites,
                // username search, then party search. The first entry whose userId equals id is
                // shown, and if none matches, nothing opens.
                boolean found = false;
                for (int i = 0; i < AstroloverApp.searchResultLove.size(); i++) {
                    if (AstroloverApp.searchResultLove.get(i).userId == id) {
                        HarmonieTabelle.newInstance(
                                AstroloverApp.searchResultLove
                                        .get(i).benutzername,
                                AstroloverApp.searchResultLove
                                        .get(i), "love",
                                AstroloverApp.searchResultLove
                                        .get(i).harmonie,
                                AstroloverApp.searchResultLove
                                        .get(i).spannung,
                                AstroloverApp.searchResultLove
                                        .get(i).starmatch).show(AstroloverApp.activity
                                .getSupportFragmentManager(), "Harmonie Tabelle");
                        found = true;
                        break;
                    }
                }

                // Runs only when the love search results held no match.
                if (!found) {
                    for (int i = 0; i < AstroloverApp.favoritesLove.size(); i++) {
                        if (AstroloverApp.favoritesLove.get(i).userId == id) {
                            HarmonieTabelle.newInstance(
                                    AstroloverApp.favoritesLove
                                            .get(i).benutzername,
                                    AstroloverApp.favoritesLove
                                            .get(i), "love",
                                    AstroloverApp.favoritesLove
                                            .get(i).harmonie,
                                    AstroloverApp.favoritesLove
                                            .get(i).spannung,
                                    AstroloverApp.favoritesLove
                                            .get(i).starmatch).show(AstroloverApp.activity
                                    .getSupportFragmentManager(), "Harmonie Tabelle");
                            found = true;
                            break;
                        }
                    }
                }

                // Even for the username list the dialog is opened in "love" mode.
                if (!found) {
                    for (int i = 0; i < AstroloverApp.searchResultUsername.size(); i++) {
                        if (AstroloverApp.searchResultUsername.get(i).userId == id) {
                            HarmonieTabelle.newInstance(
                                    AstroloverApp.searchResultUsername
                                            .get(i).benutzername,
                                    AstroloverApp.searchResultUsername
                                            .get(i), "love",
                                    AstroloverApp.searchResultUsername
                                            .get(i).harmonie,
                                    AstroloverApp.searchResultUsername
                                            .get(i).spannung,
                                    AstroloverApp.searchResultUsername
                                            .get(i).starmatch).show(AstroloverApp.activity
                                    .getSupportFragmentManager(), "Harmonie Tabelle");
                            found = true;
                            break;
                        }
                    }
                }

                // Last fallback; the party results are also opened in "love" mode.
                if (!found) {
                    for (int i = 0; i < AstroloverApp.searchResultParty.size(); i++) {
                        if (AstroloverApp.searchResultParty.get(i).userId == id) {
                            HarmonieTabelle.newInstance(
                                    AstroloverApp.searchResultParty
                                            .get(i).benutzername,
                                    AstroloverApp.searchResultParty
                                            .get(i), "love",
                                    AstroloverApp.searchResultParty
                                            .get(i).harmonie,
                                    AstroloverApp.searchResultParty
                                            .get(i).spannung,
                                    AstroloverApp.searchResultParty
                                            .get(i).starmatch).show(AstroloverApp.activity
                                    .getSupportFragmentManager(), "Harmonie Tabelle");
                            found = true;
                            break;
                        }
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Stops the engine and sets every button and flag back to play. It calls getActivity() and the
     * buttons, so it needs an attached fragment whose view has been created.
     */
    public void stop() {
        tts.stop();
        button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
        playing1 = false;

        button2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
        playing2 = false;

        button3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
        playing3 = false;
    }

    /**
     * Speech stops whenever the fragment leaves the foreground, so reading does not continue
     * behind another screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        stop();
    }

    /**
     * Releases the engine created in onCreate. After this the fragment's tts must not be used
     * again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine keeps its service connection until it is shut down.
        tts.shutdown();
    }
}
