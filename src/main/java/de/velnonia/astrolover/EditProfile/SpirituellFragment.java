/*
 * Builds one checkbox per entry of AstroloverApp.spiritList, ticks them from mySpiritual, and
 * prefills the other-interests and about-me fields. The button posts all three to
 * updateSettingsSpirituell.php. On the answer "1" it stores the sent values in AstroloverApp,
 * moves lastChatsUpdate a day back and pops the back stack. On any other answer it shows that
 * answer as an error and stays open.
 */
package de.velnonia.astrolover.EditProfile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * "Deine Interessen": one checkbox per entry of spiritList, saved as mySpiritual with 'j' or 'n'
 * at the entry's index, plus the other interests and the about-me text.
 */
public class SpirituellFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private CheckBox[] checks;
    private EditText other;
    private EditText aboutMe;

    public SpirituellFragment() {
    }

    public static SpirituellFragment newInstance(String param1, String param2) {
        SpirituellFragment fragment = new SpirituellFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spirituell, container, false);

        LinearLayout list = view.findViewById(R.id.spirit_list);
        // The boxes are created in code, so their number always follows spiritList.length.
        checks = new CheckBox[AstroloverApp.spiritList.length];
        for (int i = 0; i < checks.length; i++) {
            checks[i] = new CheckBox(getActivity());
            checks[i].setText(AstroloverApp.spiritList[i]);
            // Example: mySpiritual "jnj" with five entries ticks boxes 0 and 2; boxes 3 and 4 fall
            // beyond the string and stay unticked, as does any character other than 'j'.
            checks[i].setChecked(i < AstroloverApp.mySpiritual.length() && AstroloverApp.mySpiritual.charAt(i) == 'j');
            list.addView(checks[i]);
        }

        other = view.findViewById(R.id.other);
        other.setText(AstroloverApp.mySpiritualOther);
        aboutMe = view.findViewById(R.id.aboutMe);
        aboutMe.setText(AstroloverApp.myAboutMe);

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });

        return view;
    }

    private void sendData() {
        // The result has exactly one character per box, in list order; e.g. five boxes with the
        // first and last ticked give "jnnnj". A shorter stored string is thus rewritten at full
        // length.
        StringBuilder esoterik = new StringBuilder();
        for (CheckBox check : checks) {
            esoterik.append(check.isChecked() ? 'j' : 'n');
        }
        final Map<String, String> form = new HashMap<>();
        form.put("firebaseId", AstroloverApp.firebaseUser.getUid());
        form.put("esoterik", esoterik.toString());
        form.put("esoAusser", other.getText().toString());
        form.put("aboutMe", aboutMe.getText().toString());

        new HttpPostAsyncTask(form, new AsyncResponse() {
            @Override
            public void processFinish(Object o) {
                // Nothing is stored unless the server answers exactly "1".
                if (!o.toString().equals("1")) {
                    AstroloverApp.showCancelablePopup("Fehler", o.toString());
                    return;
                }
                // The cache takes the values from the form, so it matches what was sent.
                AstroloverApp.mySpiritual = form.get("esoterik");
                AstroloverApp.mySpiritualOther = form.get("esoAusser");
                AstroloverApp.myAboutMe = form.get("aboutMe");

                // The public rooms shown depend on the interests, so the chat lists load anew.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.HOUR_OF_DAY, -24);
                AstroloverApp.lastChatsUpdate = c.getTime();

                // The screen is left only after a successful save.
                AstroloverApp.fragmentManager.popBackStackImmediate();
            }
        }).execute(AstroloverApp.baseUrl + "/updateSettingsSpirituell.php");
    }
}
