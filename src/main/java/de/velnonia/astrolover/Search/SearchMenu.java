/*
 * Builds one of three tabbed screens, chosen by mParam1: "search", "favorites" or "party".
 * onCreateView inflates the matching layout and adds tabs to the BadgeTabLayout based on the
 * user's wishes, favorite counts or Wi-Fi name. It then links the tabs to a SlowViewPager whose
 * PagerAdapter creates the page fragments. The tab count fixed in onCreateView sets how many pages
 * the adapter offers, and getItem repeats the same conditions to map each position to a page. Each
 * page created is recorded in tabs, which reload walks to refresh the result lists.
 */
package de.velnonia.astrolover.Search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.Party.PartyFragment;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.BadgeTabLayout;
import de.velnonia.astrolover.Utils.MyCardTransformer;
import de.velnonia.astrolover.Utils.SlowViewPager;

import java.util.ArrayList;

public class SearchMenu extends Fragment {

    private BadgeTabLayout tabLayout;
    private SlowViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * Every fragment the adapter has handed out, in creation order; reload searches it for result
     * lists to refresh.
     */
    private ArrayList<Fragment> tabs = new ArrayList<Fragment>();
    private String TAG = "SearchMenu";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Screen mode. It must be non-null by onCreateView, because it is compared there and in the
     * adapter with equals against search, favorites and party.
     */
    public String mParam1;
    private String mParam2;

