/*
 * Runs Firebase phone-number sign-in inside a full-screen dialog. The user picks a country prefix
 * from a spinner and enters an area code and a number, which are prefilled from shared preferences
 * when saved earlier; after checks, the combined number goes to
 * PhoneAuthProvider.verifyPhoneNumber. If verification completes at once, that credential is used;
 * if an SMS is sent, the layout switches to a code field and the same button is rebound to build
 * the credential from verificationId and the typed code. Both success paths save the credential
 * JSON, a "loggedIn" flag and the three number parts, copy them into AstroloverApp, sign in with
 * "telReg" and dismiss.
 */
package de.velnonia.astrolover.Login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

import java.util.concurrent.TimeUnit;

public class TelefonDialog extends DialogFragment {
    final String TAG = "Telefon Dialog";

    public static TelefonDialog newInstance() {
        return new TelefonDialog();
    }

    /**
     * tel1 is the country-prefix spinner, tel2 the area code, tel the rest of the number, and code
     * the SMS code field, which becomes visible only in onCodeSent.
     */
    private AppCompatSpinner tel1;
    private EditText tel2;
    private EditText tel;
    private EditText code;

    public TelefonDialog() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view =  inflater.inflate(R.layout.fragment_tel, container, false);

        // The feature must be requested before the dialog window gets its content, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        TextView banner = (TextView) view.findViewById(R.id.banner);
        banner.setText("Handynummer Login");

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tel = (EditText) view.findViewById(R.id.tel);
        tel1 = (AppCompatSpinner) view.findViewById(R.id.tel1);
        // Position 0 is the default and matches "+49" in the mapping below.
        tel1.setSelection(0);
        tel2 = (EditText) view.findViewById(R.id.tel2);
        code = (EditText) view.findViewById(R.id.code);

        // The mapping assumes the spinner items are ordered "+49", "+43", "+41"; a saved prefix
        // outside these three leaves the selection at 0, while area code and number are still
        // restored.
        if (AstroloverApp.sharedPref.contains("tel")) {
            if (AstroloverApp.sharedPref.getString("tel1", "").equals("+49")) {
                tel1.setSelection(0);
            }
            if (AstroloverApp.sharedPref.getString("tel1", "").equals("+43")) {
                tel1.setSelection(1);
            }
            if (AstroloverApp.sharedPref.getString("tel1", "").equals("+41")) {
                tel1.setSelection(2);
            }
            tel2.setText(AstroloverApp.sharedPref.getString("tel2",""));
            tel.setText(AstroloverApp.sharedPref.getString("tel",""));
        }

        view.findViewById(R.id.tel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Checks run in order, area code first, needing at least 3 characters, then the
                // number, needing at least 6; for example, area "030" with number "123456" passes
                // both.
                if (((EditText) view.findViewById(R.id.tel2)).getText().toString().length() < 3) {
                    AstroloverApp.showCancelablePopup("Fehler", "Bitte min. 3 Stellen bei der Vorwahl angeben!");
                }
                else {
                    if (((EditText) view.findViewById(R.id.tel)).getText().toString().length() < 6) {
                        AstroloverApp.showCancelablePopup("Fehler", "Bitte gib Deine Handynummer ein!");
                    }
                    else {
                        // A leading zero is stripped from the area code and written back into the
                        // field, because the country prefix takes its place: "+49" with "030" and
                        // "123456" becomes "+4930123456". The earlier length check makes
                        // substring(0, 1) safe.
                        if (((EditText) view.findViewById(R.id.tel2)).getText().toString().substring(0, 1).equals("0")) {
                            ((EditText) view.findViewById(R.id.tel2)).setText(((EditText) view.findViewById(R.id.tel2)).getText().toString().substring(1));
                        }

                        // Read after the rewrite above, so the copies hold the area code without
                        // its leading zero.
                        AstroloverApp.tel1 = tel1.getSelectedItem().toString();
                        AstroloverApp.tel2 = tel2.getText().toString();
                        AstroloverApp.tel3 = tel.getText().toString();
                        // The parts are joined with no separators or spaces.
                        String telNumber = tel1.getSelectedItem().toString() + tel2.getText().toString() + tel.getText().toString();
                        // The progress dialog stays up until one of the four callbacks hides it,
                        // each doing so on the UI thread.
                        AstroloverApp.showProgressDialog(true);
                        // After 60 seconds without automatic SMS retrieval,
                        // onCodeAutoRetrievalTimeOut fires; passing the activity ties the
                        // callbacks to its lifecycle.
                        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                telNumber,        // Phone number to verify
                                60,                 // Timeout duration
                                TimeUnit.SECONDS,   // Unit of timeout
                                AstroloverApp.activity,               // Activity (for callback binding)
                                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                            @Override
                            public void onVerificationCompleted(PhoneAuthCredential credential) {
                                AstroloverApp.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        AstroloverApp.showProgressDialog(false);
                                    }
                                });
                                Log.d(TAG, "onVerificationCompleted");
                                // This JSON is what LoginFragment later rebuilds, and "loggedIn"
                                // set to "1" is what isLoggedInTel requires before reusing it on
                                // start-up.
                                String credentialJson = new Gson().toJson(credential);
                                SharedPreferences.Editor editor = AstroloverApp.sharedPref.edit();
                                editor.putString("telCredential", credentialJson);
                                editor.putString("loggedIn", "1");
                                // Values are read back from the views, so the stored area code is
                                // the trimmed one.
                                editor.putString("tel1", ((AppCompatSpinner) view.findViewById(R.id.tel1)).getSelectedItem().toString());
                                editor.putString("tel2", ((EditText) view.findViewById(R.id.tel2)).getText().toString());
                                editor.putString("tel", ((EditText) view.findViewById(R.id.tel)).getText().toString());
                                editor.commit();
                                AstroloverApp.credential = credentialJson;

                                AstroloverApp.tel1 = ((AppCompatSpinner) view.findViewById(R.id.tel1)).getSelectedItem().toString();
                                AstroloverApp.tel2 = ((EditText) view.findViewById(R.id.tel2)).getText().toString();
                                AstroloverApp.tel3 = ((EditText) view.findViewById(R.id.tel)).getText().toString();

                                AstroloverApp.signInWithCredential(credential, "telReg");
                                // The callback can arrive after the dialog has gone, so getDialog
                                // is checked; the keyboard is hidden only when some view has
                                // focus.
                                if (getDialog() != null) {
                                    View focusView = getDialog().getCurrentFocus();
                                    if (focusView != null) {
                                        InputMethodManager inputManager = (InputMethodManager) AstroloverApp.activity
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                                    }
                                }
                                dismiss();
                            }

