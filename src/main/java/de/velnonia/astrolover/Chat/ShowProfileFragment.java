/*
 * Shows another member's profile in the main activity's fragment container. The arguments carry
 * the member id, a match flag and values that are handed on to chats and dialogs. onCreateView
 * inflates the layout, posts the signed-in user's Firebase id and the member id to getResults.php,
 * and returns the view at once. When the JSON reply arrives, its callback builds a Member per
 * entry and fills in the name and age, the sign icon, the score and category, the photo pager and
 * indicators, the horoskop buttons and the new badge, and wires their click listeners. The
 * favourite button goes through setFavorit, which posts to favorit.php and updates the star, the
 * match dialog and shared refresh timestamps from the reply; the activity, fragment manager, user
 * ids and timestamps come from static fields of AstroloverApp.
 */
package de.velnonia.astrolover.Chat;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.stfalcon.frescoimageviewer.ImageViewer;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Search.HarmonieTabelle;
import de.velnonia.astrolover.Search.HoroskopMenu;
import de.velnonia.astrolover.Search.ImageAdapter;
import de.velnonia.astrolover.Search.MatchDialog;
import de.velnonia.astrolover.Search.Member;
import de.velnonia.astrolover.Search.PersoenlichkeitsHoroskop;
import de.velnonia.astrolover.Search.SpirituellTabelle;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use the {@link ShowProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShowProfileFragment extends Fragment {
    /**
     * Bundle keys for the member id string and the match flag; image, type and status are stored
     * under literal keys that match their field names.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Member id kept as a string: it is sent unchanged as the userId request parameter and parsed
     * to int only where a chat or the match dialog needs a numeric id.
     */
    private String mParam1;
    /**
     * When true, the view shows the match header, the message button and confetti, and every
     * parsed result entry opens a MatchDialog.
     */
    private boolean match;
    /**
     * Passed through untouched: image goes to the message-button chat and the match dialog, type
     * to chats, match dialogs and showAspects, and status to chats.
     */
    private String image, type, status;


    public ShowProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ShowProfileFragment.
     */
    public static ShowProfileFragment newInstance(String param1, boolean param2, String image, String type, String status) {
        // param1 is a user id in string form, since it is later passed to Integer.parseInt. param2
        // is the match flag, which turns on the match header, the message button, the confetti and
        // the match dialog. image, type and status are passed on to the chat and the dialogs unchanged.
        ShowProfileFragment fragment = new ShowProfileFragment();
        // The values travel in the arguments bundle rather than in fields, so they survive when
        // the platform re-creates the fragment through the empty constructor; onCreate reads them
        // back by the same keys.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        args.putString("image", image);
        args.putString("type", type);
        args.putString("status", status);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads back what newInstance stored; this runs before onCreateView, which depends on these
     * fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: mParam1 and the three strings stay null
        // and match stays false.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            match = getArguments().getBoolean(ARG_PARAM2);
            image = getArguments().getString("image");
            type = getArguments().getString("type");
            status = getArguments().getString("status");
        }
    }

    /**
     * Works in two phases: synchronous setup of the match UI and the request, then asynchronous
     * filling when the reply arrives. root is captured by every listener and callback below, so
     * they keep writing into this inflated layout after it has been returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_my_profile, container, false);

        AstroloverApp.activity.selectMenu(-1);

        if (match) {
            root.findViewById(R.id.head).setVisibility(View.VISIBLE);
            root.findViewById(R.id.nachricht).setVisibility(View.VISIBLE);

            root.findViewById(R.id.nachricht).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This chat gets a score of 0, unlike button4 further down, which passes the
                    // rounded score from the reply; mParam1 must parse as an int or the click
                    // throws.
                    AstroloverApp.activeFragment = ChatFragment.newInstance(Integer.parseInt(mParam1), image, false, type, 0, status);
                    FragmentTransaction fragmentTransaction = AstroloverApp.fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

                    // add keeps this profile underneath the chat, and addToBackStack lets Back
                    // remove the chat and show the profile again.
                    fragmentTransaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            ((KonfettiView)AstroloverApp.activity.findViewById(R.id.viewKonfetti)).build()
                    .addColors(AstroloverApp.activity.getResources().getColor(R.color.colorPrimaryLighter),
                            AstroloverApp.activity.getResources().getColor(R.color.colorPrimaryLight),
                            AstroloverApp.activity.getResources().getColor(R.color.colorPrimary),
                            AstroloverApp.activity.getResources().getColor(R.color.colorPrimaryDark),
                            Color.WHITE)
                    .setDirection(0.0, 359.0)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.RECT, Shape.CIRCLE)
                    .addSizes(new Size(12, 5f))
                    .setPosition(-50f, ((KonfettiView)AstroloverApp.activity.findViewById(R.id.viewKonfetti)).getWidth() + 50f, -50f, -50f)
                    .streamFor(300, 3500L);
        }

       // Without a signed-in user no request is sent and an empty View replaces the inflated
       // layout, so none of it is shown.
       if (AstroloverApp.firebaseUser == null) {
          return new View(AstroloverApp.activity);
        }

        // The request names the viewer by Firebase uid and the profile to load by mParam1.
        Map<String, String> params = new HashMap<>();
        params.put("firebaseId", AstroloverApp.firebaseUser.getUid());
        params.put("userId", mParam1);

        // The task returns immediately; processFinish runs later with the response body, which is
        // expected to be a JSON array in string form.
        HttpPostAsyncTask task = new HttpPostAsyncTask(
            params,
            new AsyncResponse() {
                // result is cast to String, so a non-string result ends in the outer catch, as
                // does text that is not a JSON array.
                @Override
                public void processFinish(Object result) {
                    // Two levels of catch: the outer one drops the whole reply if it cannot be
                    // parsed, the inner one logs and skips a single faulty entry while the loop
                    // goes on.
                    try {
                        JSONArray list = new JSONArray((String) result);

                        // Every entry writes into the same views and replaces the listeners set by
                        // earlier entries, so later entries overwrite earlier ones; an empty array
                        // leaves the layout as inflated, with no listeners beyond the match
                        // button.
                        for (int i = 0; i < list.length(); i++) {
                            try {
                                JSONObject obj = list.getJSONObject(i);
                                // The array under key 38 is copied string by string into pics; a
                                // missing key or a value that is not an array throws and skips the
                                // entry.
                                ArrayList pics = new ArrayList();

                                for (int j = 0; j < ((JSONArray) obj.get("38")).length(); j++) {
                                    pics.add(((JSONArray) obj.get("38")).getString(j));
                                }

                                // Each getInt, getString, getLong or getDouble throws when its key
                                // is absent or cannot be converted, which drops the whole entry
                                // through the inner catch.
                                int userId = obj.getInt("userId");
                                String starmatch = obj.getString("starmatch");
                                String name = obj.getString("benutzername");
                                String geschlecht = obj.getString("geschlecht");
                                String memberStatus = obj.getString("status");
                                String whatsappNumber = obj.getString("e3f2");
                                String snapchatName = obj.getString("e3f3");
                                String place = obj.getString("e3f15");
                                // memberSince is read by fixed character positions: 0-3 year, 5-6
                                // month, 8-9 day, 11-12 hour, 14-15 minute, 17-18 second, so the
                                // string must have at least 19 characters in that layout. A
                                // shorter or non-numeric value throws here, and the whole entry is
                                // skipped by the inner catch. The month is reduced by 1 because
                                // GregorianCalendar months start at 0.
                                int year = Integer.parseInt(obj.getString("memberSince").substring(0, 4));
                                int month = Integer.parseInt(obj.getString("memberSince").substring(5, 7)) - 1;
                                int day = Integer.parseInt(obj.getString("memberSince").substring(8, 10));
                                int hour = Integer.parseInt(obj.getString("memberSince").substring(11, 13));
                                int min = Integer.parseInt(obj.getString("memberSince").substring(14, 16));
                                int sec = Integer.parseInt(obj.getString("memberSince").substring(17, 19));
                                // This calendar is what the new-badge check compares against the
                                // three-day and two-month cutoffs.
                                GregorianCalendar memberSince = new GregorianCalendar(year, month, day, hour, min, sec);
                                String amazonLinkNr = obj.getString("amazonLinkNr");
                                long fbId = obj.getLong("fbId");
                                String fbLink = obj.getString("fbLink");
                                double sonne = obj.getDouble("sonne");
                                double mond = obj.getDouble("mond");
                                double merkur = obj.getDouble("merkur");
                                double venus = obj.getDouble("venus");
                                double mars = obj.getDouble("mars");
                                double jupiter = obj.getDouble("jupiter");
                                double saturn = obj.getDouble("saturn");
                                double uranus = obj.getDouble("uranus");
                                double neptun = obj.getDouble("neptun");
                                double pluto = obj.getDouble("pluto");
                                double mondknoten = obj.getDouble("mondknoten");
                                double aszendent = obj.getDouble("aszendent");
                                int tag = obj.getInt("tag");
                                int monat = obj.getInt("monat");
                                int jahr = obj.getInt("jahr");
                                String esoterik = obj.getString("esoterik");
                                String esoAusser = obj.getString("esoAusser");
                                int isLove = obj.getInt("isLove");
                                int isFriend = obj.getInt("isFriend");
                                int horoskopStimmt = obj.getInt("horoskopStimmt");
                                int isWritable = obj.getInt("isWritable");
                                String ueberMich = obj.getString("ueberMich");

                                // Member carries everything the listeners below read after this
                                // callback has returned; pics becomes member.pics, used by the
                                // photo list and the chat button.
                                Member member = new Member(userId, starmatch, name, geschlecht, memberStatus, whatsappNumber, snapchatName, place,
                                        memberSince, amazonLinkNr, fbId, fbLink,
                                        sonne, mond, merkur, venus, mars, jupiter, saturn, uranus, neptun, pluto, mondknoten,
                                        aszendent, tag, monat, jahr, null, pics, esoterik, esoAusser, isLove, isFriend,
                                        horoskopStimmt, isWritable, ueberMich);

                                //haben wir diese Katze schon geliket oder somat?
                                if (obj.getInt("isLove") == 1 && obj.getInt("isFavoritLove") == 1) {
                                  // isFavoritLove is only read when isLove is 1, and
                                  // isFavoritFriend only when isFriend is 1, because && stops at a
                                  // false left side, so those keys may be absent otherwise. Either
                                  // pair fills the star and sets isFavorit, which the button5
                                  // handler checks.
                                  member.isFavorit = 1;
                                     ((AppCompatImageButton)root.findViewById(R.id.button5)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_light_blue2));
                                }
                                else if (obj.getInt("isFriend") == 1 && obj.getInt("isFavoritFriend") == 1) {
                                  member.isFavorit = 1;
                                  ((AppCompatImageButton)root.findViewById(R.id.button5)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_light_blue2));
                                }

                                // In match mode a MatchDialog opens for each parsed entry, named
                                // after the member but showing the image argument rather than the
                                // member's pictures.
                                if (match)
                                    MatchDialog.newInstance(Integer.parseInt(mParam1), obj.getString("benutzername"), image, obj.getString("geschlecht"), type, "profile").show(AstroloverApp.activity.getSupportFragmentManager(), "Match Fragment");

                                Date now = new Date();
                                // The deprecated Date constructor takes years since 1900 and a
                                // 0-based month at local midnight: jahr 1990, monat 5, tag 12
                                // gives 12 May 1990.
                                Date geburtstag = new Date(obj.getInt("jahr") - 1900, obj.getInt("monat") - 1, obj.getInt("tag"));

                                // This first holds milliseconds since the birthday; dividing by
                                // 1000 turns it into seconds.
                                long restlicheSekunden = now.getTime() - geburtstag.getTime();
                                restlicheSekunden = restlicheSekunden / 1000;

                                // Integer division truncates at every step, so restlicheTage
                                // counts whole elapsed days.
                                long restlicheMinuten = restlicheSekunden / 60;
                                long restlicheStunden = restlicheMinuten / 60;
                                long restlicheTage = restlicheStunden / 24;

                                double alter = restlicheTage;
                                // Dividing by 365.25 averages in leap years, and intValue below
                                // truncates: 10957 days gives 29.998, shown as 29, while 10958
                                // gives 30.001, shown as 30.
                                alter = alter / 365.25;

                                ((TextView)root.findViewById(R.id.username)).setText(member.benutzername + ", " + new Double(alter).intValue());

                                // Twelve bands of width 30 pick the sign icon: 95 falls in 90 to
                                // 120 and shows ic_krebs; anything below 30, negatives included,
                                // gets ic_widder, and anything from 330 up gets ic_fische.
                                if (member.sonne < 30) {
                                    ((ImageView)root.findViewById(R.id.signIcon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_widder));
                                } else if (member.sonne >= 30 && member.sonne < 60) {
                                    ((ImageView) root.findViewById(R.id.signIcon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_stier));
                                } else if (member.sonne >= 60 && member.sonne < 90) {
                                    ((ImageView) root.findViewById(R.id.signIcon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_zwillinge));
                                } else if (member.sonne >= 90 && member.sonne < 120) {
                                    ((ImageView) root.findViewById(R.id.signIcon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_krebs));
                                } else if (member.sonne >= 120 && member.sonne < 150) {
                                    ((ImageView) root.findViewById(R.id.signIcon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_loese));
                                } else if (member.sonne >= 150 && member.sonne < 180) {
                                    ((ImageView) root.findViewById(R.id.signIcon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_jungfrau));
                                } else if (member.sonne >= 180 && member.sonne < 210) {
                                    ((ImageView) root.findViewById(R.id.signIcon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_waage));
                                } else if (member.sonne >= 210 && member.sonne < 240) {
                                    ((ImageView) root.findViewById(R.id.signIcon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_skorpion));
                                } else if (member.sonne >= 240 && member.sonne < 270) {
                                    ((ImageView) root.findViewById(R.id.signIcon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_schuetze));
                                } else if (member.sonne >= 270 && member.sonne < 300) {
                                    ((ImageView) root.findViewById(R.id.signIcon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_steinbock));
                                } else if (member.sonne >= 300 && member.sonne < 330) {
                                    ((ImageView) root.findViewById(R.id.signIcon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_wassermann));
                                } else if (member.sonne >= 330) {
                                    ((ImageView) root.findViewById(R.id.signIcon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_fische));
                                }

                                // Love members use starmatch and all others starmatchF; the chosen
                                // value feeds both the rounded percentage and the category below,
                                // so 72.6 shows 73%.
                                double starmatchF = 0.0;
                                if (member.isLove == 1) {
                                    starmatchF = member.starmatch;
                                    ((TextView)root.findViewById(R.id.content)).setText(Math.round(member.starmatch) + "%");
                                } else {
                                    starmatchF = member.starmatchF;
                                    ((TextView)root.findViewById(R.id.content)).setText(Math.round(member.starmatchF) + "%");
                                }
                                // An aszendent of exactly 0 is treated as missing and shows the
                                // ca. marker, whose tap opens the info popup; any other value
                                // hides the marker.
                                if (member.aszendent != 0) {
                                    root.findViewById(R.id.ca).setVisibility(View.GONE);
                                } else {
                                    root.findViewById(R.id.ca).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.ca).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String text = "Den mit ca. markierten Profilen fehlt die Angabe der Geburts-Uhrzeit. Daher kann kein Aszendent und ggf. auch nicht das Zeichen, in dem der Mond steht ermittelt werden und die Prozent Angabe ist daher etwas ungenau.";

                                            AstroloverApp.showCancelablePopup("Info", text);
                                        }
                                    });
                                }

                                // The thresholds are strict and are compared against the unrounded
                                // score, while the text above shows the rounded one. A score of
                                // 80.4 is displayed as 80% but falls into "mega gut", while exactly
                                // 80.0 falls into "super gut". Anything at or below 20 ends in the last branch.
                                if (starmatchF > 80) {
                                    ((TextView)root.findViewById(R.id.categorie)).setText("mega gut");
                                } else if (starmatchF > 70) {
                                    ((TextView)root.findViewById(R.id.categorie)).setText("super gut");
                                } else if (starmatchF > 60) {
                                    ((TextView)root.findViewById(R.id.categorie)).setText("sehr gut");
                                } else if (starmatchF > 50) {
                                    ((TextView)root.findViewById(R.id.categorie)).setText("gut");
                                } else if (starmatchF > 40) {
                                    ((TextView)root.findViewById(R.id.categorie)).setText("geht so");
                                } else if (starmatchF > 30) {
                                    ((TextView)root.findViewById(R.id.categorie)).setText("wenig");
                                } else if (starmatchF > 20) {
                                    ((TextView)root.findViewById(R.id.categorie)).setText("sehr wenig");
                                } else {
                                    ((TextView)root.findViewById(R.id.categorie)).setText("super wenig");
                                }

                                ((TextView)root.findViewById(R.id.categorie)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Tapping the category picks the table by the fragment's
                                        // type argument, whereas tapping the percentage below
                                        // picks it by member.isLove.
                                        showAspects(member);
                                    }
                                });

                                ((TextView)root.findViewById(R.id.content)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Love members get the love tables with harmonie, spannung
                                        // and starmatch, all others the friend tables with the F
                                        // variants, matching the score shown in the percentage.
                                        if (member.isLove == 1)
                                            HarmonieTabelle.newInstance(member.benutzername, member, "love", member.harmonie, member.spannung, member.starmatch).show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");
                                        else
                                            HarmonieTabelle.newInstance(member.benutzername, member, "friend", member.harmonieF, member.spannungF, member.starmatchF).show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");
                                    }
                                });

                                ((ImageView)root.findViewById(R.id.foto1)).setVisibility(View.GONE);
                                ((ImageView)root.findViewById(R.id.foto2)).setVisibility(View.GONE);
                                ((ImageView)root.findViewById(R.id.foto3)).setVisibility(View.GONE);
                                ((ImageView)root.findViewById(R.id.foto4)).setVisibility(View.GONE);
                                ((ImageView)root.findViewById(R.id.foto5)).setVisibility(View.GONE);
                                ((ImageView)root.findViewById(R.id.foto6)).setVisibility(View.GONE);

                                // All six indicators start hidden; anzFotos is incremented at
                                // every add to fotos, so it always equals the number of pictures
                                // handed to the pager.
                                int anzFotos = 0;
                                ArrayList fotos = new ArrayList();

                                // The first picture comes from pics or, when pics is empty and
                                // AstroloverApp.fbId is non-empty, from a large profile picture
                                // URL built from member.fbId; otherwise fotos stays empty and the
                                // pager gets no pictures.
                                if (member.pics.size() > 0) {
                                    fotos.add(member.pics.get(0));
                                    anzFotos++;
                                } else if (AstroloverApp.fbId.length() > 0) {
                                    anzFotos++;
                                    fotos.add("https://graph.facebook.com/" + member.fbId + "/picture?type=large");
                                }

                                // Further pictures are appended in order, one size check per slot,
                                // up to the sixth.
                                if (member.pics.size() >= 2) {
                                    anzFotos++;
                                    fotos.add(member.pics.get(1));
                                }

                                if (member.pics.size() >= 3) {
                                    anzFotos++;
                                    fotos.add(member.pics.get(2));
                                }

                                if (member.pics.size() >= 4) {
                                    anzFotos++;
                                    fotos.add(member.pics.get(3));
                                }
                                if (member.pics.size() >= 5) {
                                    anzFotos++;
                                    fotos.add(member.pics.get(4));
                                }
                                if (member.pics.size() == 6) {
                                    anzFotos++;
                                    fotos.add(member.pics.get(5));
                                }

                                // Together these checks show exactly anzFotos indicators: with 3
                                // pictures the > 0 check and the == 3 branch leave foto1 to foto3
                                // visible and foto4 to foto6 hidden; with 1 only the first check
                                // applies.
                                if (anzFotos > 0) {
                                    root.findViewById(R.id.foto1).setVisibility(View.VISIBLE);
                                }
                                if (anzFotos == 2) {
                                    root.findViewById(R.id.foto1).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto2).setVisibility(View.VISIBLE);
                                }
                                if (anzFotos == 3) {
                                    root.findViewById(R.id.foto1).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto2).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto3).setVisibility(View.VISIBLE);
                                }
                                if (anzFotos == 4) {
                                    root.findViewById(R.id.foto1).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto2).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto3).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto4).setVisibility(View.VISIBLE);
                                }
                                if (anzFotos == 5) {
                                    root.findViewById(R.id.foto1).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto2).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto3).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto4).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto5).setVisibility(View.VISIBLE);
                                }
                                if (anzFotos == 6) {
                                    root.findViewById(R.id.foto1).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto2).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto3).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto4).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto5).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.foto6).setVisibility(View.VISIBLE);
                                }

                                // The pager opens on page 0, so the first indicator starts out
                                // selected.
                                if (anzFotos > 0) {
                                    root.findViewById(R.id.foto1).setSelected(true);
                                    root.findViewById(R.id.foto2).setSelected(false);
                                    root.findViewById(R.id.foto3).setSelected(false);
                                    root.findViewById(R.id.foto4).setSelected(false);
                                    root.findViewById(R.id.foto5).setSelected(false);
                                    root.findViewById(R.id.foto6).setSelected(false);
                                }

                                // The adapter and the tap listener share the same fotos list, so
                                // pager positions line up with the full-screen viewer's positions.
                                ImageAdapter adapter = new ImageAdapter(AstroloverApp.activity, fotos, member.geschlecht);
                                ((ViewPager)root.findViewById(R.id.pager)).setAdapter(adapter);
                                ((ViewPager)root.findViewById(R.id.pager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        // Clearing all six first keeps exactly one indicator
                                        // selected for positions 0 to 5; any higher position
                                        // selects none.
                                        root.findViewById(R.id.foto1).setSelected(false);
                                        root.findViewById(R.id.foto2).setSelected(false);
                                        root.findViewById(R.id.foto3).setSelected(false);
                                        root.findViewById(R.id.foto4).setSelected(false);
                                        root.findViewById(R.id.foto5).setSelected(false);
                                        root.findViewById(R.id.foto6).setSelected(false);

                                        if (position == 0)
                                            root.findViewById(R.id.foto1).setSelected(true);
                                        if (position == 1)
                                            root.findViewById(R.id.foto2).setSelected(true);
                                        if (position == 2)
                                            root.findViewById(R.id.foto3).setSelected(true);
                                        if (position == 3)
                                            root.findViewById(R.id.foto4).setSelected(true);
                                        if (position == 4)
                                            root.findViewById(R.id.foto5).setSelected(true);
                                        if (position == 5)
                                            root.findViewById(R.id.foto6).setSelected(true);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                });

                                // Created once per entry and bound to this pager and fotos; only a
                                // confirmed single tap acts, opening the full-screen viewer.
                                GestureDetector mDetector = new GestureDetector(AstroloverApp.activity, new TapGestureListener((ViewPager)root.findViewById(R.id.pager), fotos));
                                ((ViewPager)root.findViewById(R.id.pager)).setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        // Returning false after feeding the detector leaves the
                                        // event to the ViewPager, so swiping still works alongside
                                        // tap detection.
                                        mDetector.onTouchEvent(motionEvent);

                                        return false;
                                    }
                                });


                                // Love members show the love block, all others the friend block.
                                if (member.isLove == 1) {
                                    root.findViewById(R.id.love).setVisibility(View.VISIBLE);
                                    root.findViewById(R.id.friend).setVisibility(View.GONE);
                                } else {
                                    root.findViewById(R.id.love).setVisibility(View.GONE);
                                    root.findViewById(R.id.friend).setVisibility(View.VISIBLE);
                                }

                                // A non-zero isLove wires button2 to the HoroskopMenu and hides
                                // button1's layout; isLove 0 wires button1 to the
                                // PersoenlichkeitsHoroskop and hides button2's layout, so one of
                                // the two horoskop entries stays visible.
                                if (member.isLove != 0) {
                                    root.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The viewer's own name comes from
                                            // AstroloverApp.myUsername; all other arguments are
                                            // the member's values, read at tap time.
                                            HoroskopMenu.newInstance(member.userId, member.sonne, member.mond,
                                                    member.venus, member.mars, member.geschlecht, member.benutzername,
                                                    AstroloverApp.myUsername, member.aszendent, member.horoskopStimmt, member.starmatch).show(AstroloverApp.activity.getSupportFragmentManager(), "Dialog Fragment");
                                        }
                                    });

                                    root.findViewById(R.id.button1layout).setVisibility(View.GONE);

                                } else {
                                    root.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            PersoenlichkeitsHoroskop.newInstance(member.userId, member.horoskopStimmt,
                                                    member.benutzername, member.sonne, member.mond, member.aszendent,
                                                    member.venus, member.mars, member.geschlecht, member.benutzername).show(AstroloverApp.activity.getSupportFragmentManager(), "Dialog Fragment");
                                        }
                                    });

                                    root.findViewById(R.id.button2layout).setVisibility(View.GONE);
                                }

                                root.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The twelve values are packed in a fixed order, from
                                        // sonne through mondknoten to aszendent.
                                        double gestirne[] = {member.sonne, member.mond, member.merkur, member.venus,
                                                member.mars, member.jupiter, member.saturn, member.uranus, member.neptun,
                                                member.pluto, member.mondknoten, member.aszendent};
                                        SpirituellTabelle.newInstance(member.userId, member.geschlecht, member.e3f15, member.esoterik, member.esoAusser, gestirne, member.aboutMe, member.memberSince).show(AstroloverApp.activity.getSupportFragmentManager(), "Dialog Fragment");
                                    }
                                });

                                root.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Recomputed from the member so the chat gets the same
                                        // rounded score the percentage shows, e.g. 72.6 becomes
                                        // 73.
                                        long starmatchF;

                                        if (member.isLove == 1)
                                            starmatchF = Math.round(member.starmatch);
                                        else
                                            starmatchF = Math.round(member.starmatchF);

                                        // The member's first picture becomes the chat image, or
                                        // null when the member has none.
                                        if (member.pics.size() > 0) {
                                            AstroloverApp.activeFragment = ChatFragment.newInstance(member.userId, member.pics.get(0), false, type, starmatchF, status);

                                        } else {
                                            AstroloverApp.activeFragment = ChatFragment.newInstance(member.userId, null, false, type, starmatchF, status);

                                        }

                                        FragmentTransaction fragmentTransaction = AstroloverApp.fragmentManager.beginTransaction();
                                        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

                                        // As with the message button, the chat is added over this
                                        // profile and kept on the back stack.
                                        fragmentTransaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                });

                                root.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // A member already liked or matched needs a yes in a
                                        // confirmation popup before the delete request; the no
                                        // choice has no listener and does nothing further. Any
                                        // other member is added straight away without a popup.
                                        if (member.isFavorit == 1) {
                                            AstroloverApp.showYesNoPopup("Achtung", "Möchtest Du wirklich diesen Like aufheben?", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    setFavorit(root, member, "delete");
                                                }
                                            }, null);
                                        } else if (member.isMatch == 1){
                                            AstroloverApp.showYesNoPopup("Achtung", "Möchtest Du wirklich diesen Match aufheben?", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    setFavorit(root, member, "delete");
                                                }
                                            }, null);
                                        } else {
                                            setFavorit(root, member, "add");
                                        }
                                    }
                                });


                                // Two cutoffs relative to now: three days ago and two months ago.
                                GregorianCalendar threeDays = new GregorianCalendar();
                                threeDays.add(GregorianCalendar.DATE, -3);

                                GregorianCalendar twoMonths = new GregorianCalendar();
                                twoMonths.add(GregorianCalendar.MONTH, -2);

                                // Members who joined within three days always get the new badge
                                // and those older than two months never do; in between it shows
                                // only if they joined after the viewer's last search. E.g. joined
                                // 10 days ago with the last search 20 days ago shows it.
                                if (threeDays.before(member.memberSince))
                                    root.findViewById(R.id.neu).setVisibility(View.VISIBLE);
                                else if (twoMonths.after(member.memberSince))
                                    root.findViewById(R.id.neu).setVisibility(View.GONE);
                                else if (AstroloverApp.myLastSearch.before(member.memberSince))
                                    root.findViewById(R.id.neu).setVisibility(View.VISIBLE);
                                else
                                    root.findViewById(R.id.neu).setVisibility(View.GONE);


                            } catch(Exception e) {
                                // Only this entry is lost; the loop continues with the next one.
                                Log.e("ShowProfileFrag", "Error loading: " + e);
                            }
                        }
                    } catch (Exception e) {
                        // Reached when the reply is not a JSON array string, so nothing from the
                        // reply is shown.
                        Log.e("MainActivity", "Exception: " + e);
                    }
                }
            }
        );

        // The request runs in the background; the view below is returned before any data is filled
        // in.
        task.execute(AstroloverApp.baseUrl + "/getResults.php");

        // The view with id button is hidden whenever the full layout is returned.
        root.findViewById(R.id.button).setVisibility(View.GONE);

        return root;
    }

    /**
     * Opens the aspect table for the fragment's type argument. Only "love" and "friend" show
     * anything; a profile opened from a profile-visit notification has no type and shows none.
     */
    private void showAspects(Member member) {
        // Logs an Answers content-view event with the viewer's id before any table opens.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Aspekte öffnen direkt").putContentType("Navigation").putContentId(AstroloverApp.userId));

        // equals is called on the literal, so a null type matches neither branch and no table
        // opens.
        if ("love".equals(type))
            HarmonieTabelle.newInstance(member.benutzername, member, type, member.harmonie, member.spannung, member.starmatch).show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");

        if ("friend".equals(type))
            HarmonieTabelle.newInstance(member.benutzername, member, type, member.harmonieF, member.spannungF, member.starmatchF).show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");

    }

    /**
     * action is add or delete, as chosen by the button5 handler; the request names the viewer as
     * userId, the member as favorit, whether the member is a love profile, and the type profil.
     */
    private void setFavorit(View root, Member member, String action) {
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("gefällt mir").putContentType("Navigation").putContentId(AstroloverApp.userId));

        Map<String, String> params = new HashMap<>();
        params.put("userId", AstroloverApp.userId);
        params.put("favorit", Integer.valueOf(member.userId).toString());
        if (member.isLove == 1)
            params.put("isLove", "1");
        else
            params.put("isLove", "0");
        params.put("action", action);
        params.put("type", "profil");

        HttpPostAsyncTask task = new HttpPostAsyncTask(
                params,
                new AsyncResponse() {
                    @Override
                    public void processFinish(Object result) {
                        // Replies 1 and 2 mark the member as favourite and fill the star; -1
                        // clears the flag and shows the empty star; any other reply leaves flag
                        // and star unchanged.
                        if (result.equals("1") || result.equals("2")) {
                            member.isFavorit = 1;
                            ((AppCompatImageButton)root.findViewById(R.id.button5)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_light_blue2));
                        }
                        if (result.equals("-1")) {
                            member.isFavorit = 0;
                            ((AppCompatImageButton)root.findViewById(R.id.button5)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_unselected2));
                        }

                        // "2" also opens the match dialog with the member's first picture, or null
                        // for a member without pictures (MatchDialog then shows the placeholder).
                        if (result.equals("2")) {
                            // The confetti uses the same settings as in the match branch of
                            // onCreateView.
                            MatchDialog.newInstance(member.userId, member.benutzername, member.pics.size() > 0 ? member.pics.get(0) : null, member.geschlecht, type, "message").show(AstroloverApp.activity.getSupportFragmentManager(), "Match Fragment");
                            ((KonfettiView)AstroloverApp.activity.findViewById(R.id.viewKonfetti)).build()
                                    .addColors(AstroloverApp.activity.getResources().getColor(R.color.colorPrimaryLighter),
                                            AstroloverApp.activity.getResources().getColor(R.color.colorPrimaryLight),
                                            AstroloverApp.activity.getResources().getColor(R.color.colorPrimary),
                                            AstroloverApp.activity.getResources().getColor(R.color.colorPrimaryDark),
                                    Color.WHITE)
                                    .setDirection(0.0, 359.0)
                                    .setSpeed(1f, 5f)
                                    .setFadeOutEnabled(true)
                                    .setTimeToLive(2000L)
                                    .addShapes(Shape.RECT, Shape.CIRCLE)
                                    .addSizes(new Size(12, 5f))
                                    .setPosition(-50f, ((KonfettiView)AstroloverApp.activity.findViewById(R.id.viewKonfetti)).getWidth() + 50f, -50f, -50f)
                                    .streamFor(300, 3500L);
                        }

                        // Whatever the reply, the three shared update timestamps are set to 24
                        // hours before now.
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.HOUR_OF_DAY, -24);
                        AstroloverApp.lastSearchUpdate = cal.getTime();
                        AstroloverApp.lastFavoritesUpdate = cal.getTime();
                        AstroloverApp.lastPartyUpdate = cal.getTime();
                    }
                }
        );

        // Sent to favorit.php on the same base URL as the results request; root and member are
        // captured so the reply updates this profile's star.
        task.execute(AstroloverApp.baseUrl + "/favorit.php");     }

    /**
     * Non-static inner class handling confirmed single taps on the photo pager; it holds the pager
     * and the same picture list the adapter shows.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        private ViewPager pager;
        private ArrayList pics;

        public TapGestureListener(ViewPager pager, ArrayList pics) {
            this.pager = pager;
            this.pics = pics;
        }

        /**
         * Opens the full-screen viewer over the pictures at the pager's current page; each page
         * change in the viewer moves the pager too, so the pager sits on the last picture viewed
         * when the viewer closes.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            new ImageViewer.Builder<>(AstroloverApp.activity, pics)
                    .setStartPosition(pager.getCurrentItem())
                    .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                        @Override
                        public void onImageChange(int position) {
                            pager.setCurrentItem(position);
                        }
                    })
                    .show();

            // Returning false reports the tap as not consumed.
            return false;
        }

    }
}
