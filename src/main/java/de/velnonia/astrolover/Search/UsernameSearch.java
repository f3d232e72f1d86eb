/*
 * Takes a username from a text field and starts a member lookup either from the search button or
 * from any keyboard action. The lookup goes through the activity's getMembers in "username" mode,
 * which fills AstroloverApp.searchResultUsername. The callback then shows the no-results text when
 * that list is empty and sets a new card adapter over it.
 */
package de.velnonia.astrolover.Search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

/**
 * Last tab of the search menu: looks members up by username and lists them as cards.
 */
public class UsernameSearch extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private EditText username;
    private TextView info;
    private RecyclerView list;

    public UsernameSearch() {
    }

    public static UsernameSearch newInstance(String param1, String param2) {
        UsernameSearch fragment = new UsernameSearch();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_username_search, container, false);

        username = view.findViewById(R.id.username);
        info = view.findViewById(R.id.info);
        list = view.findViewById(R.id.list);
        // Cards are listed vertically.
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the keyboard action, so the keyboard's default handling
                // does not run as well.
                search();
                return true;
            }
        });

        return view;
    }

    private void search() {
        // Blank input such as "  " trims to "" and sends no request.
        String name = username.getText().toString().trim();
        if (name.length() == 0) return;
        AstroloverApp.hideKeyboard();
        // Results arrive through the shared list searchResultUsername, not as an argument, so the
        // callback reads that list once loading is done.
        AstroloverApp.activity.getMembers(new AstroloverApp.LoadedListener() {
            @Override
            public void onLoaded() {
                info.setVisibility(AstroloverApp.searchResultUsername.isEmpty() ? View.VISIBLE : View.GONE);
                // A new adapter per search replaces the previous results entirely.
                list.setAdapter(new MemberRecyclerViewAdapter(AstroloverApp.searchResultUsername, AstroloverApp.activity, "username"));
            }
        }, "username", name);
    }
}
