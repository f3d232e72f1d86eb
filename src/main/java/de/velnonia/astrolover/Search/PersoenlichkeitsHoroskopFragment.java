/*
 * Shows one user's personality horoscope: a heading and up to three text sections, each chosen by
 * looking up zodiac signs derived from the degree values passed to newInstance. Each section can
 * be read aloud by one shared TextToSpeech engine, and three play/stop buttons plus the
 * playing1..3 flags track which section is speaking. When the profile is the logged-in user's own,
 * a seekbar lets them rate how well the horoscope fits. The rating is kept in
 * AstroloverApp.myHoroskopPercent and posted to the server by stop(), which onPause calls. A
 * button opens a harmony table for the shown user, found by searching several shared result lists
 * in a fixed order.
 */
package de.velnonia.astrolover.Search;

import android.content.Intent;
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.facebook.share.widget.ShareButton;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Must be created through newInstance, because onCreate reads every field from the arguments
 * bundle and getArguments() is null otherwise.
 */
public class PersoenlichkeitsHoroskopFragment extends Fragment {

    private String username, geschlecht, benutzername;
    /**
     * id is the shown user's id and is compared with AstroloverApp.userId to detect one's own
     * profile; startPercent is the rating at creation, where a negative value means none is shown.
     */
    private int id = 0, startPercent;
    private TextToSpeech tts = null;
    /**
     * The strings each play button speaks; they stay empty when building the sections fails, so
     * the button then speaks nothing.
     */
    private String text1 = "", text2 = "", text3 = "";
    /**
     * At most one flag is true at a time; each button press and onDone keep them in step with the
     * play/stop icons.
     */
    private boolean playing1 = false, playing2 = false, playing3 = false;
    private AppCompatImageButton button1, button2, button3;
    /**
     * Reused for every speak call; each press overwrites only the utterance id entry with "1", "2"
     * or "3".
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Positions in degrees; each 30-degree band from 0 maps to one of twelve table entries, and
     * moon or ac at 0 or below counts as absent.
     */
    private double sun, moon, ac, venus, mars;

    /**
     * Everything goes into the arguments bundle, so the values survive when the system recreates
     * the fragment.
     */
    public static PersoenlichkeitsHoroskopFragment newInstance(int id, int horoskopStimmt, String username, double sun, double moon, double ac, double venus, double mars, String geschlecht, String benutzername) {
        PersoenlichkeitsHoroskopFragment f = new PersoenlichkeitsHoroskopFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("horoskopStimmt", horoskopStimmt);
        args.putString("username", username);
        args.putDouble("sun", sun);
        args.putDouble("moon", moon);
        args.putDouble("ac", ac);
        args.putDouble("venus", venus);
        args.putDouble("mars", mars);
        args.putString("geschlecht", geschlecht);
        args.putString("benutzername", benutzername);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys read here must match those written in newInstance; a missing int key reads as 0
        // and a missing string as null.
        id = getArguments().getInt("id");
        startPercent = getArguments().getInt("horoskopStimmt");
        username = getArguments().getString("username");
        sun = getArguments().getDouble("sun");
        moon = getArguments().getDouble("moon");
        ac = getArguments().getDouble("ac");
        venus = getArguments().getDouble("venus");
        mars = getArguments().getDouble("mars");
        geschlecht = getArguments().getString("geschlecht");
        benutzername = getArguments().getString("benutzername");

        // The engine starts asynchronously, so language and listener can only be set in onInit; a
        // button pressed before that speaks with default settings.
        tts = new TextToSpeech(AstroloverApp.activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // A missing or unsupported German voice is only logged; playback still goes
                    // ahead with whatever the engine falls back to.
                    int result = tts.setLanguage(Locale.GERMAN);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                    }
                    // Needed so onDone can set the icons back to play once an utterance finishes
                    // on its own.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {

                        }

