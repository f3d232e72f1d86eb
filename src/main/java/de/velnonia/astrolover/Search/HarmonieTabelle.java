/*
 * Shows a compatibility breakdown for another member in a full-screen dialog whose table of
 * aspects comes from the server as HTML. newInstance packs the values into the arguments Bundle,
 * and onCreate copies them back into fields. onCreateView sends the stored member's planet
 * positions and the signed-in user's id in a background POST. When the reply arrives, it is loaded
 * into a WebView with the shortened username put in place of a placeholder. onResume then sizes
 * the window to the screen.
 */
package de.velnonia.astrolover.Search;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class HarmonieTabelle extends DialogFragment {
    private String username;
    /**
     * The Member this instance was created for, read back from the arguments in onCreate;
     * onCreateView reads it.
     */
    private Member myMember;

    private String type;

    private double harmonieWert;
    private double spannungWert;

    /**
     * Match percentage, shown rounded to a whole number in the starmatch text view.
     */
    private double starmatch;

    private String harmonie = "";
    private String spannung = "";

    private int mySignInt = 0;
    private int otherSignInt = 1;
    private String mySign = "";
    private String otherSign = "";

    private int myMoonInt = 0;
    private int otherMoonInt = 1;
    private String myMoon = "";
    private String otherMoon = "";

    /**
     * All values, myMember included, go into the arguments Bundle for onCreate to read back.
     */
    public static HarmonieTabelle newInstance(String username, Member myMember, String type, double harmonieWert, double spannungWert, double starmatch) {
        HarmonieTabelle f = new HarmonieTabelle();
        Bundle args = new Bundle();

        args.putString("username", username);
        args.putString("type", type);
        args.putDouble("harmonieWert", harmonieWert);
        args.putDouble("spannungWert", spannungWert);
        args.putDouble("starmatch", starmatch);

        // putSerializable only accepts a Serializable, so Member has to implement it for this to
        // compile; onCreate casts it back to Member.
        args.putSerializable("member", myMember);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        username = getArguments().getString("username");
        type = getArguments().getString("type");
        harmonieWert = getArguments().getDouble("harmonieWert");
        spannungWert = getArguments().getDouble("spannungWert");
        starmatch = getArguments().getDouble("starmatch");
        myMember = (Member) getArguments().getSerializable("member");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_harmonie_tabelle, container, false);
        // The title feature has to be requested before the dialog's window gets its content, which
        // DialogFragment sets after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((TextView) rootView.findViewById(R.id.banner)).setText("Astromatch Berechnung");

        // Names longer than six characters are cut to six plus a dot, e.g. "Sternenkind" becomes
        // "Sterne."; the reply callback reads this field, so it inserts the shortened form.
        if (username.length() > 6) {
            username = username.substring(0, 6) + ".";
        }
        ((TextView) rootView.findViewById(R.id.starmatch)).setText("Astromatch: " + Math.round(starmatch) + "%");


        // Each planet value is sent as its Double.toString text, e.g. 123.5 as "123.5", next to
        // the signed-in Firebase user's id.
        Map<String,String> parameterMap = new HashMap<String, String>();
        parameterMap.put("firebaseId",AstroloverApp.firebaseUser.getUid());
        parameterMap.put("sonne",Double.valueOf(myMember.sonne).toString());
        parameterMap.put("mond",Double.valueOf(myMember.mond).toString());
        parameterMap.put("merkur",Double.valueOf(myMember.merkur).toString());
        parameterMap.put("venus",Double.valueOf(myMember.venus).toString());
        parameterMap.put("mars",Double.valueOf(myMember.mars).toString());
        parameterMap.put("jupiter",Double.valueOf(myMember.jupiter).toString());
        parameterMap.put("saturn",Double.valueOf(myMember.saturn).toString());
        parameterMap.put("uranus",Double.valueOf(myMember.uranus).toString());
        parameterMap.put("neptun",Double.valueOf(myMember.neptun).toString());
        parameterMap.put("pluto",Double.valueOf(myMember.pluto).toString());
        parameterMap.put("mondknoten",Double.valueOf(myMember.mondknoten).toString());
        parameterMap.put("aszendent",Double.valueOf(myMember.aszendent).toString());

        // "love" adds isLove=1 and "friend" adds isFriend=1; any other type sends neither flag.
        if (type.equals("love")) {
            parameterMap.put("isLove","1");
        }
        if (type.equals("friend")) {
            parameterMap.put("isFriend","1");
        }

        String url = AstroloverApp.baseUrl + "/getAspects.php";
        // processFinish runs once the POST completes and treats the result as the response body
        // string.
        HttpPostAsyncTask postAsyncTask = new HttpPostAsyncTask(parameterMap,new AsyncResponse() {
            @Override
            public void processFinish(Object obj) {
                String data = (String)obj;
                Log.i("HarmonieTabelle:", "data: " + data);
                // Every "§username" in the reply is replaced before the fragment is wrapped in a
                // minimal html/body document for loadData.
                data = "<html><head></head><body>" + data.replace("§username", username) + "</body></html>";
                ((WebView) rootView.findViewById(R.id.tabelle)).loadData(data, "text/html; charset=utf-8", "utf-8");
            }
        });
        // The URL is the task's only argument; the request parameters were given to its
        // constructor.
        postAsyncTask.execute( new String[] { url });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is the screen width and height is the screen height less 60, both passed through
        // Double and truncated to int.
        getDialog().getWindow().setLayout(new Double(AstroloverApp.getScreenWidth()).intValue(),
                new Double(AstroloverApp.getScreenHeight()).intValue() - 60);
    }

}
