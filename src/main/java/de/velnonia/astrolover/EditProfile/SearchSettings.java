/*
 * Fills the search form from the profile values cached in AstroloverApp, lets the user edit them,
 * and on the button posts them to updateSettingsSearch.php. Only when the server answers "1" are
 * the sent values copied back into the AstroloverApp fields, so the cache and the server stay in
 * step. It then moves the search and party update stamps one day back. Finally it either leaves
 * through the search tab or replaces itself with the photo screen, depending on from. The hometown
 * field is the only value that can change from outside, through setLifetown.
 */
package de.velnonia.astrolover.EditProfile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.android.gms.location.places.ui.PlacePicker;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Search settings: whether love and/or friendship is wanted, the wanted gender ("m", "w" or "0"
 * for both), age range and distance of each, the sorting ("harmonie" or "zeit") and the home
 * town. from is "menu" or "registration"; in registration the next step is the photo screen.
 */
public class SearchSettings extends Fragment {
    /**
     * Key under which newInstance stores the from value that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read in onCreateView for the button label and hidden headings, and again in the save
     * callback to choose where a successful save leads.
     */
    private String from;
    private CheckBox love, friends;
    private RadioGroup loveGender, friendsGender, sorting;
    private EditText loveAgeFrom, loveAgeTo, loveKm, friendsAgeFrom, friendsAgeTo, friendsKm;
    private EditText lifetown;

    public SearchSettings() {
    }

    /**
     * The values go into the arguments Bundle so they survive the system recreating the fragment
     * through the empty constructor.
     */
    public static SearchSettings newInstance(String from, String param2) {
        SearchSettings fragment = new SearchSettings();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, from);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments from stays null.
        if (getArguments() != null) {
            from = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_settings, container, false);

        love = view.findViewById(R.id.love);
        // Every control starts from the cached AstroloverApp values, which change only after a
        // save the server accepted.
        love.setChecked(AstroloverApp.myWantsLove);
        loveGender = view.findViewById(R.id.love_gender);
        // checkGender selects the matching button; any value other than "m" or "w", "0" included,
        // selects the button for both.
        checkGender(loveGender, AstroloverApp.myLoveGender, R.id.love_m, R.id.love_w, R.id.love_all);
        // setNumber returns the field so sendData can read it later.
        loveAgeFrom = setNumber(view, R.id.love_age_from, AstroloverApp.myLoveAgeFrom);
        loveAgeTo = setNumber(view, R.id.love_age_to, AstroloverApp.myLoveAgeTo);
        loveKm = setNumber(view, R.id.love_km, AstroloverApp.myLoveKm);

        friends = view.findViewById(R.id.friends);
        friends.setChecked(AstroloverApp.myWantsFriends);
        friendsGender = view.findViewById(R.id.friends_gender);
        checkGender(friendsGender, AstroloverApp.myFriendsGender, R.id.friends_m, R.id.friends_w, R.id.friends_all);
        friendsAgeFrom = setNumber(view, R.id.friends_age_from, AstroloverApp.myFriendsAgeFrom);
        friendsAgeTo = setNumber(view, R.id.friends_age_to, AstroloverApp.myFriendsAgeTo);
        friendsKm = setNumber(view, R.id.friends_km, AstroloverApp.myFriendsKm);

        sorting = view.findViewById(R.id.sorting);
        // Any stored sorting other than "harmonie" shows "zeit" as chosen.
        sorting.check(AstroloverApp.mySorting.equals("harmonie") ? R.id.sort_harmonie : R.id.sort_zeit);

