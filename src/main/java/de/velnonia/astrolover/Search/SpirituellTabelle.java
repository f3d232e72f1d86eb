/*
 * Shows a profile-data dialog: gender, place, member-since date, an optional free text, up to 30
 * yes/no answers shown as checkboxes, and a twelve-row table of zodiac positions. newInstance
 * packs all inputs into the fragment's argument bundle, onCreate copies them into fields,
 * onCreateView fills the inflated layout from those fields, and onResume sizes the dialog window.
 * The close button dismisses the dialog, and the report button opens a ReportDialog for the shown
 * userId. The answer string, the checkbox list and AstroloverApp.mySpiritual are matched by
 * character position, and the stars array is read at indices 0 to 11.
 */
package de.velnonia.astrolover.Search;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class SpirituellTabelle extends DialogFragment {

    /**
     * A value of 0 blocks reporting: the report button then shows an error popup instead of
     * opening ReportDialog.
     */
    private int userId = 0;
    private String gender = "";
    private String place = "";
    /**
     * One character per checkbox; "j" marks a box as checked and shown, any other character hides
     * that box.
     */
    private String values = "";
    private String esoAusser = "";
    /**
     * Degree values read at indices 0 to 11, one per table row; each value is passed to
     * AstroloverApp.getSign for the sign name and reduced modulo 30 for the position within the
     * sign.
     */
    private double[] stars;
    private String aboutMe;
    /**
     * Already formatted in newInstance, so this fragment only ever handles the display string.
     */
    private String memberSince;

    /**
     * The calendar is turned into text here, so the bundle carries a plain String; c must be
     * non-null because getTime is called on it.
     */
    public static SpirituellTabelle newInstance(int userId, String gender, String place,
                                                String values, String esoAusser, double[] stars,
                                                String aboutMe,  GregorianCalendar c) {
        SpirituellTabelle f = new SpirituellTabelle();

        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putString("gender", gender);
        args.putString("place", place);
        args.putString("values", values);
        args.putString("esoAusser", esoAusser);
        args.putDoubleArray("stars", stars);
        args.putString("aboutMe", aboutMe);
        // MEDIUM style in the device's default locale, so the shown date follows the phone's
        // language settings.
        String dateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(
                c.getTime());
        args.putString("memberSince", dateString);
        // Arguments are kept by the framework when the fragment is recreated, so onCreate can
        // reload every field from them.
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each field is replaced by the bundle value, so the initial values above only apply
        // before onCreate runs.
        userId = getArguments().getInt("userId");
        gender = getArguments().getString("gender");
        place = getArguments().getString("place");
        values = getArguments().getString("values");
        esoAusser = getArguments().getString("esoAusser");
        stars = getArguments().getDoubleArray("stars");
        aboutMe = getArguments().getString("aboutMe");
        memberSince =  getArguments().getString("memberSince");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spirituell_tabelle, container, false);
        // Removing the title must happen before the dialog receives its content view, which
        // DialogFragment sets only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        view.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userId 0 is refused with a popup; any other id opens the report dialog through
                // the app's shared activity fragment manager.
                if(userId == 0) {
                    AstroloverApp.showCancelablePopup("Fehler",
                            "Du kannst Dich nicht selber verpetzen.");
                } else {
                    ReportDialog reportDialog = ReportDialog.newInstance(userId);
                    reportDialog.show(AstroloverApp.activity.
                            getSupportFragmentManager(), "Report Fragment");
                }
            }
        });

        ((TextView) view.findViewById(R.id.banner)).setText("Profildaten");

        // Any value other than exactly "m", including an empty string, is shown as "weiblich".
        if(gender.equals("m"))
            ((TextView) view.findViewById(R.id.gender)).setText("männlich");
        else
            ((TextView) view.findViewById(R.id.gender)).setText("weiblich");

        String shortPlace = "";
        // Only a place with exactly four comma-separated parts is shortened to its first two, e.g.
        // "A,B,C,D" becomes "A, B"; any other count shows the full string.
        if(place.split(",").length == 4) {
            String[] arr = place.split(",");
            shortPlace = arr[0]+", ";
            shortPlace += arr[1];
            ((TextView) view.findViewById(R.id.place)).setText(shortPlace);
        } else {
            ((TextView) view.findViewById(R.id.place)).setText(place);
        }

        ((TextView) view.findViewById(R.id.member_since)).setText(memberSince);


        // An empty text hides both the heading and the text view instead of showing an empty
        // section.
        if(aboutMe.length() > 0)
            ((TextView) view.findViewById(R.id.aboutMe)).setText(aboutMe);
        else {
            view.findViewById(R.id.aboutMeHead).setVisibility(View.GONE);
            view.findViewById(R.id.aboutMe).setVisibility(View.GONE);
        }

        // Only this exact string of 30 "n" characters hides the header; the checkboxes are then
        // hidden one by one in the loop below.
        if(values.equals("nnnnnnnnnnnnnnnnnnnnnnnnnnnnnn")) {
            view.findViewById(R.id.spiritHeader).setVisibility(View.GONE);
        }

        // The list order defines the mapping: box at index i shows character i of values and is
        // compared with character i of mySpiritual.
        List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
        checkBoxes.add((CheckBox) view.findViewById(R.id.check1));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check2));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check3));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check4));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check5));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check6));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check7));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check8));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check9));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check10));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check11));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check12));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check13));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check14));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check15));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check16));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check17));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check18));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check19));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check20));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check21));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check22));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check23));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check24));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check25));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check26));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check27));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check28));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check29));
        checkBoxes.add((CheckBox) view.findViewById(R.id.check30));

        // Visits one box per character of values, so boxes beyond the string's length keep their
        // layout defaults.
        for(int i=0; i<values.length(); i++) {
            if (values.substring(i, i + 1).equals("j")) {
                checkBoxes.get(i).setChecked(true);
                // A checked box is made bold only when mySpiritual also has "j" at the same
                // position, since values is known to hold "j" there.
                if(AstroloverApp.mySpiritual.substring(i, i + 1).
                        equals(values.substring(i, i+1))) {
                    checkBoxes.get(i).setTextAppearance(AstroloverApp.activity, R.style.MyTextAppearanceBold);
                }
            } else
                checkBoxes.get(i).setVisibility(View.GONE);
            // Every visited box is disabled, so the checkboxes only display answers and cannot be
            // toggled.
            checkBoxes.get(i).setEnabled(false);
        }

        // Unlike the other strings, null is handled here: null or empty hides the heading and the
        // text.
        if(esoAusser != null && esoAusser.length() > 0)
            ((TextView) view.findViewById(R.id.esoAusser)).setText(esoAusser);
        else {
            view.findViewById(R.id.esoAusserHead).setVisibility(View.GONE);
            view.findViewById(R.id.esoAusser).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.cell1_1)).setText("Sonne");
        ((TextView) view.findViewById(R.id.cell1_2)).setText(AstroloverApp.getSign(stars[0]));
        // Degree within the sign and its arc minutes, e.g. 75.4567 gives "15.27", then
        // "15°27'". For 5.3 it gives "5°18", padded to "05°18'".
        String s = String.format(Locale.ROOT, "%d.%02d", (int) (stars[0] % 30), (int) (stars[0] % 1 * 60));
        // The dot from the format becomes the degree sign, e.g. "15.27" becomes "15°27".
        s = s.replace(".", "°");
        // A degree sign at index 1 means a one-digit degree, which gets a leading zero so every
        // entry has two degree digits.
        if(s.indexOf("°") == 1) {
            s = "0"+s;
        }
        // Keeps the degree part plus at most two minute characters; %02d always yields two digits
        // and minutes stay below 60, so "15°27" passes unchanged.
        String grad = s.substring(0, s.indexOf("°")+1+Math.min(2,
                s.substring(s.indexOf("°")+1).length()));

        // Appending the minute mark turns "15°27" into "15°27'".
        grad += "'";
        ((TextView) view.findViewById(R.id.cell1_3)).setText(grad);

        ((TextView) view.findViewById(R.id.cell2_1)).setText("Mond");
        // A moon value of exactly 0 leaves the sign and degree cells of this row untouched,
        // keeping whatever the layout defines.
        if(stars[1] != 0) {
            ((TextView) view.findViewById(R.id.cell2_2)).setText(AstroloverApp.getSign(stars[1]));
            s = String.format(Locale.ROOT, "%d.%02d", (int) (stars[1] % 30), (int) (stars[1] % 1 * 60));
            s = s.replace(".", "°");
            if(s.indexOf("°") == 1) {
                s = "0"+s;
            }
            grad = s.substring(0, s.indexOf("°")+1+
                    Math.min(2,s.substring(s.indexOf("°")+1).length()));

            grad += "'";
            ((TextView) view.findViewById(R.id.cell2_3)).setText(grad);
        }

        ((TextView) view.findViewById(R.id.cell3_1)).setText("Merkur");
        ((TextView) view.findViewById(R.id.cell3_2)).setText(AstroloverApp.getSign(stars[2]));
        // Same degree-and-minute formatting as the sun row, applied to stars[2]; this and the
        // following rows are always filled, even for a value of 0.
        s = String.format(Locale.ROOT, "%d.%02d", (int) (stars[2] % 30), (int) (stars[2] % 1 * 60));
        s = s.replace(".", "°");
        if(s.indexOf("°") == 1) {
            s = "0"+s;
        }
        grad = s.substring(0, s.indexOf("°")+1+
                Math.min(2,s.substring(s.indexOf("°")+1).length())) ;

        grad += "'";
        ((TextView) view.findViewById(R.id.cell3_3)).setText(grad);

        ((TextView) view.findViewById(R.id.cell4_1)).setText("Venus");
        ((TextView) view.findViewById(R.id.cell4_2)).setText(AstroloverApp.getSign(stars[3]));
        // Venus row uses stars[3] with the same formatting steps.
        s = String.format(Locale.ROOT, "%d.%02d", (int) (stars[3] % 30), (int) (stars[3] % 1 * 60));
        s = s.replace(".", "°");
        if(s.indexOf("°") == 1) {
            s = "0"+s;
        }
        grad = s.substring(0, s.indexOf("°")+1+
                Math.min(2,s.substring(s.indexOf("°")+1).length())) ;

        grad += "'";
        ((TextView) view.findViewById(R.id.cell4_3)).setText(grad);

        ((TextView) view.findViewById(R.id.cell5_1)).setText("Mars");
        ((TextView) view.findViewById(R.id.cell5_2)).setText(AstroloverApp.getSign(stars[4]));
        // Mars row uses stars[4].
        s = String.format(Locale.ROOT, "%d.%02d", (int) (stars[4] % 30), (int) (stars[4] % 1 * 60));
        s = s.replace(".", "°");
        if(s.indexOf("°") == 1) {
            s = "0"+s;
        }
        grad = s.substring(0, s.indexOf("°")+1+
                Math.min(2,s.substring(s.indexOf("°")+1).length()));

        grad += "'";
        ((TextView) view.findViewById(R.id.cell5_3)).setText(grad);

        ((TextView) view.findViewById(R.id.cell6_1)).setText("Jupiter");
        ((TextView) view.findViewById(R.id.cell6_2)).setText(AstroloverApp.getSign(stars[5]));
        // Jupiter row uses stars[5].
        s = String.format(Locale.ROOT, "%d.%02d", (int) (stars[5] % 30), (int) (stars[5] % 1 * 60));
        s = s.replace(".", "°");
        if(s.indexOf("°") == 1) {
            s = "0"+s;
        }
        grad = s.substring(0, s.indexOf("°")+1+
                Math.min(2,s.substring(s.indexOf("°")+1).length())) ;

        grad += "'";
        ((TextView) view.findViewById(R.id.cell6_3)).setText(grad);

        ((TextView) view.findViewById(R.id.cell7_1)).setText("Saturn");
        ((TextView) view.findViewById(R.id.cell7_2)).setText(AstroloverApp.getSign(stars[6]));
        // Saturn row uses stars[6].
        s = String.format(Locale.ROOT, "%d.%02d", (int) (stars[6] % 30), (int) (stars[6] % 1 * 60));
        s = s.replace(".", "°");
        if(s.indexOf("°") == 1) {
            s = "0"+s;
        }
        grad = s.substring(0, s.indexOf("°")+1+
                Math.min(2,s.substring(s.indexOf("°")+1).length())) ;

        grad += "'";
        ((TextView) view.findViewById(R.id.cell7_3)).setText(grad);

        ((TextView) view.findViewById(R.id.cell8_1)).setText("Uranus");
        ((TextView) view.findViewById(R.id.cell8_2)).setText(AstroloverApp.getSign(stars[7]));
        // Uranus row uses stars[7].
        s = String.format(Locale.ROOT, "%d.%02d", (int) (stars[7] % 30), (int) (stars[7] % 1 * 60));
        s = s.replace(".", "°");
        if(s.indexOf("°") == 1) {
            s = "0"+s;
        }
        grad = s.substring(0, s.indexOf("°")+1+
                Math.min(2,s.substring(s.indexOf("°")+1).length())) ;

        grad += "'";
        ((TextView) view.findViewById(R.id.cell8_3)).setText(grad);

        ((TextView) view.findViewById(R.id.cell9_1)).setText("Neptun");
        ((TextView) view.findViewById(R.id.cell9_2)).setText(AstroloverApp.getSign(stars[8]));
        // Neptune row uses stars[8].
        s = String.format(Locale.ROOT, "%d.%02d", (int) (stars[8] % 30), (int) (stars[8] % 1 * 60));
        s = s.replace(".", "°");
        if(s.indexOf("°") == 1) {
            s = "0"+s;
        }
        grad = s.substring(0, s.indexOf("°")+1+
                Math.min(2,s.substring(s.indexOf("°")+1).length()));

        grad += "'";
        ((TextView) view.findViewById(R.id.cell9_3)).setText(grad);

        ((TextView) view.findViewById(R.id.cell10_1)).setText("Pluto");
        ((TextView) view.findViewById(R.id.cell10_2)).setText(AstroloverApp.getSign(stars[9]));
        // Pluto row uses stars[9].
        s = String.format(Locale.ROOT, "%d.%02d", (int) (stars[9] % 30), (int) (stars[9] % 1 * 60));
        s = s.replace(".", "°");
        if(s.indexOf("°") == 1) {
            s = "0"+s;
        }
        grad = s.substring(0, s.indexOf("°")+1+
                Math.min(2,s.substring(s.indexOf("°")+1).length())) ;

        grad += "'";
        ((TextView) view.findViewById(R.id.cell10_3)).setText(grad);

        ((TextView) view.findViewById(R.id.cell11_1)).setText("Mondknoten");
        ((TextView) view.findViewById(R.id.cell11_2)).setText(AstroloverApp.getSign(stars[10]));
        // Lunar node row uses stars[10].
        s = String.format(Locale.ROOT, "%d.%02d", (int) (stars[10] % 30), (int) (stars[10] % 1 * 60));
        s = s.replace(".", "°");
        if(s.indexOf("°") == 1) {
            s = "0"+s;
        }
        grad = s.substring(0, s.indexOf("°")+1+
                Math.min(2,s.substring(s.indexOf("°")+1).length()));

        grad += "'";
        ((TextView) view.findViewById(R.id.cell11_3)).setText(grad);

        ((TextView) view.findViewById(R.id.cell12_1)).setText("Aszendent");
        // As with the moon, an ascendant value of exactly 0 leaves this row's sign and degree
        // cells unfilled.
        if(stars[11] != 0) {
            ((TextView) view.findViewById(R.id.cell12_2)).setText(AstroloverApp.getSign(stars[11]));
            s = String.format(Locale.ROOT, "%d.%02d", (int) (stars[11] % 30), (int) (stars[11] % 1 * 60));
            s = s.replace(".", "°");
            if(s.indexOf("°") == 1) {
                s = "0"+s;
            }
            grad = s.substring(0, s.indexOf("°")+1+
                    Math.min(2,s.substring(s.indexOf("°")+1).length())) ;

            grad += "'";
            ((TextView) view.findViewById(R.id.cell12_3)).setText(grad);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizes the window each time the fragment resumes: full screen width and screen height
        // minus 60, as pixel sizes for setLayout.
        getDialog().getWindow().setLayout(
                new Double(AstroloverApp.getScreenWidth()).intValue(),
                new Double(AstroloverApp.getScreenHeight()).intValue()-60);
    }
}
