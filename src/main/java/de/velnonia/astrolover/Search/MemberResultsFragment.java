/*
 * Shows one member list inside a RecyclerView, taking its data from the static result lists held
 * in AstroloverApp. The column count, type and menu are passed through newInstance as arguments
 * and read back in onCreate. onCreateView then builds the list with an empty adapter and calls
 * loadData. loadData chooses the favorites, search or party list from menu and type, and sets the
 * empty-state text. A pull-to-refresh asks the activity to reload members and afterwards refreshes
 * whichever screen the menu value names. The host must implement
 * OnListFragmentInteractionListener, because onAttach stores it and onCreateView hands it to the
 * adapter.
 */
package de.velnonia.astrolover.Search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.EditProfile.SearchSettings;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.HeaderItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A fragment representing a list of members.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class MemberResultsFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate, so the two must stay in step, and "menu" is
     * used as a literal in both places.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_TYPE = "type";
    /**
     * Stays 1 when no arguments are present, which selects a single-column LinearLayoutManager.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private TextView info;
    private RecyclerView recyclerView;
    private String TAG = "MemberResult";
    private String type;
    public SwipeRefreshLayout pullToRefresh;
    /**
     * Compared against "search", "favorites" and "party" in loadData and in the refresh callback,
     * and any other value makes loadData skip every branch except the final scroll.
     */
    public String menu;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MemberResultsFragment() {
    }

    /**
     * Arguments survive fragment recreation, so passing the values this way lets onCreate read
     * them again after the system rebuilds the fragment.
     */
    public static MemberResultsFragment newInstance(int columnCount, String type, String menu) {
        MemberResultsFragment fragment = new MemberResultsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_TYPE, type);
        args.putString("menu", menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The values are read only when arguments exist, so a fragment built with the bare
            // constructor keeps a null type and menu, and loadData returns early for it.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            type = getArguments().getString(ARG_TYPE);
            menu = getArguments().getString("menu");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_list, container, false);

        // The help overlay in the activity is shown only once, because the flag is written with a
        // synchronous commit before the user even taps the dismiss button.
        if (!AstroloverApp.sharedPref.getBoolean("helpSuche", false)) {
            final View menuView = AstroloverApp.activity.findViewById(R.id.help);
            menuView.setVisibility(View.VISIBLE);
            SharedPreferences.Editor edit = AstroloverApp.sharedPref.edit();
            edit.putBoolean("helpSuche", true);
            edit.commit();
            final View verstanden = AstroloverApp.activity.findViewById(R.id.understood);
            verstanden.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AstroloverApp.activity.findViewById(R.id.help).setVisibility(View.GONE);
                }
            });
        }

        // Set the adapter
        if (view.findViewById(R.id.list) instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view.findViewById(R.id.list);
            // A transparent background is used when both AstroloverApp.myWantsLove and
            // myWantsFriends are set, or for the party type, and every other case gets the
            // background_stars2 drawable; type must not be null here or equals throws.
            if ((AstroloverApp.myWantsLove && AstroloverApp.myWantsFriends) || type.equals("party")) {
                recyclerView.setBackground(null);
                recyclerView.setBackgroundColor(AstroloverApp.activity.getResources().getColor(R.color.transparent));
            } else {
                recyclerView.setBackground(AstroloverApp.activity.getResources().getDrawable(R.drawable.background_stars2));
            }
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // The adapter starts with an empty list and receives real data only through setData in
            // loadData, and mListener is already set because onAttach runs before onCreateView.
            recyclerView.setAdapter(new MemberRecyclerViewAdapter(new ArrayList<Member>(), mListener, type));

            this.info = (TextView) view.findViewById(R.id.info);
            // info must be assigned before this call, since loadData returns immediately while
            // info is null.
            loadData();

            final View settings = view.findViewById(R.id.settings);
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Sucheinstellungen")
                            .putContentType("Navigation")
                            .putContentId(AstroloverApp.userId));
                    // The settings screen is added on top of the container instead of replacing
                    // it, and the back-stack entry lets Back return to this list; it also becomes
                    // AstroloverApp.activeFragment, and selectMenu receives -1.
                    Fragment fragment = SearchSettings.newInstance("menu", null);
                    AstroloverApp.activeFragment = fragment;
                    FragmentTransaction fragmentTransaction = AstroloverApp.fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    fragmentTransaction.add(R.id.fragment_container, AstroloverApp.activeFragment, "Sucheinstellungen");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    AstroloverApp.activity.selectMenu(-1);
                }
            });
            final View up = view.findViewById(R.id.up);
            up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerView.scrollToPosition(0);
                }
            });

            pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
            pullToRefresh.setDistanceToTriggerSync(AstroloverApp.getPixelDensity(200));
            pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // progressShown is set for the duration of the reload and cleared in onLoaded
                    // together with the spinner, and menu is passed on to getMembers so the
                    // activity knows which data to fetch.
                    AstroloverApp.progressShown = true;
                    AstroloverApp.activity.getMembers(new AstroloverApp.LoadedListener() {
                        @Override
                        public void onLoaded() {
                            // Each menu value refreshes its own screen: search reloads the search
                            // menu, favorites reloads the favorites menu and
                            // AstroloverApp.favoritesFragment when they exist, and party reloads
                            // this fragment.
                            if (menu.equals("search")) {
                                AstroloverApp.searchMenu.reload();
                            }
                            if (menu.equals("favorites")) {
                                if (AstroloverApp.favoritesMenu != null)
                                    AstroloverApp.favoritesMenu.reload();
                                if (AstroloverApp.favoritesFragment != null)
                                    AstroloverApp.favoritesFragment.loadData();
                            }
                            if (menu.equals("party")) {
                                loadData();
                            }
                            pullToRefresh.setRefreshing(false);
                            AstroloverApp.progressShown = false;
                        }
                    }, menu, "");
                }
            });


            // Favorites hide the settings button and add sticky headers, and the cast requires the
            // adapter to implement StickyHeaderInterface or it throws ClassCastException.
            if (menu.equals("favorites")) {
                settings.setVisibility(View.GONE);
                recyclerView.addItemDecoration(new HeaderItemDecoration(recyclerView, (HeaderItemDecoration.StickyHeaderInterface) recyclerView.getAdapter()));
            }
        }
        return view;
    }

    public void loadData() {
        // Returns early until arguments and onCreateView have supplied menu, type and info, so
        // calls made before the view exists do nothing.
        if (menu == null || type == null || info == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, -12);
        if (menu.equals("favorites")) {
            // The info text appears when the favorites list for this fragment's type is empty, for
            // example type "friend" with 0 friend favorites, even if love favorites exist.
            if ((type.equals("love") && AstroloverApp.getCountFavoritesLove() <= 0) || (type.equals("friend") && AstroloverApp.getCountFavoritesFriends() <= 0)) {
                this.info.setText("Du hast noch keine Likes ausgesucht. Gehe links auf Suche und markiere die Suchergebnisse rechts unten auf den Karten, die Dir gefallen. Diese werden dann hier aufgelistet.");
                this.info.setVisibility(View.VISIBLE);
            } else {
                this.info.setVisibility(View.GONE);
                // With both counts positive, type picks the list. With only one positive, that
                // list is shown whatever the type, though reaching this branch already means the
                // type's own list is the one that is non-empty.
                if (AstroloverApp.getCountFavoritesLove() > 0 && AstroloverApp.getCountFavoritesFriends() > 0) {
                    if (type.equals("love"))
                        ((MemberRecyclerViewAdapter) recyclerView.getAdapter()).setData(AstroloverApp.favoritesLove, menu);
                    if (type.equals("friend"))
                        ((MemberRecyclerViewAdapter) recyclerView.getAdapter()).setData(AstroloverApp.favoritesFriends, menu);

                } else {
                    if (AstroloverApp.getCountFavoritesLove() > 0)
                        ((MemberRecyclerViewAdapter) recyclerView.getAdapter()).setData(AstroloverApp.favoritesLove, menu);
                    if (AstroloverApp.getCountFavoritesFriends() > 0)
                        ((MemberRecyclerViewAdapter) recyclerView.getAdapter()).setData(AstroloverApp.favoritesFriends, menu);

                }
                ((MemberRecyclerViewAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
            }
        } else if (menu.equals("search")) {
            if (type.equals("love")) {
                // The info view is shown whenever the list holds at most one entry, so a single
                // entry alone still counts as empty here.
                if (AstroloverApp.searchResultLove.size() <= 1) {
                    info.setVisibility(View.VISIBLE);
                } else {
                    info.setVisibility(View.GONE);
                }
                ((MemberRecyclerViewAdapter) recyclerView.getAdapter()).setData(AstroloverApp.searchResultLove, menu);
            }
            if (type.equals("friend")) {
                if (AstroloverApp.searchResultFriends.size() <= 1) {
                    info.setVisibility(View.VISIBLE);
                } else {
                    info.setVisibility(View.GONE);
                }
                ((MemberRecyclerViewAdapter) recyclerView.getAdapter()).setData(AstroloverApp.searchResultFriends, menu);
            }
            ((MemberRecyclerViewAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
        } else if (menu.equals("party")) {
            if (AstroloverApp.searchResultParty.size() <= 0) {
                // An empty AstroloverApp.ssid selects the text asking the user to join a party
                // network, with an extra note about location from Android 8.1 (O_MR1) onward;
                // otherwise the text names activity.ssidTemp.
                if (AstroloverApp.ssid.length() == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        info.setText("Verbinde Dich mit dem WLAN auf einer Astrolover Party, dann bekommst Du hier die Astrolover nach Astromatch sortiert angezeigt, die mit dem gleichen WLAN verbunden sind. (Die Standort Funktion des Handys muss aktiv sein und die Berechtigung Standort muss erteilt werden) Oder veranstalte Dein eigenes Astrolover Event, einfach WLAN Namen auf den Deines Events ändern, WLAN Login Deinen Gästen mitteilen und darum bitten, die Astolover App zu installieren, schon geht's los. :) Nähere Infos auf unserer Webseite www.partyapp.example");
                    } else {
                        info.setText("Verbinde Dich mit dem WLAN auf einer Astrolover Party, dann bekommst Du hier die Astrolover nach Astromatch sortiert angezeigt, die mit dem gleichen WLAN verbunden sind. Oder veranstalte Dein eigenes Astrolover Event, einfach WLAN Namen auf den Deines Events ändern, WLAN Login Deinen Gästen mitteilen und darum bitten, die Astolover App zu installieren, schon geht's los. :) Nähere Infos auf unserer Webseite www.partyapp.example");
                    }
                } else {
                    info.setText("In dem WLAN " + AstroloverApp.activity.ssidTemp + " sind keine anderen Astrolover angemeldet, die Deinen Suchkriterien entsprechen (Du kannst sie über das kleine Icon rechts unten ändern, die Umkreis Einstellung wird in dieser Ansicht nicht berücksichtigt). Besuche eine Astrolover Party oder organisiere selber eine. Einfach WLAN Namen auf den Deines Events ändern (vorgegebener Name des Routers funktioniert nicht) und WLAN Login Deinen Gästen mitteilen, schon geht's los. :) Nähere Infos auf unserer Webseite www.partyapp.example");
                }
                info.setVisibility(View.VISIBLE);
            } else {
                info.setVisibility(View.GONE);
            }
            ((MemberRecyclerViewAdapter) recyclerView.getAdapter()).setData(AstroloverApp.searchResultParty, menu);
        }
        // The scroll to the top is delayed by 200 ms so it runs after the adapter change has been
        // laid out, and new Handler() binds to the calling thread's looper, so loadData must run
        // on a looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        }, 200);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails right at attach time with a
        // RuntimeException instead of later when a list item is used.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here keeps this fragment from holding the detached activity.
        mListener = null;
    }

    public String getType() {
        return type;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Called with the Member that was interacted with, and the adapter that receives mListener
         * is the one to trigger it.
         */
        void onListFragmentInteraction(Member item);
    }
}
