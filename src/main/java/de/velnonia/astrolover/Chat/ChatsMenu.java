/*
 * Hosts the chat screen as two swipeable tabs, a private and a public ChatsFragment, which the
 * inner PagerAdapter creates on demand through the child fragment manager. Tab selection and page
 * swipes are linked both ways. Swiping moves the tab indicator through
 * TabLayoutOnPageChangeListener, and selecting a tab moves the pager and passes the tab's position
 * to setSelectedColor. reload swaps in a new adapter so the pages are built again.
 * onCreateAnimation keeps the activity's menuAnimation flag true while a transition runs.
 */
package de.velnonia.astrolover.Chat;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.BadgeTabLayout;
import de.velnonia.astrolover.Utils.MyFlipHorizontalTransformer;

import java.util.ArrayList;

public class ChatsMenu extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    public PagerAdapter adapter;
    private BadgeTabLayout tabLayout;
    /**
     * Every fragment that getItem creates is added here, so once pages are recreated the list
     * holds more entries than there are tabs.
     */
    public ArrayList<Fragment> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private String TAG = "ChatsMenu";

    public ChatsMenu() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChatsMenu.
     */
    public static ChatsMenu newInstance(String param1, String param2) {
        ChatsMenu fragment = new ChatsMenu();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chats_menu, container, false);

        tabLayout = (BadgeTabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("privat"));
        tabLayout.addTab(tabLayout.newTab().setText("öffentlich"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Index 0 matches the first tab, which is selected when the view is created.
        tabLayout.setSelectedColor(0);

        viewPager = (ViewPager) view.findViewById(R.id.my_tab_pager_chats);
        viewPager.setId(R.id.my_tab_pager_chats);
        // The page count comes from the tab count, which is two here, so the pager and the tabs
        // stay the same length.
        adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new MyFlipHorizontalTransformer());

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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

        return view;
    }

    public void reload() {
        // adapter is set only in onCreateView, so before that there is nothing to reload.
        if (adapter != null) {
            try {
                // A new adapter makes the pager ask for fresh pages; any exception is only logged.
                adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.i(TAG, "Error: " + e);
            }
        }
    }

    public class PagerAdapter extends FragmentPagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        /**
         * Position 0 gives the "private" list and position 1 the "public" list. Other positions
         * return null, but a count of two never asks for them.
         */
        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    ChatsFragment c = ChatsFragment.newInstance("private", null);
                    tabs.add(c);
                    return c;
                case 1:
                    ChatsFragment c2 = ChatsFragment.newInstance("public", null);
                    tabs.add(c2);
                    return c2;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The fragment is removed at once, so the next time this page is needed the pager
            // finds no existing fragment and calls getItem for a new one.
            getChildFragmentManager().beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // A resource id of zero means no animation was requested, so none is loaded and the flag
        // is left unchanged.
        if (nextAnim == 0) return null;
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d(TAG, "Animation started.");
                // menuAnimation is true only between the start and the end of this animation.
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
        return animation;
    }
}
