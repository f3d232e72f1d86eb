/*
 * Shows a dialog in which the logged-in user reports the profile whose id the dialog was created
 * with. The id travels through the arguments bundle from newInstance to onCreate. Pressing the
 * button posts the report to report.php, and the dialog closes once the request returns.
 */
package de.velnonia.astrolover.Search;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class ReportDialog extends DialogFragment {

    private int id = 0;

    public ReportDialog() {

    }

    /**
     * Stores the reported profile's id in the arguments so it survives the fragment being
     * recreated.
     */
    public static ReportDialog newInstance(int id){

        ReportDialog f = new ReportDialog();
        Bundle args = new Bundle();
        args.putInt("id", id);
        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.id = getArguments().getInt("id");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.dialog_report, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView txt = (TextView)rootView.findViewById(R.id.banner);
        txt.setText("Profil melden");


        // The form is read at click time, so the checkboxes and message are taken as they are when
        // pressed. userId is the reported profile and senderId is the logged-in user.
        rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> map = new HashMap<>();
                map.put("userId", Integer.valueOf(id).toString());
                map.put("senderId", AstroloverApp.userId);

                CheckBox reason1 = (CheckBox) rootView.findViewById(R.id.reason1);
                // The fake and content keys are added only when their box is ticked; an unticked
                // reason is left out of the request rather than sent as a no. The message is
                // always sent, even when it is empty.
                if(reason1.isChecked()){
                    map.put("fake", "ja");
                }
                CheckBox reason2 = (CheckBox) rootView.findViewById(R.id.reason2);
                if(reason2.isChecked()){
                    map.put("content", "ja");
                }

                map.put("message", ((EditText)rootView.findViewById(R.id.info)).getText().toString());

                // The dialog closes on any response, whatever the server returned.
                new HttpPostAsyncTask(map , new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        dismiss();
                    }
                }).execute(AstroloverApp.baseUrl + "/report.php");
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Full screen width, with the height sized to the content.
        getDialog().getWindow().setLayout(new Double(AstroloverApp.getScreenWidth()).intValue(), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