                            @Override
                            public void onVerificationFailed(final FirebaseException e) {
                                Log.w(TAG, "onVerificationFailed", e);
                                AstroloverApp.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        AstroloverApp.showProgressDialog(false);
                                        Toast.makeText(AstroloverApp.activity, "Fehler: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });

                                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                                    // Invalid request
                                } else if (e instanceof FirebaseTooManyRequestsException) {
                                    // The SMS quota for the project has been exceeded
                                }
                            }
                            @Override
                            public void onCodeSent(final String verificationId,
                                                   PhoneAuthProvider.ForceResendingToken token) {
                                AstroloverApp.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        AstroloverApp.showProgressDialog(false);
                                    }
                                });
                                Log.d(TAG, "onCodeSent:" + verificationId);
                                ((TextView) view.findViewById(R.id.headline)).setText("Code Verifizierung");
                                ((TextView) view.findViewById(R.id.info)).setText("Bitte trage hier den Verifizierungscode ein, den Du soeben per SMS erhalten haben solltest!");
                                tel1.setVisibility(View.GONE);
                                tel2.setVisibility(View.GONE);
                                tel.setVisibility(View.GONE);
                                code.setVisibility(View.VISIBLE);
                                view.findViewById(R.id.divider).setVisibility(View.GONE);

                                view.findViewById(R.id.tel_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View clickedView) {
                                        // Exactly 6 characters are required; "12345" and "1234567"
                                        // both show the error popup.
                                        if (code.getText().toString().length() != 6) {
                                            AstroloverApp.showCancelablePopup("Fehler", "Bitte gib den 6-stelligen Verifizierungs-Code ein!");
                                        }
                                        else {
                                            // The credential is built locally from verificationId
                                            // and the typed code and saved right away; whether the
                                            // code is correct is decided only when
                                            // signInWithCredential runs.
                                            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code.getText().toString());
                                            String credentialJson = new Gson().toJson(credential);
                                            SharedPreferences.Editor editor = AstroloverApp.sharedPref.edit();
                                            editor.putString("telCredential", credentialJson);
                                            editor.putString("loggedIn", "1");
                                            editor.putString("tel1", ((AppCompatSpinner) view.findViewById(R.id.tel1)).getSelectedItem().toString());
                                            editor.putString("tel2", ((EditText) view.findViewById(R.id.tel2)).getText().toString());
                                            editor.putString("tel", ((EditText) view.findViewById(R.id.tel)).getText().toString());
                                            editor.commit();
                                            AstroloverApp.credential = credentialJson;

                                            AstroloverApp.signInWithCredential(credential, "telReg");
                                            // getDialog is used without a null check; a click can
                                            // only arrive while the dialog's view is showing.
                                            View focusView = getDialog().getCurrentFocus();
                                            if (focusView != null) {
                                                InputMethodManager inputManager = (InputMethodManager) AstroloverApp.activity
                                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                                            }
                                            dismiss();
                                        }
                                    }
                                });

                            }
                            @Override
                            public void onCodeAutoRetrievalTimeOut(String verificationId) {
                                Log.w(TAG, "onVerificationTimeout");
                                AstroloverApp.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        AstroloverApp.showProgressDialog(false);
                                    }
                                });
                            }
                        });

                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same sizing as the privacy dialog: full screen width and screen height minus 60,
        // truncated by intValue.
        getDialog().getWindow().setLayout(new Double(AstroloverApp.getScreenWidth()).intValue(), new Double(AstroloverApp.getScreenHeight()).intValue()-60);
    }

}