                        @Override
                        public void onDone(String s) {
                            // onDone resets all three buttons whatever the utterance id, since
                            // only one section can be playing at a time.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates a shared horoscope layout and hides the parts this view doesn't use before
        // filling in the content.
        View rootView = inflater.inflate(R.layout.fragment_horoskop, container, false);
        // startPercent is the stored rating, so 0 still shows "0%" and only negative values leave
        // the line hidden.
        if (startPercent >= 0) {
            ((TextView) rootView.findViewById(R.id.horoskopStimmt)).setText(username + " gibt an, das Horoskop stimmt zu " + startPercent + "%.");
            ((TextView) rootView.findViewById(R.id.horoskopStimmt)).setVisibility(View.VISIBLE);
        }
        // The layout serves other horoscope screens too, so the info view and the three top
        // headings are switched off here.
        rootView.findViewById(R.id.horoskopInfo).setVisibility(View.GONE);

        rootView.findViewById(R.id.headTop1).setVisibility(View.GONE);
        rootView.findViewById(R.id.headTop2).setVisibility(View.GONE);
        rootView.findViewById(R.id.headTop3).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.peter)).setText(Html.fromHtml("von <a href='#'>Anna Beispiel</a>"));
        // Opens the author's page through an ACTION_VIEW intent, so the system chooses the
        // browser.
        rootView.findViewById(R.id.peter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.horoscope-author.example/"));
                startActivity(browserIntent);
            }
        });

        // Each of the three buttons toggles its section: a press while it plays stops the engine,
        // and otherwise it starts its own text and marks the other two as stopped.
        button1 = (AppCompatImageButton) rootView.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping resets only this button, because the playing flags guarantee the other
                // two already show play.
                if (playing1) {
                    tts.stop();

                    button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
                    playing1 = false;
                } else {
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");
                    // QUEUE_FLUSH drops whatever is being spoken, so starting one section cuts off
                    // any other.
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
        button2 = (AppCompatImageButton) rootView.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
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
        button3 = (AppCompatImageButton) rootView.findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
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

        // Only the owner of the profile gets the rating seekbar; for other users it stays hidden
        // and no listeners are set.
        if (id == Integer.parseInt(AstroloverApp.userId)) {
            rootView.findViewById(R.id.prozent).setVisibility(View.VISIBLE);
            ((CrystalSeekbar) rootView.findViewById(R.id.rangeSeekbar)).setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
                @Override
                public void valueChanged(Number value) {
                    ((TextView) rootView.findViewById(R.id.result)).setText(value + " %");
                }
            });
            ((CrystalSeekbar) rootView.findViewById(R.id.rangeSeekbar)).setOnSeekbarFinalValueListener(new OnSeekbarFinalValueListener() {
                @Override
                public void finalValue(Number value) {
                    ((TextView) rootView.findViewById(R.id.result)).setText(value + " %");
                    // The final value goes into shared app state rather than a field, so it
                    // outlives this fragment; stop() later compares it with startPercent to decide
                    // whether to save.
                    AstroloverApp.myHoroskopPercent = value.intValue();
                }
            });
            // -1 marks that no rating has been loaded or chosen yet, so the slider starts at 0.
            if (AstroloverApp.myHoroskopPercent == -1) {
                ((CrystalSeekbar) rootView.findViewById(R.id.rangeSeekbar)).setMinStartValue(0).apply();
            } else {
                ((CrystalSeekbar) rootView.findViewById(R.id.rangeSeekbar)).setMinStartValue(AstroloverApp.myHoroskopPercent).apply();
            }
        }

        ShareButton fbShareButton = (ShareButton) rootView.findViewById(R.id.fb_share_button);
        // Any exception while building the sections is caught below, and the view is still
        // returned with whatever had been filled in up to that point.
        try {
            // Each sign covers 30 degrees of the zodiac
            String heading = "Der ";
            // This first band sets the heading outright, while later bands append to "Der "; below
            // 0 also lands here. For example, sun = 75 falls in 60..90 and gives "Der " +
            // headings[2].
            if (sun < 30)
                heading = "Der " + AstroloverApp.headings[0];
            if (sun >= 30 && sun < 60)
                heading = heading + AstroloverApp.headings[1];
            if (sun >= 60 && sun < 90)
                heading = heading + AstroloverApp.headings[2];
            if (sun >= 90 && sun < 120)
                heading = heading + AstroloverApp.headings[3];
            if (sun >= 120 && sun < 150)
                heading = heading + AstroloverApp.headings[4];
            if (sun >= 150 && sun < 180)
                heading = heading + AstroloverApp.headings[5];
            if (sun >= 180 && sun < 210)
                heading = heading + AstroloverApp.headings[6];
            if (sun >= 210 && sun < 240)
                heading = heading + AstroloverApp.headings[7];
            if (sun >= 240 && sun < 270)
                heading = heading + AstroloverApp.headings[8];
            if (sun >= 270 && sun < 300)
                heading = heading + AstroloverApp.headings[9];
            if (sun >= 300 && sun < 330)
                heading = heading + AstroloverApp.headings[10];
            // Has no upper bound, so 360 or more gives the last entry.
            if (sun >= 330)
                heading = heading + AstroloverApp.headings[11];

            // A moon of exactly 0 is treated as unknown: the heading gets no moon part, and
            // section one falls back to the sun-only table.
            if (moon > 0) {
                heading = heading + " mit der Seele eines ";
                if (moon < 30)
                    heading = heading + AstroloverApp.headingsMoon[0];
                if (moon >= 30 && moon < 60)
                    heading = heading + AstroloverApp.headingsMoon[1];
                if (moon >= 60 && moon < 90)
                    heading = heading + AstroloverApp.headingsMoon[2];
                if (moon >= 90 && moon < 120)
                    heading = heading + AstroloverApp.headingsMoon[3];
                if (moon >= 120 && moon < 150)
                    heading = heading + AstroloverApp.headingsMoon[4];
                if (moon >= 150 && moon < 180)
                    heading = heading + AstroloverApp.headingsMoon[5];
                if (moon >= 180 && moon < 210)
                    heading = heading + AstroloverApp.headingsMoon[6];
                if (moon >= 210 && moon < 240)
                    heading = heading + AstroloverApp.headingsMoon[7];
                if (moon >= 240 && moon < 270)
                    heading = heading + AstroloverApp.headingsMoon[8];
                if (moon >= 270 && moon < 300)
                    heading = heading + AstroloverApp.headingsMoon[9];
                if (moon >= 300 && moon < 330)
                    heading = heading + AstroloverApp.headingsMoon[10];
                if (moon >= 330)
                    heading = heading + AstroloverApp.headingsMoon[11];

                ((TextView) rootView.findViewById(R.id.head1)).setText("Persönlichkeit:\nDie Sonne steht in " + AstroloverApp.getSign(sun) + ", der Mond in " + AstroloverApp.getSign(moon));
                // The key is the two short sign names joined by "-". A key the table lacks yields
                // null, so the section shows no text.
                String sonneMond = AstroloverApp.getSignShort(sun) + "-" + AstroloverApp.getSignShort(moon);
                ((TextView) rootView.findViewById(R.id.content1)).setText(AstroloverApp.sunMoonPerson.get(sonneMond));
                text1 = AstroloverApp.sunMoonPerson.get(sonneMond);
            } else {
                ((TextView) rootView.findViewById(R.id.head1)).setText("Persönlichkeit:\nDie Sonne steht in " + AstroloverApp.getSign(sun));
                // Without a moon the first section is looked up by the sun's short sign name
                // alone.
                String sonne = AstroloverApp.getSignShort(sun);
                ((TextView) rootView.findViewById(R.id.content1)).setText(AstroloverApp.sunPerson.get(sonne));
                text1 = AstroloverApp.sunPerson.get(sonne);
            }

            // The ac part is appended last, and the finished heading is set just after this block.
            // For example, sun 75, moon 200 and ac 10 give "Der " + headings[2] + " mit der Seele
            // eines " + headingsMoon[6] + " hinter der Maske eines " + headingsAc[0].
            if (ac > 0) {
                heading = heading + " hinter der Maske eines ";
                if (ac < 30)
                    heading = heading + AstroloverApp.headingsAc[0];
                if (ac >= 30 && ac < 60)
                    heading = heading + AstroloverApp.headingsAc[1];
                if (ac >= 60 && ac < 90)
                    heading = heading + AstroloverApp.headingsAc[2];
                if (ac >= 90 && ac < 120)
                    heading = heading + AstroloverApp.headingsAc[3];
                if (ac >= 120 && ac < 150)
                    heading = heading + AstroloverApp.headingsAc[4];
                if (ac >= 150 && ac < 180)
                    heading = heading + AstroloverApp.headingsAc[5];
                if (ac >= 180 && ac < 210)
                    heading = heading + AstroloverApp.headingsAc[6];
                if (ac >= 210 && ac < 240)
                    heading = heading + AstroloverApp.headingsAc[7];
                if (ac >= 240 && ac < 270)
                    heading = heading + AstroloverApp.headingsAc[8];
                if (ac >= 270 && ac < 300)
                    heading = heading + AstroloverApp.headingsAc[9];
                if (ac >= 300 && ac < 330)
                    heading = heading + AstroloverApp.headingsAc[10];
                if (ac >= 330)
                    heading = heading + AstroloverApp.headingsAc[11];

                ((TextView) rootView.findViewById(R.id.head2)).setText("Außenwirkung:\nDie Sonne steht in " + AstroloverApp.getSign(sun) + ", der Aszendent in " + AstroloverApp.getSign(ac));
                // This table uses the getSignWithout form of both signs joined by " Aszendent ",
                // which differs from the short-name keys used for section one.
                String sonneAszendent = AstroloverApp.getSignWithout(sun) + " Aszendent " + AstroloverApp.getSignWithout(ac);
                // Without full text access the first half is shown and spoken. For a 400-character
                // text, characters 0..199 are displayed with "..." after them, while text2 gets
                // the same 200 characters without the dots.
                if (AstroloverApp.allTextAccess == 0) {
                    String content = AstroloverApp.sunAcPerson.get(sonneAszendent);
                    ((TextView) rootView.findViewById(R.id.content2)).setText(content.substring(0, content.length() / 2) + "...");
                    text2 = content.substring(0, content.length() / 2);
                } else {
                    ((TextView) rootView.findViewById(R.id.content2)).setText(AstroloverApp.sunAcPerson.get(sonneAszendent));
                    text2 = AstroloverApp.sunAcPerson.get(sonneAszendent);
                }
                // The second section is made visible only here, so it stays hidden when there is
                // no ac.
                rootView.findViewById(R.id.head2layout).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.content2)).setVisibility(View.VISIBLE);
            }

            ((TextView) rootView.findViewById(R.id.head)).setText(heading);

            String content = "";
            // "m" uses mars and the marsSex table; any other value uses venus and venusSex. Both
            // are keyed by the full getSign string, not the short form.
            if (geschlecht.equals("m")) {
                ((TextView) rootView.findViewById(R.id.head3)).setText("Sexualität:\nDer Mars in " + AstroloverApp.getSign(mars));
                String sign = "" + AstroloverApp.getSign(mars);
                // The containsKey check leaves content as the empty string when the sign has no
                // entry, so the truncation below always gets a non-null string.
                if (AstroloverApp.marsSex.containsKey(sign)) {
                    content = AstroloverApp.marsSex.get(sign);
                }
            } else {
                ((TextView) rootView.findViewById(R.id.head3)).setText("Sexualität:\nDie Venus in " + AstroloverApp.getSign(venus));
                String sign = "" + AstroloverApp.getSign(venus);
                if (AstroloverApp.venusSex.containsKey(sign)) {
                    content = AstroloverApp.venusSex.get(sign);
                }
            }
            // Without full text access only the first 12 characters are shown, followed by "...";
            // shorter content, including the empty default, is shown whole before the "...".
            if (AstroloverApp.allTextAccess == 0) {
                rootView.findViewById(R.id.contentFriends).setVisibility(View.VISIBLE);
                content = content.substring(0, Math.min(12, content.length())) + "...";
                // Without full access the third button speaks the contentFriends view's own text
                // instead of the truncated section.
                text3 = ((TextView) rootView.findViewById(R.id.contentFriends)).getText().toString();
            } else {
                text3 = content;
            }
            ((TextView) rootView.findViewById(R.id.content3)).setText(content);
        } catch (Exception ex) {
            // Logging is the only handling; the rest of the view setup below still runs.
            Log.e("PersHoro", "Exception: " + ex);
        }

        // This fragment must sit inside a DialogFragment parent, since the click casts the parent
        // fragment to one and dismisses it before starting the friend invitation.
        rootView.findViewById(R.id.friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogFragment) getParentFragment()).dismiss();
                AstroloverApp.invitFriends();
            }
        });

        rootView.findViewById(R.id.button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On one's own profile there is no partner to compare with, so only an explanatory
                // popup is shown.
                if (id == Integer.parseInt(AstroloverApp.userId)) {
                    AstroloverApp.showCancelablePopup("Nur in Suchansicht", "Hier werden in der Suchansicht die Aspekte zwischen dir und dem jeweiligen Suchergebnis angezeigt.");
                } else {
                    // Show the harmony table for the first list that contains this user
                    boolean found = false;
                    // Lists are searched in this order: searchResultLove, searchResultFriends,
                    // favoritesLove, favoritesFriends, searchResultUsername, searchResultParty.
                    // The first entry whose userId equals id opens the table, and if no list has
                    // the user the click does nothing.
                    for (int i = 0; i < AstroloverApp.searchResultLove.size(); i++) {
                        if (AstroloverApp.searchResultLove.get(i).userId == id) {
                            HarmonieTabelle.newInstance(AstroloverApp.searchResultLove.get(i).benutzername, AstroloverApp.searchResultLove.get(i), "friend", AstroloverApp.searchResultLove.get(i).harmonieF, AstroloverApp.searchResultLove.get(i).spannungF, AstroloverApp.searchResultLove.get(i).starmatchF)
                                    .show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");
                            found = true;
                            break;
                        }
                    }
                    // Each later list is searched only while no earlier list has matched, so a
                    // user present in several lists opens exactly one table.
                    if (!found) {
                        for (int i = 0; i < AstroloverApp.searchResultFriends.size(); i++) {
                            if (AstroloverApp.searchResultFriends.get(i).userId == id) {
                                HarmonieTabelle.newInstance(AstroloverApp.searchResultFriends.get(i).benutzername, AstroloverApp.searchResultFriends.get(i), "friend", AstroloverApp.searchResultFriends.get(i).harmonieF, AstroloverApp.searchResultFriends.get(i).spannungF, AstroloverApp.searchResultFriends.get(i).starmatchF)
                                        .show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        for (int i = 0; i < AstroloverApp.favoritesLove.size(); i++) {
                            if (AstroloverApp.favoritesLove.get(i).userId == id) {
                                HarmonieTabelle.newInstance(AstroloverApp.favoritesLove.get(i).benutzername, AstroloverApp.favoritesLove.get(i), "friend", AstroloverApp.favoritesLove.get(i).harmonieF, AstroloverApp.favoritesLove.get(i).spannungF, AstroloverApp.favoritesLove.get(i).starmatchF)
                                        .show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found) {
                        for (int i = 0; i < AstroloverApp.favoritesFriends.size(); i++) {
                            if (AstroloverApp.favoritesFriends.get(i).userId == id) {
                                HarmonieTabelle.newInstance(AstroloverApp.favoritesFriends.get(i).benutzername, AstroloverApp.favoritesFriends.get(i), "friend", AstroloverApp.favoritesFriends.get(i).harmonieF, AstroloverApp.favoritesFriends.get(i).spannungF, AstroloverApp.favoritesFriends.get(i).starmatchF)
                                        .show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found) {
                        for (int i = 0; i < AstroloverApp.searchResultUsername.size(); i++) {
                            if (AstroloverApp.searchResultUsername.get(i).userId == id) {
                                HarmonieTabelle.newInstance(AstroloverApp.searchResultUsername.get(i).benutzername, AstroloverApp.searchResultUsername.get(i), "friend", AstroloverApp.searchResultUsername.get(i).harmonieF, AstroloverApp.searchResultUsername.get(i).spannungF, AstroloverApp.searchResultUsername.get(i).starmatchF)
                                        .show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found) {
                        for (int i = 0; i < AstroloverApp.searchResultParty.size(); i++) {
                            if (AstroloverApp.searchResultParty.get(i).userId == id) {
                                HarmonieTabelle.newInstance(AstroloverApp.searchResultParty.get(i).benutzername, AstroloverApp.searchResultParty.get(i), "friend", AstroloverApp.searchResultParty.get(i).harmonieF, AstroloverApp.searchResultParty.get(i).spannungF, AstroloverApp.searchResultParty.get(i).starmatchF)
                                        .show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");
                                break;
                            }
                        }
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Resets playback and all three icons, then saves a changed rating. It needs the view to
     * exist, because it uses the buttons and getActivity().
     */
    public void stop() {
        tts.stop();
        button1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
        playing1 = false;
        button2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
        playing2 = false;
        button3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
        playing3 = false;
        // The length check comes first, so parseInt never sees an empty user id. The save is sent
        // only for one's own profile and only when the rating differs from the one at creation.
        if (AstroloverApp.userId.length() > 0 && id == Integer.parseInt(AstroloverApp.userId) && startPercent != AstroloverApp.myHoroskopPercent) {
            Map<String, String> params = new HashMap<>();
            params.put("userId", new Integer(id).toString());
            params.put("percent", new Integer(AstroloverApp.myHoroskopPercent).toString());
            HttpPostAsyncTask asyncTask = new HttpPostAsyncTask(params, new AsyncResponse() {
                @Override
                public void processFinish(Object object) {
                    // Restore the previous value if saving failed
                    if (!object.equals("1")) {
                        // Any reply other than "1" counts as failure. For example, with
                        // startPercent 40 and the slider released at 70, a failed save sets the
                        // shared value back to 40.
                        AstroloverApp.myHoroskopPercent = startPercent;
                    }
                }
            });
            // The request runs in the background, so onPause returns before the reply; the shared
            // value may be reverted later.
            asyncTask.execute(AstroloverApp.baseUrl + "/saveHoroskopPercent.php");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops speech and is the only point where a changed rating is saved.
        stop();
    }

    @Override
    public void onDestroy() {
        // onCreate builds a new engine each time the fragment is created, so each one is released
        // here.
        super.onDestroy();
        // The engine keeps its service connection until it is shut down.
        tts.shutdown();
    }
}
