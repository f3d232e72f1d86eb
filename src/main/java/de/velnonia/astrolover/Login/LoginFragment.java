/*
 * Presents the login screen with two routes, a phone button and a Facebook login button, and holds
 * the static start-up logic that decides whether the screen is needed at all. The phone button
 * reuses a phone credential saved in shared preferences as JSON, or else opens TelefonDialog. A
 * Facebook success turns the access token into a Firebase credential, saves it as JSON under
 * "fbCredential" and signs in. Both routes end in AstroloverApp.signInWithCredential with the tag
 * "fbReg" or "telReg". Which buttons are shown depends on which credential keys already exist, and
 * loginWithSavedCredentials tries Facebook, then phone, before adding this fragment.
 */
package de.velnonia.astrolover.Login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.gson.Gson;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

public class LoginFragment extends Fragment {
    private String TAG ="loginFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Public so other classes can reach the image; it stays null until onCreateView has run.
     */
    public ImageView foreground;


    /**
     * Set in onAttach only when the host context implements OnLoginListener and cleared in
     * onDetach, so it can be null at any time.
     */
    private OnLoginListener mListener;

    public void showContent(boolean flag){
    }

    /**
     * Attaches an empty argument bundle; no values are passed in.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private LoginButton loginButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_login, container, false);
        foreground = (ImageView) view.findViewById(R.id.foreground);
        View telBt = view.findViewById(R.id.tel_button);
        telBt.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // When a phone credential was saved earlier, it is rebuilt from its Gson JSON and
                // used directly, skipping SMS verification entirely.
                if (AstroloverApp.sharedPref.contains("telCredential")) {
                    AstroloverApp.signInWithCredential((new Gson().fromJson(AstroloverApp.sharedPref.getString("telCredential", ""), PhoneAuthCredential.class)), "telReg");


                }
                else {
                    TelefonDialog dialog = TelefonDialog.newInstance();
                    // Shown through the activity's fragment manager held in AstroloverApp rather
                    // than this fragment's child manager.
                    dialog.show(AstroloverApp.activity.getSupportFragmentManager(), "Dialog Telefon");
                }
            }
        });
        // The activity's navigation and toolbar views are hidden while the login screen is on
        // display.
        AstroloverApp.activity.findViewById(R.id.navigation).setVisibility(View.GONE);
        AstroloverApp.activity.findViewById(R.id.toolbar).setVisibility(View.GONE);
        // Initialize Facebook Login button
        loginButton = (LoginButton) view.findViewById(R.id.login_button);
        loginButton.setReadPermissions("email", "public_profile", "user_birthday", "user_friends");
        // Facebook delivers the result to this callback only when the activity forwards its
        // activity result to this same callback manager.
        loginButton.registerCallback(AstroloverApp.mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("Login", "facebook:onSuccess");

                AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                // The saved JSON is only checked for presence in this class and removed on account
                // deletion; start-up rebuilds the Facebook credential from the SDK's current
                // access token instead.
                String credentialJson = new Gson().toJson(credential);
                SharedPreferences.Editor editor = AstroloverApp.sharedPref.edit();
                editor.putString("fbCredential", credentialJson);
                editor.commit();

                AstroloverApp.signInWithCredential(credential, "fbReg");
            }

            @Override
            public void onCancel() {
                Log.w("Login", "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("Login", "facebook:onError", error);

            }
        });
        // Only a Facebook credential is saved, so the phone button and the "or" separator are
        // hidden, leaving just Facebook; when both keys or neither are present, both routes stay
        // visible.
        if (!AstroloverApp.sharedPref.contains("telCredential") && AstroloverApp.sharedPref.contains("fbCredential")) {
            view.findViewById(R.id.tel_button).setVisibility(View.GONE);
            view.findViewById(R.id.or).setVisibility(View.GONE);
        }
        // The mirror case: only a phone credential is saved, so the Facebook button and separator
        // are hidden.
        if (AstroloverApp.sharedPref.contains("telCredential") && !AstroloverApp.sharedPref.contains("fbCredential")) {
            view.findViewById(R.id.login_button).setVisibility(View.GONE);
            view.findViewById(R.id.or).setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Decides the start path in a fixed order: a current Facebook token wins, then a saved phone
     * credential flagged as logged in, and only if neither applies is the login screen added.
     */
    public static void loginWithSavedCredentials() {

        // starting app if user has logged in before with Facebook user credentials
        if (isLoggedInFb()) {
            Log.w("LoginFragment", "handleFacebookAccessToken");
            // isLoggedInFb has just confirmed that the current token is non-null, so getToken
            // cannot fail on a missing token here.
            AuthCredential credential = FacebookAuthProvider.getCredential(AccessToken.getCurrentAccessToken().getToken());
            AstroloverApp.signInWithCredential(credential, "fbReg");
        }
        // starting app if user has logged in before with telephone credentials
        else {
            if (isLoggedInTel()) {
                PhoneAuthCredential credential = (new Gson().fromJson(AstroloverApp.sharedPref.getString("telCredential", ""), PhoneAuthCredential.class));
                AstroloverApp.signInWithCredential(credential, "telReg");
            }
            // user is not logged in before, start log in screen
            else {
                // The new fragment is stored as both loginFragment and activeFragment so other
                // code can find it, then added (not replaced) into fragment_container with a fade.
                AstroloverApp.loginFragment = LoginFragment.newInstance();
                AstroloverApp.activeFragment = AstroloverApp.loginFragment;
                FragmentTransaction fragmentTransaction = AstroloverApp.fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                fragmentTransaction.commit();
            }
        }
    }
    /**
     * Checks only the Facebook SDK's cached token; it says nothing about whether Firebase sign-in
     * succeeded.
     */
    public static boolean isLoggedInFb() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static boolean isLoggedInTel() {
        // Both the saved JSON and a "loggedIn" value of "1" are required; a missing flag defaults
        // to "0", so a credential saved without it does not count.
        return AstroloverApp.sharedPref.contains("telCredential") && AstroloverApp.sharedPref.getString("loggedIn", "0").equals("1");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnLoginListener) {
            mListener = (OnLoginListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Host activities implement this to receive a login notice; nothing in this class calls
     * onLogin.
     */
    public interface OnLoginListener {
        public void onLogin();
    }
}
