/*
 * Shows the signed-in user's own profile, reading every displayed value from static fields on
 * AstroloverApp rather than from the fragment arguments. onCreateView inflates the layout and lets
 * loadProfile fill in the name with age, the sun-sign icon, a placeholder match text and a photo
 * pager. It then wires the buttons: two open dialogs fed with the user's own chart data, others
 * show explanatory popups, and one calls open() on the activity's guillotineAnimation. loadProfile
 * gathers the non-empty picture URLs into one list, which the pager adapter, the indicator dots
 * and the tap listener all share.
 */
package de.velnonia.astrolover.EditProfile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.frescoimageviewer.ImageViewer;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Search.ImageAdapter;
import de.velnonia.astrolover.Search.PersoenlichkeitsHoroskop;
import de.velnonia.astrolover.Search.SpirituellTabelle;

import java.util.ArrayList;
import java.util.Date;

public class MyProfile extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public MyProfile() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the argument Bundle so they survive fragment re-creation; onCreate
     * restores them into mParam1 and mParam2.
     */
    public static MyProfile newInstance(String param1, String param2) {
        MyProfile fragment = new MyProfile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the plain constructor has no arguments, so both fields stay null
        // in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);

        // Fills the view before the listeners are attached; it runs on every view creation, so a
        // rebuilt view shows the AstroloverApp values current at that moment.
        loadProfile(rootView);

        rootView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the personality dialog with the user's own chart values; parseInt throws
                // NumberFormatException unless userId is a decimal integer, and myUsername is
                // passed in two argument positions.
                PersoenlichkeitsHoroskop test = PersoenlichkeitsHoroskop.newInstance(Integer.parseInt(AstroloverApp.userId),AstroloverApp.myHoroskopPercent,AstroloverApp.myUsername,AstroloverApp.mySonne,AstroloverApp.myMond,AstroloverApp.myAszendent,AstroloverApp.myVenus,AstroloverApp.myMars,AstroloverApp.myGender,AstroloverApp.myUsername);
                test.show(AstroloverApp.activity.getSupportFragmentManager(), "Dialog Fragment");
            }
        });
        // The container of the second button is removed from the layout entirely in the
        // own-profile view.
        rootView.findViewById(R.id.button2layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Twelve chart values in fixed order, from Sonne at index 0 to Aszendent at index
                // 11; SpirituellTabelle receives them by position, so reordering changes which
                // value it reads as which.
                double aspects[] = {AstroloverApp.mySonne,AstroloverApp.myMond,AstroloverApp.myMerkur,AstroloverApp.myVenus,AstroloverApp.myMars,AstroloverApp.myJupiter,AstroloverApp.mySaturn,AstroloverApp.myUranus,AstroloverApp.myNeptun,AstroloverApp.myPluto,AstroloverApp.myMondknoten,AstroloverApp.myAszendent};
                // The leading argument is the literal 0, not the parsed userId used for button1.
                SpirituellTabelle test = SpirituellTabelle.newInstance(0,AstroloverApp.myGender,AstroloverApp.myHometown,AstroloverApp.mySpiritual,AstroloverApp.mySpiritualOther,aspects,AstroloverApp.myAboutMe,AstroloverApp.myMemberSince);
                test.show(AstroloverApp.activity.getSupportFragmentManager(), "Dialog Fragment");
            }
        });
        rootView.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Messages are only offered in the search view, so this button just shows a
                // cancelable popup.
                AstroloverApp.showCancelablePopup("Nur in Suchansicht","Du kannst dir selber keine Nachrichten schicken.");
            }
        });
        rootView.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AstroloverApp.showCancelablePopup("Sehr gut!","Sich selber zu m\u00F6gen ist sehr wichtig, wird von der App aber nicht unterst\u00FCtzt. ;)");
            }
        });
        rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the guillotineAnimation held by the shared activity.
                AstroloverApp.activity.guillotineAnimation.open();
            }
        });

        return rootView;
    }

    private void loadProfile(final View f){
        Date date = new Date();
        // Long division reduces the millisecond difference to whole days before it becomes a
        // double, so a partial day is dropped; for example 10000 days / 365.25 gives 27.38, shown
        // as 27 after intValue truncates.
        double diff = (date.getTime()-AstroloverApp.myBirthtime.getTime().getTime())/1000L/60L/60L/24L; //in ganzen tagen
        diff = diff / 365.25;

        ((TextView)f.findViewById(R.id.username)).setText(AstroloverApp.myUsername + ", " + (new Double(diff).intValue()));

        // Picks the sun-sign icon from 30-wide bands of mySonne: 95 lies in 90..<120 and selects
        // ic_krebs. Values below 0 land in the first branch, and 330 or more, including 360 and
        // above, land in the last; each else-if's lower bound is already implied by the failed
        // test before it.
        if(AstroloverApp.mySonne< 30){
            ((ImageView)f.findViewById(R.id.signIcon)).setImageDrawable(this.getActivity().getResources().getDrawable((R.drawable.ic_widder)));
        }else if(AstroloverApp.mySonne >= 30 && AstroloverApp.mySonne < 60){
            ((ImageView)f.findViewById(R.id.signIcon)).setImageDrawable(this.getActivity().getResources().getDrawable((R.drawable.ic_stier)));
        }else if(AstroloverApp.mySonne >= 60 && AstroloverApp.mySonne < 90){
            ((ImageView)f.findViewById(R.id.signIcon)).setImageDrawable(this.getActivity().getResources().getDrawable((R.drawable.ic_zwillinge)));
        }else if(AstroloverApp.mySonne >= 90 && AstroloverApp.mySonne < 120){
            ((ImageView)f.findViewById(R.id.signIcon)).setImageDrawable(this.getActivity().getResources().getDrawable((R.drawable.ic_krebs)));
        }else if(AstroloverApp.mySonne >= 120 &&AstroloverApp.mySonne < 150){
            ((ImageView)f.findViewById(R.id.signIcon)).setImageDrawable(this.getActivity().getResources().getDrawable((R.drawable.ic_loese)));
        }else if(AstroloverApp.mySonne >= 150 &&AstroloverApp.mySonne < 180){
            ((ImageView)f.findViewById(R.id.signIcon)).setImageDrawable(this.getActivity().getResources().getDrawable((R.drawable.ic_jungfrau)));
        }else if(AstroloverApp.mySonne >= 180 && AstroloverApp.mySonne < 210){
            ((ImageView)f.findViewById(R.id.signIcon)).setImageDrawable(this.getActivity().getResources().getDrawable((R.drawable.ic_waage)));
        }else if(AstroloverApp.mySonne >= 210 && AstroloverApp.mySonne < 240){
            ((ImageView)f.findViewById(R.id.signIcon)).setImageDrawable(this.getActivity().getResources().getDrawable((R.drawable.ic_skorpion)));
        }else if(AstroloverApp.mySonne >= 240 && AstroloverApp.mySonne < 270){
            ((ImageView)f.findViewById(R.id.signIcon)).setImageDrawable(this.getActivity().getResources().getDrawable((R.drawable.ic_schuetze)));
        }else if(AstroloverApp.mySonne >= 270 && AstroloverApp.mySonne < 300){
            ((ImageView)f.findViewById(R.id.signIcon)).setImageDrawable(this.getActivity().getResources().getDrawable((R.drawable.ic_steinbock)));
        }else if(AstroloverApp.mySonne >= 300 && AstroloverApp.mySonne < 330){
            ((ImageView)f.findViewById(R.id.signIcon)).setImageDrawable(this.getActivity().getResources().getDrawable((R.drawable.ic_wassermann)));
        }else if(AstroloverApp.mySonne >= 330){
            ((ImageView)f.findViewById(R.id.signIcon)).setImageDrawable(this.getActivity().getResources().getDrawable((R.drawable.ic_fische)));
        }


        ((TextView)f.findViewById(R.id.content)).setText("??%");
        ((TextView)f.findViewById(R.id.content)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The percentage only has meaning against another user, so the own profile shows a
                // placeholder, and a tap explains where the real value appears.
                AstroloverApp.showCancelablePopup("Nur in Suchansicht","Hier werden in der Suchansicht die Aspekte zwischen dir und dem jeweiligen Suchergebnis angezeigt.");
            }
        });


        // All six indicator dots start hidden and are shown again below according to how many
        // pictures were found.
        f.findViewById(R.id.foto1).setVisibility(View.GONE);
        f.findViewById(R.id.foto2).setVisibility(View.GONE);
        f.findViewById(R.id.foto3).setVisibility(View.GONE);
        f.findViewById(R.id.foto4).setVisibility(View.GONE);
        f.findViewById(R.id.foto5).setVisibility(View.GONE);
        f.findViewById(R.id.foto6).setVisibility(View.GONE);

        int counter = 0;
        // Non-empty picture URLs in slot order with gaps closed up; dot n therefore matches list
        // index n-1, not myPicN. This one list backs the pager, the dots and the full-screen
        // viewer.
        ArrayList<String> pics = new ArrayList<>();

        if(AstroloverApp.myPic1.length()>0){
            counter++;
            pics.add(AstroloverApp.myPic1);
        }else{
            // Fallback: Facebook-Profilbild als erstes Foto
            if(AstroloverApp.fbId.length()>0){
                counter++;
                // Used only when myPic1 is empty and fbId is not, so this URL always takes list
                // index 0.
                pics.add("https://graph.facebook.com/" + AstroloverApp.fbId + "/picture?type=large");
            }
        }

        if(AstroloverApp.myPic2.length()>0){
            counter++;
            pics.add(AstroloverApp.myPic2);
        }
        if(AstroloverApp.myPic3.length()>0){
            counter++;
            pics.add(AstroloverApp.myPic3);
        }
        if(AstroloverApp.myPic4.length()>0){
            counter++;
            pics.add(AstroloverApp.myPic4);
        }
        if(AstroloverApp.myPic5.length()>0){
            counter++;
            pics.add(AstroloverApp.myPic5);
        }
        if(AstroloverApp.myPic6.length()>0){
            counter++;
            pics.add(AstroloverApp.myPic6);
        }

        // counter always equals pics.size(). With one picture only this first block applies; for 2
        // to 6 the matching block shows the first counter dots, so myPic1 and myPic4 set gives
        // counter 2 and shows foto1 and foto2. With no pictures every dot stays hidden.
        if(counter>0){
            f.findViewById(R.id.foto1).setVisibility(View.VISIBLE);
        }if(counter==2){
            f.findViewById(R.id.foto1).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto2).setVisibility(View.VISIBLE);
        }
        if(counter==3){
            f.findViewById(R.id.foto1).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto2).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto3).setVisibility(View.VISIBLE);
        }
        if(counter==4){
            f.findViewById(R.id.foto1).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto2).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto3).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto4).setVisibility(View.VISIBLE);
        }
        if(counter==5){
            f.findViewById(R.id.foto1).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto2).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto3).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto4).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto5).setVisibility(View.VISIBLE);
        }
        if(counter==6){
            f.findViewById(R.id.foto1).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto2).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto3).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto4).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto5).setVisibility(View.VISIBLE);
            f.findViewById(R.id.foto6).setVisibility(View.VISIBLE);
        }

        // Marks the first dot as current to match the pager's starting page 0.
        if(counter>0){
            f.findViewById(R.id.foto1).setSelected(true);
            f.findViewById(R.id.foto2).setSelected(false);
            f.findViewById(R.id.foto3).setSelected(false);
            f.findViewById(R.id.foto4).setSelected(false);
            f.findViewById(R.id.foto5).setSelected(false);
            f.findViewById(R.id.foto6).setSelected(false);
        }

        ImageAdapter adapter = new ImageAdapter(AstroloverApp.activity,pics,AstroloverApp.myGender);
        ((ViewPager)f.findViewById(R.id.pager)).setAdapter(adapter);
        ((ViewPager)f.findViewById(R.id.pager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears every dot, then selects only the one at the new position; pics never
                // holds more than six entries, so a position past 5 does not occur.
                f.findViewById(R.id.foto1).setSelected(false);
                f.findViewById(R.id.foto2).setSelected(false);
                f.findViewById(R.id.foto3).setSelected(false);
                f.findViewById(R.id.foto4).setSelected(false);
                f.findViewById(R.id.foto5).setSelected(false);
                f.findViewById(R.id.foto6).setSelected(false);
                if(position == 0){f.findViewById(R.id.foto1).setSelected(true);}
                if(position == 1){f.findViewById(R.id.foto2).setSelected(true);}
                if(position == 2){f.findViewById(R.id.foto3).setSelected(true);}
                if(position == 3){f.findViewById(R.id.foto4).setSelected(true);}
                if(position == 4){f.findViewById(R.id.foto5).setSelected(true);}
                if(position == 5){f.findViewById(R.id.foto6).setSelected(true);}
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener gets the pager and the same pics list, so a tap can open the viewer at the
        // page now shown.
        final GestureDetector tapGestureDetector = new GestureDetector(AstroloverApp.activity, new TapGestureListener((ViewPager)f.findViewById(R.id.pager),pics));
        ((ViewPager)f.findViewById(R.id.pager)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only observes the events; returning false leaves them to the pager,
                // so swiping still works.
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * Turns a confirmed single tap on the pager into a full-screen view of the same pictures.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        private ViewPager pager ;
        private ArrayList pics;

        public TapGestureListener(ViewPager pager,ArrayList pics) {
            super();
            this.pager = pager;
            this.pics = pics;
        }

        /**
         * Fires only once the detector has ruled out a double tap, so a quick double tap does not
         * open the viewer.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Vollbildansicht ab dem aktuellen Foto; Blaettern dort synchronisiert den Pager
            new ImageViewer.Builder<>(AstroloverApp.activity, pics).setStartPosition(pager.getCurrentItem())
                    .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                        @Override
                        public void onImageChange(int position) {
                            // Paging in the viewer moves the pager to the same index, and through
                            // onPageSelected the dots follow, so both match the last picture
                            // viewed when the viewer closes.
                            TapGestureListener.this.pager.setCurrentItem(position);
                        }
                    }).show();
            // The result has no effect because the onTouch wrapper ignores what the detector
            // returns.
            return false;
        }
    }
}