    public static SearchMenu newInstance(String param1, String param2) {

        SearchMenu fragment = new SearchMenu();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;

        // Each of the three modes inflates its own layout, which must contain a tab_layout and
        // that mode's pager.
        if(mParam1.equals("search")) {
            rootView = inflater.inflate(R.layout.fragment_search_menu, container, false);
        }
        if(mParam1.equals("favorites")) {
            rootView = inflater.inflate(R.layout.fragment_favorites_menu, container, false);
        }
        if(mParam1.equals("party")) {
            rootView = inflater.inflate(R.layout.fragment_party_menu, container, false);
        }

        // TabLayout
        tabLayout = (BadgeTabLayout) rootView.findViewById(R.id.tab_layout);

        // k counts the tabs added so far, so each icon is built on the tab just added.
        int k = 0;
        //BADGE LOVE
        if ((AstroloverApp.myWantsLove == true && mParam1.equals("search")) || (AstroloverApp.getCountFavoritesLove() > 0 && mParam1.equals("favorites"))) {
            tabLayout.addTab(tabLayout.newTab().setText("Partnerschaft"));
            tabLayout.with(k).icon(R.drawable.herz_klein);
            tabLayout.with(k).build();
            k++;
        }
        //BADGE FRIENDS
        if ((AstroloverApp.myWantsFriends == true && mParam1.equals("search")) || (AstroloverApp.getCountFavoritesFriends() > 0 && mParam1.equals("favorites"))) {
            tabLayout.addTab(tabLayout.newTab().setText("Freundschaft"));
            tabLayout.with(k).icon(R.drawable.ic_friends);
            tabLayout.with(k).build();
            k++;
        }
        //Benutzername suchen
        if (mParam1.equals("search")) {
            // With both love and friends wanted, k is 2 and this becomes the third tab; with only
            // love wanted, k is 1 and it becomes the second tab.
            tabLayout.addTab(tabLayout.newTab().setText(""));
            // The tab strip is the TabLayout's first child and each tab view is one of its
            // children, so index k reaches the tab just added. A weight of 0.3 shrinks this
            // icon-only tab's share of the strip's width compared with tabs of larger weight.
            LinearLayout layout = (LinearLayout)((LinearLayout) tabLayout.getChildAt(0)).getChildAt(k);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.weight = 0.3f;
            layout.setLayoutParams(layoutParams);
            tabLayout.with(k).icon(R.drawable.ic_profil);
            tabLayout.with(k).build();
        }
        //PARTY
        if (mParam1.equals("party")) {
            tabLayout.addTab(tabLayout.newTab().setText("Face To Face"));
            tabLayout.with(0).icon(R.drawable.ic_party);
            tabLayout.with(0).build();
            // An empty ssidTemp shows a placeholder label instead of a blank tab.
            if("".equals(AstroloverApp.activity.ssidTemp)) {
                tabLayout.addTab(tabLayout.newTab().setText("[WIFI-NAME]"));
            }
            else {
                tabLayout.addTab(tabLayout.newTab().setText(AstroloverApp.activity.ssidTemp));
            }
            tabLayout.with(1).icon(R.drawable.ic_disco);
            tabLayout.with(1).build();
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedColor(0);

        // ViewPager
        if (mParam1.equals("search")) {
            viewPager = (SlowViewPager) rootView.findViewById(R.id.my_tab_pager);
            viewPager.setId(R.id.my_tab_pager);
        }
        if (mParam1.equals("favorites")) {
            viewPager = (SlowViewPager) rootView.findViewById(R.id.my_tab_pager_favorites);
            viewPager.setId(R.id.my_tab_pager_favorites);
        }
        if (mParam1.equals("party")) {
            viewPager = (SlowViewPager) rootView.findViewById(R.id.my_tab_pager_party);
            viewPager.setId(R.id.my_tab_pager_party);
        }

        viewPager.setDurationScroll(800);
        // The page count is fixed here from the tabs just added, and getItem must map each of
        // those positions to the page its tab stands for.
        adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        // Keeps up to two pages on each side alive; with at most three tabs, every page stays
        // created once it has been built.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setSaveFromParentEnabled(false);
        // Swiping the pager updates the tab selection, and the tab listener below moves the pager,
        // so the two stay in step either way.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Selecting a tab hides the keyboard, moves the pager to the tab's position and recolors
        // the strip for that position.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AstroloverApp.hideKeyboard();
                viewPager.setCurrentItem(tab.getPosition());
                tabLayout.setSelectedColor(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new MyCardTransformer());

        return rootView;
    }


    public class PagerAdapter extends FragmentPagerAdapter {

        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions follow the tab order from onCreateView. Example: search with only love
            // wanted has two tabs; position 0 passes the love test, and position 1 finds
            // myWantsFriends false and returns UsernameSearch. With both wishes set, positions 0,
            // 1 and 2 give love results, friend results and UsernameSearch.
            switch (position) {
                case 0:
                    if ((AstroloverApp.myWantsLove == true && mParam1.equals("search")) || (AstroloverApp.getCountFavoritesLove() > 0 && mParam1.equals("favorites"))) {
                        MemberResultsFragment tab1 = MemberResultsFragment.newInstance(1, "love", mParam1);
                        tabs.add(tab1);
                        return tab1;
                    }
                    else if(mParam1.equals("party")) {
                        // In party mode, position 0 is the face-to-face PartyFragment and position
                        // 1 is the party result list.
                        PartyFragment party = PartyFragment.newInstance(null, null);
                        tabs.add(party);
                        return party;
                    }
                    else {
                        // Favorites with only friend favorites have a single tab, so position 0
                        // falls through to friend results here.
                        MemberResultsFragment tab1 = MemberResultsFragment.newInstance(1, "friend", mParam1);
                        tabs.add(tab1);
                        return tab1;
                    }
                case 1:
                    //search
                    if(mParam1.equals("search")) {
                        if (AstroloverApp.myWantsLove == false || AstroloverApp.myWantsFriends == false) {
                            UsernameSearch tabx = UsernameSearch.newInstance(null, null);
                            tabs.add(tabx);
                            return tabx;
                        } else {
                            MemberResultsFragment tab2 = MemberResultsFragment.newInstance(1, "friend", mParam1);
                            tabs.add(tab2);
                            return tab2;
                        }
                    }
                    //Face to face
                    else if(mParam1.equals("party")) {
                        MemberResultsFragment tab2 = MemberResultsFragment.newInstance(1, "party", mParam1);
                        tabs.add(tab2);
                        return tab2;
                    }
                    //favorites
                    else {
                        // In favorites, position 1 exists only when both counts are above zero, so
                        // it is the friend list.
                        MemberResultsFragment tab2 = MemberResultsFragment.newInstance(1, "friend", mParam1);
                        tabs.add(tab2);
                        return tab2;
                    }
                case 2:
                    // Only search with both wishes set adds three tabs, so position 2 is the
                    // username search.
                    UsernameSearch tabx = UsernameSearch.newInstance(null, null);
                    tabs.add(tabx);
                    return tabx;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        /**
         * Removes the page fragment outright rather than detaching it, committing at once even
         * after state is saved. A page brought back into range is built anew by getItem and added
         * to tabs again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            getChildFragmentManager().beginTransaction().remove((Fragment)object).commitNowAllowingStateLoss();
        }
    }

    /**
     * Refreshes the result lists for this screen's mode. In party mode it also rebuilds the Wi-Fi
     * tab so the tab shows the current ssidTemp.
     */
    public void reload() {

        for(int i = 0; i < tabs.size(); i++) {
            if(tabs.get(i) instanceof MemberResultsFragment) {
                // Only lists whose menu matches this screen's mode are reloaded, and loadData runs
                // on each matching entry in tabs.
                if(((MemberResultsFragment) tabs.get(i)).menu.equals(mParam1)) {
                    ((MemberResultsFragment) tabs.get(i)).loadData();
                }
            }
        }

        // tabLayout stays null until onCreateView has run, so a call made before that only reloads
        // lists.
        if(mParam1 != null) {
            if (mParam1.equals("party")) {
                if(tabLayout != null) {
                    // A selected Wi-Fi tab is selected again once rebuilt, and the pager with it.
                    boolean selected = tabLayout.getSelectedTabPosition() == 1;
                    // Tab 1 is the Wi-Fi tab. It is removed and then added back at the end, which
                    // puts it at index 1 again because party mode has two tabs.
                    tabLayout.removeTabAt(1);
                    if ("".equals(AstroloverApp.activity.ssidTemp)) {
                        tabLayout.addTab(tabLayout.newTab().setText("[WIFI-NAME]"), selected);
                    } else {
                        tabLayout.addTab(tabLayout.newTab().setText(AstroloverApp.activity.ssidTemp), selected);
                    }
                    // The rebuilt tab needs its badge icon built again.
                    tabLayout.with(1).icon(R.drawable.ic_disco);
                    tabLayout.with(1).build();
                }
            }
        }
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim){

        // Zero means no animation was requested; returning null lets the transition run without
        // one.
        if (nextAnim == 0) {
            return null;
        }

        try {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d(TAG, "Animation started.");
                    // The activity's menuAnimation flag is set for the length of this transition
                    // and cleared in onAnimationEnd.
                    AstroloverApp.activity.menuAnimation = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.d(TAG, "Animation repeating.");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(TAG, "Animation ended.");
                    AstroloverApp.activity.menuAnimation = false;
                }
            });
            return anim;
        } catch (Exception e) {
            // If the animation cannot be loaded, the error is logged and the null below lets the
            // transition run without animation.
            Log.i(TAG, "Error: " + e);
        }

        return null;
    }
}
