/*
 * Hosts partnership and personality horoscopes as two tabbed child fragments inside a full-screen
 * dialog. newInstance stores chart values and names in the arguments, and onCreate reads them back
 * and starts a German text-to-speech engine. onCreateView builds the tab bar and a ViewPager and
 * keeps tab and page selection in step in both directions. The adapter creates each child fragment
 * once and keeps it in a field, so a tab switch can stop playback in the tab being left. onDestroy
 * shuts the engine down.
 */
package de.velnonia.astrolover.Search;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.BadgeTabLayout;
import de.velnonia.astrolover.Utils.MyFlipHorizontalTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class HoroskopMenu extends DialogFragment {
    /**
     * id and stimmt are only passed on to the child fragments created in getItem.
     */
    private int id = 0;
    private int stimmt = 0;

    private double sun;
    private double moon;
    private double venus ;
    private double mars;
    private double ac;
    private  double starmatch = 0;
    private String geschlecht;
    private String benutzername;
    private String benutzername2;

    /**
     * Public, and created anew on each onCreateView; its page count comes from the tab bar.
     */
    public PagerAdapter adapter;
    private ViewPager viewPager;
    private BadgeTabLayout tabLayout;

    private TextToSpeech tts = null;

    private String text1 = "";
    private String text2 = "";
    private String text3 = "";

    private AppCompatImageButton button1;
    private AppCompatImageButton button2;
    private AppCompatImageButton button3;

    /**
     * Each flag is cleared in the speech listener's onDone together with the matching button icon.
     */
    private boolean playing1 =false;
    private boolean playing2 =false;
    private boolean playing3 =false;

    private HashMap<String,String> map = new HashMap<String, String>();

    /**
     * Collects each child fragment as getItem first creates it, so it holds at most one entry per
     * position.
     */
    private ArrayList<Fragment> tabs  = new ArrayList<Fragment>();

    /**
     * Null until the pager first asks getItem for that position; the tab listener only stops a
     * fragment once it is set.
     */
    private PartnerHoroskopFragment fragment1 = null;
    private PersoenlichkeitsHoroskopFragment fragment2 = null;


    /**
     * Everything goes into the arguments Bundle, which the fragment manager keeps when the dialog
     * is recreated, and onCreate reads it back.
     */
    public static HoroskopMenu newInstance(int id, double sun, double moon, double venus, double mars,
                                           String geschlecht, String benutzername,String benutzername2,double ac,int stimmt,double starmatch) {
        HoroskopMenu f = new HoroskopMenu();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("stimmt", stimmt);
        args.putDouble("sun", sun);
        args.putDouble("moon", moon);
        args.putDouble("venus", venus);
        args.putDouble("mars", mars);
        args.putDouble("ac", ac);
        args.putString("geschlecht", geschlecht);
        args.putString("benutzername", benutzername);
        args.putString("benutzername2", benutzername2);
        args.putDouble("starmatch", starmatch);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getArguments().getInt("id");
        stimmt = getArguments().getInt("stimmt");
        sun = getArguments().getDouble("sun");
        moon = getArguments().getDouble("moon");
        venus = getArguments().getDouble("venus");
        mars = getArguments().getDouble("mars");
        ac = getArguments().getDouble("ac");
        geschlecht = getArguments().getString("geschlecht");
        benutzername = getArguments().getString("benutzername");
        benutzername2 = getArguments().getString("benutzername2");
        starmatch = getArguments().getDouble("starmatch");

        // Initialisation is asynchronous: onInit is called later with SUCCESS or an error status,
        // and the activity held by the app serves as context.
        tts = new TextToSpeech(AstroloverApp.activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // A missing or unsupported German voice is only logged; the listener is still
                    // installed afterwards.
                    int result = tts.setLanguage(Locale.GERMAN);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                    }
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            // Any finished utterance resets all three buttons to the play icon and
                            // clears all three flags, whichever one was speaking.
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
                } else {
                    Log.e("error", "Initilization Failed!");
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_horoskop_menu, container, false);
        // The title feature must be requested before the dialog's window gets its content, which
        // happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        tabLayout = (BadgeTabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Partnerschaft"));
        tabLayout.addTab(tabLayout.newTab().setText("Persönlichkeit"));

        // GRAVITY_FILL spreads the two tabs over the full width of the bar.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setSelectedColor receives a tab index: 0 at start, then the new position on each
        // selection.
        tabLayout.setSelectedColor(0);

        // Tab 0 gets the heart icon and tab 1 the profile icon; each with(index) chain is finished
        // by build().
        tabLayout.with(0).icon(R.drawable.herz_klein);

        tabLayout.with(0).build();
        tabLayout.with(1).icon(R.drawable.ic_profil);
        tabLayout.with(1).build();

        viewPager = (ViewPager) rootView.findViewById(R.id.my_tab_pager_horoskop);
        // Child fragment manager because the pages live inside this dialog; the count comes from
        // the two tabs added above, so it is 2.
        adapter = new PagerAdapter
                (getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new MyFlipHorizontalTransformer());
        // Swiping moves the tab indicator through this listener, and tapping a tab moves the pager
        // in onTabSelected, which keeps both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                tabLayout.setSelectedColor(tab.getPosition());
                // Switching tab stops playback in the other tab's fragment, when getItem created
                // it; pages restored after a recreation are not in the fields.
                if (tab.getPosition() == 0 && fragment2 != null) {
                    fragment2.stop();
                }
                if (tab.getPosition() == 1 && fragment1 != null) {
                    fragment1.stop();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(new Double(AstroloverApp.getScreenWidth()).intValue(),
                new Double(AstroloverApp.getScreenHeight()).intValue()-60);
    }

    //Pager
    public class PagerAdapter extends FragmentPagerAdapter {

        int mNumOfTabs;

        /**
         * numberOfTabs fixes getCount; positions the pager asks for run from 0 to count minus one.
         */
        public PagerAdapter(FragmentManager fm, int numberOfTabs) {
            super(fm);
            mNumOfTabs = numberOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 is the partnership tab and position 1 the personality tab; with a count
            // of 2, the null default is never asked for.
            switch (position) {
                case 0:
                    if (fragment1 == null) {
                        // A second call for the same position returns the cached instance instead
                        // of building a new one; the partner fragment also receives starmatch.
                        fragment1 = PartnerHoroskopFragment.newInstance(id,sun, moon, venus, mars, geschlecht, benutzername, starmatch);
                        tabs.add(fragment1);
                    }
                    return fragment1;
                case 1:
                    if (fragment2 == null) {
                        // The personality fragment also receives stimmt, the ascendant ac and the
                        // second name, but not starmatch.
                        fragment2 = PersoenlichkeitsHoroskopFragment.newInstance(id,stimmt, benutzername, sun, moon, ac, venus, mars, geschlecht,benutzername2);
                        tabs.add(fragment2);
                    }
                    return fragment2;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Always the tab count given to the constructor, 2 here.
            return mNumOfTabs;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine keeps its service connection until it is shut down.
        tts.shutdown();
    }
}