        lifetown = view.findViewById(R.id.lifelocation);
        // Not focusable, so a tap opens the place picker; MainActivity stores the result in
        // myHometown and calls setLifetown while this fragment is active.
        lifetown.setFocusable(false);
        lifetown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AstroloverApp.picker = 2;
                    // The picker's result comes back to the activity under PLACE_PICKER_REQUEST.
                    // An exception while building or starting the intent is swallowed, so the tap
                    // then does nothing.
                    AstroloverApp.activity.startActivityForResult(new PlacePicker.IntentBuilder().build(AstroloverApp.activity), MainActivity.PLACE_PICKER_REQUEST);
                } catch (Exception e) {

                }
            }
        });
        // Shows the current myHometown as soon as the view exists.
        setLifetown();

        // In the menu the step heading and page number are hidden and the button reads
        // "Speichern"; in registration the layout's own texts stay.
        if (from.equals("menu")) {
            view.findViewById(R.id.heading).setVisibility(View.GONE);
            view.findViewById(R.id.site_no).setVisibility(View.GONE);
            ((Button) view.findViewById(R.id.button)).setText("Speichern");
        }

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one kind of search must be ticked; otherwise only the popup shows and
                // nothing is sent.
                if (!love.isChecked() && !friends.isChecked()) {
                    AstroloverApp.showCancelablePopup("Fehler", "Bitte wähle aus, ob Du eine Partnerschaft oder Freundschaften suchst.");
                    return;
                }
                sendData();
            }
        });

        return view;
    }

    /**
     * Shows myHometown: a place-picker value "city,country,lat,lon" as "city, country", any other
     * value whole.
     */
    public void setLifetown() {
        // Example: "Berlin,Deutschland,52.52,13.40" splits into four parts and shows "Berlin,
        // Deutschland", while "Hamburg" gives one part and shows as it is.
        String[] parts = AstroloverApp.myHometown.split(",");
        if (parts.length == 4) {
            lifetown.setText(parts[0] + ", " + parts[1]);
        } else {
            lifetown.setText(AstroloverApp.myHometown);
        }
    }

    /**
     * Selects the button that matches the stored gender code.
     */
    private static void checkGender(RadioGroup group, String gender, int male, int female, int both) {
        if (gender.equals("m")) {
            group.check(male);
        } else if (gender.equals("w")) {
            group.check(female);
        } else {
            group.check(both);
        }
    }

    /**
     * Inverse of checkGender: any other checked button, or none at all, gives "0".
     */
    private static String gender(RadioGroup group, int male, int female) {
        if (group.getCheckedRadioButtonId() == male) return "m";
        if (group.getCheckedRadioButtonId() == female) return "w";
        return "0";
    }

    /**
     * Writes the int as decimal text into the field and returns the field.
     */
    private static EditText setNumber(View view, int id, int value) {
        EditText field = view.findViewById(id);
        field.setText(String.valueOf(value));
        return field;
    }

    /**
     * An empty or unreadable field keeps the value stored before.
     */
    private static String number(EditText field, int value) {
        // Parsing and printing again normalizes the text, e.g. "007" is sent as "7".
        // Integer.parseInt does not trim, so " 25", "" or a value beyond the int range throws and
        // the cached value is sent instead.
        try {
            return String.valueOf(Integer.parseInt(field.getText().toString()));
        } catch (NumberFormatException e) {
            return String.valueOf(value);
        }
    }

    /**
     * The form is final so the callback reads back exactly the values that were sent, not whatever
     * the controls show by the time the answer arrives.
     */
    private void sendData() {
        final Map<String, String> form = new HashMap<>();
        form.put("firebaseId", AstroloverApp.firebaseUser.getUid());
        form.put("loveWant", love.isChecked() ? "1" : "0");
        form.put("friendsWant", friends.isChecked() ? "1" : "0");
        form.put("loveGender", gender(loveGender, R.id.love_m, R.id.love_w));
        form.put("friendsGender", gender(friendsGender, R.id.friends_m, R.id.friends_w));
        form.put("loveAgeFrom", number(loveAgeFrom, AstroloverApp.myLoveAgeFrom));
        form.put("loveAgeTo", number(loveAgeTo, AstroloverApp.myLoveAgeTo));
        form.put("loveKm", number(loveKm, AstroloverApp.myLoveKm));
        form.put("friendsAgeFrom", number(friendsAgeFrom, AstroloverApp.myFriendsAgeFrom));
        form.put("friendsAgeTo", number(friendsAgeTo, AstroloverApp.myFriendsAgeTo));
        form.put("friendsKm", number(friendsKm, AstroloverApp.myFriendsKm));
        form.put("sortierung", sorting.getCheckedRadioButtonId() == R.id.sort_harmonie ? "harmonie" : "zeit");
        // The full myHometown is sent, not the shortened text the field shows.
        form.put("homeTown", AstroloverApp.myHometown);

        new HttpPostAsyncTask(form, new AsyncResponse() {
            @Override
            public void processFinish(Object o) {
                // Any answer other than exactly "1" is shown as the error text, and no cached
                // value changes.
                if (!o.toString().equals("1")) {
                    AstroloverApp.showCancelablePopup("Fehler", o.toString());
                    return;
                }
                // These come from the form, so the cache gets the same values the server got; the
                // later parseInt calls cannot fail because number() produced those strings.
                boolean wantsLove = form.get("loveWant").equals("1");
                boolean wantsFriends = form.get("friendsWant").equals("1");
                // The search menu has one tab per wanted kind, so it must be rebuilt.
                if (wantsLove != AstroloverApp.myWantsLove || wantsFriends != AstroloverApp.myWantsFriends) {
                    AstroloverApp.changeLoveFriendSearch = true;
                }
                AstroloverApp.myWantsLove = wantsLove;
                AstroloverApp.myWantsFriends = wantsFriends;
                AstroloverApp.myLoveGender = form.get("loveGender");
                AstroloverApp.myFriendsGender = form.get("friendsGender");
                AstroloverApp.myLoveAgeFrom = Integer.parseInt(form.get("loveAgeFrom"));
                AstroloverApp.myLoveAgeTo = Integer.parseInt(form.get("loveAgeTo"));
                AstroloverApp.myLoveKm = Integer.parseInt(form.get("loveKm"));
                AstroloverApp.myFriendsAgeFrom = Integer.parseInt(form.get("friendsAgeFrom"));
                AstroloverApp.myFriendsAgeTo = Integer.parseInt(form.get("friendsAgeTo"));
                AstroloverApp.myFriendsKm = Integer.parseInt(form.get("friendsKm"));
                AstroloverApp.mySorting = form.get("sortierung");

                // Force a refresh of search and party data
                Calendar c = Calendar.getInstance();
                // Both stamps get the same time, now minus one day.
                c.add(Calendar.HOUR_OF_DAY, -24);
                AstroloverApp.lastSearchUpdate = c.getTime();
                AstroloverApp.lastPartyUpdate = c.getTime();

                if (from.equals("menu")) {
                    // The search tab pops this screen off the back stack and loads anew.
                    AstroloverApp.activity.findViewById(R.id.button1layout).performClick();
                } else {
                    // activeFragment is set before the replace so the shared pointer matches what
                    // is shown. No back-stack entry is added, so Back does not return to this
                    // form.
                    AstroloverApp.activeFragment = FotoFragment.newInstance("registration", null);
                    FragmentTransaction transaction = AstroloverApp.fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.replace(R.id.fragment_container, AstroloverApp.activeFragment);
                    transaction.commit();
                }
            }
        }).execute(AstroloverApp.baseUrl + "/updateSettingsSearch.php");
    }
}
