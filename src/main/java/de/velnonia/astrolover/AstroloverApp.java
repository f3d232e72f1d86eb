/*
 * Keeps the app's whole session and profile in static fields and provides the shared helpers the
 * screens call, with the Application subclass only setting up Crashlytics, preferences and Fresco
 * at start. Sign-in runs in one chain: signInWithCredential authenticates with Firebase, stores
 * the logged-in flag and calls login, which posts device and account data to the server. When the
 * server answers "0", login opens the registration screen, prefilled from Facebook when possible;
 * any other answer is parsed as a JSON profile into the my* fields, after which activity.onLogin()
 * is called. logout puts every profile field back to its declared default, clears the fragments
 * and signs out of Firebase and Facebook. Most helpers read the static activity, fragmentManager,
 * notificationManager, metrics and mAuth without checking them, so these must be assigned before
 * the helpers run, because this class only reads them.
 */
package de.velnonia.astrolover;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import de.velnonia.astrolover.Chat.ChatsMenu;
import de.velnonia.astrolover.EditProfile.BasicSettings;
import de.velnonia.astrolover.Login.LoginFragment;
import de.velnonia.astrolover.Login.TelefonDialog;
import de.velnonia.astrolover.Party.PartyFragment;
import de.velnonia.astrolover.Search.Member;
import de.velnonia.astrolover.Search.MemberResultsFragment;
import de.velnonia.astrolover.Search.SearchMenu;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.GetSocialException;
import im.getsocial.sdk.invites.FetchReferralDataCallback;
import im.getsocial.sdk.invites.InviteContent;
import im.getsocial.sdk.invites.LinkParams;
import im.getsocial.sdk.invites.ReferralData;
import im.getsocial.sdk.ui.GetSocialUi;
import im.getsocial.sdk.ui.ViewStateListener;
import im.getsocial.sdk.ui.invites.InviteUiCallback;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only onCreate runs as an instance method; everything else is static, so any class can read or
 * change this state without holding a reference to the Application.
 */
public class AstroloverApp extends Application {


    // Interface wird benutzt, um die Fragments benachrichtigen zu können, wenn die Suchanfragen bearbeitet sind
    public interface LoadedListener {
        void onLoaded();        // definiert also in jeder Klasse, die diese Klasse als LoadedListener definiert, die Funktion onLoaded(), die dann ausgeführt wird, wenn die Abfage vorbei ist
    }

    /**
     * showRateDialog shows its prompt when the stored call counter is a nonzero multiple of this
     * value, so with 30 the prompt appears when the counter has reached 30, 60, 90 and so on.
     */
    public static int runRateEvery = 30;       // ab welchem Run soll das Bewertungsfenster anzeigen?

    /**
     * Assigned in onCreate; login reopens the same preferences file by name through the activity,
     * so both handles read and write the same data.
     */
    public static SharedPreferences sharedPref;
    /**
     * Taken from a JVM system property when one is set, otherwise from the built-in default; every
     * server endpoint in this file is built by appending a script path to it.
     */
    public static final String baseUrl = System.getProperty("de.velnonia.astrolover.baseUrl", "https://www.dating-server.example/android9");         // Url zum Server
    /**
     * logout sets all four to null; nothing else in this class writes them.
     */
    public static Date lastSearchUpdate, lastFavoritesUpdate, lastChatsUpdate, lastPartyUpdate;         // Letzte Aktualisierung des Arrays
    /**
     * createNotificationChannel and the channel switch in login use this on Android O and newer
     * without a null check.
     */
    public static NotificationManager notificationManager;

    /**
     * signInWithCredential calls this without a null check, while updateFirebaseToken checks it
     * first.
     */
    public static FirebaseAuth mAuth;
    public static CallbackManager mCallbackManager;
    public static FirebaseUser firebaseUser;
    /**
     * Used as the context for dialogs, toasts, system services, assets and the sign-in listener,
     * so nearly every helper here fails if it is still null.
     */
    public static MainActivity activity;
    /**
     * Every fragment transaction in this class goes through this manager into
     * R.id.fragment_container.
     */
    public static FragmentManager fragmentManager;
    /**
     * Read only by getPixelDensity, which needs its density factor.
     */
    public static DisplayMetrics metrics;

    public static final int hoursTillSearchRefresh = 12, hoursTillChatRefresh = 4;    // Stunden bis zur nächsten Aktualisierung von Suche bzw. Chats

    // Für Rückgabe des Tokens, fürs Login und Fehlermeldungen
    public static String TAG = "AstroloverApp";

    // Telefonnummer für die Tel-Registrie
    public static String tel1 = "", tel2 = "", tel3 = "";

    public static String credential = "";

    /**
     * login parses the server's string value with Integer.parseInt; a non-numeric value throws and
     * ends in login's error toast.
     */
    public static int allTextAccess;
    public static int linkRepeat;
    /**
     * Set from the server's login answer and cleared by logout, together with userId.
     */
    public static String astroToken = "";
    public static String serverSessionId = "";
    public static String userId = "";
    public static String fbId = "";
    public static String ssid = "";
    public static int ssidCount = 0;

    public static String myEmail = "";
    public static String myUsername = "";
    public static String myGender = "";
    /**
     * login replaces this with the birth date from the server; when no hour is known the time is
     * set to 12:00.
     */
    public static Calendar myBirthtime = Calendar.getInstance();
    /**
     * -1 means no birth time is known; login stores the server's hour here unchanged, so -1 stays
     * -1.
     */
    public static int myBirthHour = -1, myBirthMinute = -1;
    public static String myBirthTown = "";
    public static String myHometown = "";
    public static boolean myWantsLove = true;
    public static boolean myWantsFriends = true;
    public static String myLoveGender = "0";
    /**
     * These search defaults are the same values logout restores, so a fresh start and a logout
     * leave the same settings.
     */
    public static int myLoveAgeFrom = 18;
    public static int myLoveAgeTo = 48;
    public static int myLoveKm = 100;
    public static String myFriendsGender = "0";
    public static int myFriendsAgeFrom = 18;
    public static int myFriendsAgeTo = 58;
    public static int myFriendsKm = 100;

    public static String mySorting = "harmonie";
    public static String mySpiritual = "nnnnnnnnnnnnnnnnnnnnnnnnnnnnnn"; // Ein Zeichen je Eintrag in spiritList
    public static String mySpiritualOther = ""; // Was interessiert mich sonst noch auf diesem Gebiet?
    public static String myAboutMe = "";
    /**
     * Stays null until a successful login parses the server's memberSince string.
     */
    public static GregorianCalendar myMemberSince = null;
    /**
     * login sets this to the current time when the server sends a year of 0000 for lastLogin.
     */
    public static GregorianCalendar myLastSearch = null;
    public static int myHoroskopPercent = 0;
    public static int myCoins = 0;
    public static String myRecommendedBy = ""; // Person, die mir die App weitergereicht hat
    /**
     * True only when the server's version field equals "old".
     */
    public static boolean appOld = false;
    public static boolean myReceiveMessagesFromAll = true;
    public static boolean myWithSound = true;
    public static int picker = 0;
    /**
     * login sets only year, month and day from the server; the time of day stays the moment of
     * login.
     */
    public static Date benutzernameChanged;

    // Werte der aktuellen Konstellationen
    public static double mySonne = -1, myMond = -1, myMerkur= -1, myVenus= -1, myMars= -1, myJupiter= -1, mySaturn= -1, myUranus= -1, myNeptun= -1, myPluto= -1;
    /**
     * -1 marks a position that is not loaded; getSign(-1) still returns the first sign, because
     * any value below 30 falls into that branch.
     */
    public static double myMondknoten = -1;
    public static double myAszendent = -1;


    /**
     * login overwrites a picture only when the server's JSON has its key, so a missing key keeps
     * the previous value until logout clears all six.
     */
    public static String myPic1 = "", myPic2 = "";
    public static String myPic3 = "", myPic4 = "";
    public static String myPic5 = "", myPic6 = "";


    public static InviteContent inviteContent;


    /**
     * Lets showProgressDialog ignore a second show request while a spinner is already open.
     */
    public static boolean progressShown = false;
    public static ProgressDialog progressDialog;

    // Globale Variablen
    public static SearchMenu searchMenu = null;
    /**
     * Cached screen instances; logout sets six of these seven to null.
     */
    public static MemberResultsFragment memberResultsFragment = null;
    public static SearchMenu favoritesMenu = null;
    public static MemberResultsFragment favoritesFragment = null;
    public static ChatsMenu chatsMenu = null;
    public static SearchMenu partyMenu = null;
    public static PartyFragment partyFragment = null;

    // Hilfsvariablen für Backstack
    public static String lastTag = "";
    /**
     * The fragment most recently added to or put into the container by the sign-in and
     * registration code.
     */
    public static Fragment activeFragment = null;
    /**
     * signInWithCredential creates a new instance after a failed sign-in; logout hides its
     * foreground view when both exist.
     */
    public static LoginFragment loginFragment;

    // Für Erkennen, ob sich die Einstellungen nach Suche geändert haben.
    public static boolean changeLoveFriendSearch = false;

    /**
     * Member lists per search kind, kept here so they outlive the fragments that show them.
     */
    public static List<Member> searchResultLove = new ArrayList<>();
    public static List<Member> searchResultFriends = new ArrayList<>();
    public static List<Member> searchResultUsername = new ArrayList<>();
    public static List<Member> searchResultParty = new ArrayList<>();

    /**
     * getCountFavoritesLove and getCountFavoritesFriends count only entries whose userId is above
     * 0.
     */
    public static List<Member> favoritesLove = new ArrayList<>();
    public static List<Member> favoritesFriends = new ArrayList<>();


    public static HashMap<String, String> sunSunParship;
    public static HashMap<String, String> marsMarsParship;
    public static HashMap<String, String> venusMarsSex;
    public static HashMap<String, String> moonMoonParship;
    public static HashMap<String, String> venusSex;
    public static HashMap<String, String> sunPerson;
    public static HashMap<String, String> sunMoonPerson;
    public static HashMap<String, String> sunAcPerson;
    public static HashMap<String, String> marsSex;

    // Liste der Themen, für die sich die User interessieren
    public static String[] spiritList = {"Astrologie", "Astralreisen", "Aura Soma", "Bachblüten", "Bioenergetik", "Buddhismus", "Chakren", "Channeling", "Christentum",
            "Feng Shui", "Hand lesen", "Heilsteine", "Hinduismus", "Homöopathie", "Hypnose", "Islam", "Judentum", "Kampfsport", "Meditation", "Pendeln", "Reiki", "Reinkarnation",
            "Satsang", "Schamanismus", "Tantra", "Tarot", "Traumdeutung", "Ufos", "Wahrsagerei", "Yoga"};

    // Überschriften für die Charaktereinschätzung
    public static String[] headings = {"Pionier", "Bodenständige", "Geschichtenerzähler", "Sensitive", "König", "Perfektionist",
            "Diplomat", "Zauberer", "Philosoph", "Stratege", "Revolutionär", "Romantiker"};
    /**
     * Twelve entries, as in headings and headingsAc, one for each of the twelve 30-degree ranges
     * that getSign distinguishes.
     */
    public static String[] headingsMoon = {"Kriegers", "Musikers", "Lehrers", "Heilers", "Schauspielers", "Dieners",
            "Künstlers", "Psychologen", "Forschers", "Vaters", "Wissenschaftlers", "Träumers"};
    public static String[] headingsAc = {"Verkäufers", "Kochs", "Journalisten", "Seelsorgers", "Präsidenten", "Kritikers",
            "Liebhabers", "Magiers", "Reisenden", "Buchhalters", "Paradiesvogels", "Dichters"};

    /** zuerst wird onCreate() ausgeführt, dann onLogin() */

    @Override
    public void onCreate() {
        // The base Application setup must run before the libraries below get this context.
        super.onCreate();

        // Crashlytics has to be registered with Fabric before Crashlytics.log is called further
        // down and in the sign-in code.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        // Private preferences file; the keys loggedIn, fbCredential, ton, counter and rated in
        // this class all live here.
        sharedPref = getSharedPreferences("de.velnonia.astrolover.preferences", Context.MODE_PRIVATE);

        // Fresco has to be initialized before any Fresco image view is inflated.
        Fresco.initialize(this);

        Crashlytics.log("AstroloverApp gestartet");
        Log.i("AstroloverApp", "onCreate()");
    }


    /**
     * Sends a new push token to the server, but only when a Firebase user is signed in; otherwise
     * the call does nothing.
     */
    public static void updateFirebaseToken(String firebaseToken) {

        if(mAuth != null && mAuth.getCurrentUser() != null) {

            Crashlytics.log("updateFirebaseToken mit User: "+mAuth.getCurrentUser());

            Map<String, String> map = new HashMap<>();
            map.put("firebaseId", mAuth.getCurrentUser().getUid());
            map.put("firebaseToken", firebaseToken);
            // The server's answer is ignored, so a failed update is not retried from here.
            new HttpPostAsyncTask(map, new AsyncResponse() {
                @Override
                public void processFinish(Object response) {

                }
            }).execute(baseUrl + "/updateFirebaseToken.php");
        }
    }

    /**
     * Signs in to Firebase and, on success, continues with login; calledFrom selects extra
     * handling on failure ("telReg" reopens the phone dialog, "fbReg" drops the stored Facebook
     * credential).
     */
    public static void signInWithCredential(final AuthCredential credential, final String calledFrom) {
        // The spinner opened here is closed at the end of the callback on both the success and the
        // failure path.
        showProgressDialog(true);

        // The listener is bound to the activity, so Play services removes it when that activity
        // stops and no callback arrives afterwards.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {

                            // On successful sign in, go ahead and login
                            Log.e(TAG, "Token: "+FirebaseInstanceId.getInstance().getToken());
                            // Must be set before login is called, because login reads the provider
                            // data and uid from this field.
                            firebaseUser = mAuth.getCurrentUser();

                            FirebaseMessaging.getInstance().subscribeToTopic("all");

                            // Stored as the string "1"; logout writes "0" to the same key.
                            SharedPreferences.Editor editor = sharedPref.edit();    // und speichern, dass User eingeloggt ist
                            editor.putString("loggedIn", "1");
                            editor.commit();

                            Log.d(TAG, "signInWithCredential:success, E-Mail: " + firebaseUser.getEmail()
                                    + " Phone: " + firebaseUser.getPhoneNumber());
                            // The empty referral link makes login skip its automatic invitation
                            // messages.
                            login(""); // Login für Astrolover-Datenbank ...
                        } else {

                            // On failure a new login screen is added to the container (add, not
                            // replace), which also becomes activeFragment.
                            loginFragment = LoginFragment.newInstance();
                            activeFragment = loginFragment;

                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            fragmentTransaction.add(R.id.fragment_container, activeFragment);
                            fragmentTransaction.commit();

                            // Any other calledFrom value only leads to the login screen and the
                            // logged error.
                            if (calledFrom.equals("telReg")) { // Muss die Nummer bei der Anmeldung abgefragt werden?
                                TelefonDialog dialog = TelefonDialog.newInstance();
                                dialog.show(activity.getSupportFragmentManager(), "Dialog Telefon");
                            }

                            if (calledFrom.equals("fbReg")) {

                                // Credential bei Fehler löschen
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Removes the saved Facebook credential so that a failed
                                // credential is not used again for the next sign-in.
                                editor.remove("fbCredential");
                                editor.commit();

                                showCancelablePopup("Fehler", task.getException().toString());

                            }

                            Log.e(TAG, task.getException().toString());
                        }
                        // The dismissal is posted to the UI thread because the progress dialog
                        // belongs to the activity window.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog(false);

                            }
                        });
                    }
                });
    }

    /**
     * Posts uid, Wi-Fi name, push token and a fixed version value to login.php; the answer either
     * opens registration or fills the profile fields and ends with activity.onLogin().
     */
    public static void login(String refLink) {

        WifiInfo wInfo;
        // ssid stays "" whenever the Wi-Fi service, the connection info or the permission to read
        // it is not available.
        final WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // SSID des aktuellen WLANs ermitteln
        ssid = "";
        if (wifiManager != null) {
            wInfo = wifiManager.getConnectionInfo();

            if(wInfo != null) {


                try { // Vielleicht liegen keine WLAN-Rechte vor, dann Exception

                    // Android returns the network name in double quotes, for example
                    // "\"HomeNet\"", and this strips them to HomeNet.
                    ssid = wInfo.getSSID().replace("\"", ""); // muss sein, sonst kommen immer Hochkommas mit
                }
                catch (Exception ex) {
                    ssid = "";
                }
            }
            else ssid = "";
            // A name that contains "unknow" is not a real network name, so it is also sent as "".
            if (wInfo != null && wInfo.getSSID().contains("unknow")) ssid = "";
        }
        else ssid = "";

        Map<String, String> map = new HashMap<>();

        // Reads the second provider entry of the Firebase user; only when it is facebook.com is
        // the Facebook uid added as fbId.
        if (firebaseUser.getProviderData().get(1).getProviderId().equals("facebook.com")) {
            fbId = firebaseUser.getProviderData().get(1).getUid();
            map.put("fbId", fbId);
        }

        map.put("firebaseId", firebaseUser.getUid());
        map.put("ssid", ssid);
        map.put("firebaseToken", FirebaseInstanceId.getInstance().getToken());
        map.put("version", new Integer(28).toString());

        // The callback runs after the request returns; any exception in either branch ends in the
        // catch block and shows a toast.
        new HttpPostAsyncTask(map, new AsyncResponse() {
            @Override
            public void processFinish(Object response) {
                try {
                    if (response.equals("0")) { // Falls der Benutzer noch nicht bei Astrolover angemeldet ist.

                        // Get the referral data explicitly and check what's inside
                        GetSocial.getReferralData(new FetchReferralDataCallback() {
                            @Override
                            public void onSuccess(@Nullable ReferralData referralData) {
                                if (referralData != null) {

                                    if(referralData.getLinkParams().get("username") != null) {
                                        // The key "username" is the one invitFriends puts into its
                                        // link parameters, which ties inviter and new user
                                        // together.
                                        myRecommendedBy = (String) referralData.getLinkParams().get("username");
                                        Log.w("GetSocial", "App started with referral data: " + myRecommendedBy);
                                    }

                                    Log.w("GetSocial", "App started without referral data");


                                } else {
                                    Log.w("GetSocial", "No referral data found");
                                }
                            }

                            @Override
                            public void onFailure(GetSocialException exception) {
                                Log.w("GetSocial", "Failed to retrieve referral data, error: ");
                            }
                        });

                        // Bei Anmeldung über Facebook versuchen, welche Daten von FB verfügbar sind
                        if (firebaseUser.getProviderData().get(1).getProviderId().equals("facebook.com")) {
                            // Asks Facebook for the current token's profile so registration can
                            // start prefilled; this screen opens only when the Graph request
                            // completes.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            String birthday = "";
                                            String location = "";

                                            // Keeps only the first letter and maps "f" to "w", so
                                            // "female" becomes "w" and "male" becomes "m"; a
                                            // missing field leaves the previous value.
                                            try {myGender = object.getString("gender").substring(0, 1); if (myGender.equals("f")) myGender = "w";} catch (JSONException e) {e.printStackTrace();}
                                            try {birthday = object.getString("birthday");} catch (JSONException e) {e.printStackTrace();}
                                            try {location = object.getString("location");} catch (JSONException e) {e.printStackTrace();}

                                            // Fields Facebook did not return stay "", so
                                            // BasicSettings gets the same empty defaults as in the
                                            // non-Facebook branch.
                                            activeFragment = BasicSettings.newInstance("registration", myGender, birthday, location);
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                            fragmentTransaction.replace(R.id.fragment_container, activeFragment);
                                            fragmentTransaction.commit();
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "gender,birthday,location");
                            request.setParameters(parameters);
                            request.executeAsync();
                        } else {
                            // Without Facebook the registration form opens with no prefilled
                            // gender, birthday or location.
                            activeFragment = BasicSettings.newInstance("registration", "", "", "");
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            fragmentTransaction.replace(R.id.fragment_container, activeFragment);
                            fragmentTransaction.commit();
                        }
                    }
                    else {
                        // Any response other than "0" must be the profile JSON; a missing key
                        // throws JSONException and ends in the error toast, so onLogin is not
                        // reached.
                        JSONObject json = new JSONObject((String) response);

                        astroToken = json.getString("astroToken");

                        appOld = json.getString("version").equals("old"); // Alte App wird bemängelt
                        // The server sends this count as a string, so it is parsed explicitly.
                        linkRepeat = Integer.parseInt(json.getString("linkRepeat"));

                        userId = json.getString("userId");
                        // Planet and point positions as degrees, later turned into sign names by
                        // getSign, getSignShort and getSignWithout.
                        mySonne = json.getDouble("sonne");
                        myMond = json.getDouble("mond");
                        myMerkur = json.getDouble("merkur");
                        myVenus = json.getDouble("venus");
                        myMars = json.getDouble("mars");
                        myJupiter = json.getDouble("jupiter");
                        mySaturn = json.getDouble("saturn");
                        myUranus = json.getDouble("uranus");
                        myNeptun = json.getDouble("neptun");
                        myPluto = json.getDouble("pluto");
                        myMondknoten = json.getDouble("mondknoten");
                        myAszendent = json.getDouble("aszendent");

                        myUsername = json.getString("benutzername");
                        myEmail = json.getString("email");
                        myGender = json.getString("geschlecht");

                        Calendar calendar = Calendar.getInstance();
                        if (json.getInt("stunde") == -1)
                            calendar.set(json.getInt("jahr"), json.getInt("monat") - 1, json.getInt("tag"), 12, 0); // Ohne Stunde wird 12:00 Uhr angenommen
                        else
                            calendar.set(json.getInt("jahr"), json.getInt("monat") - 1, json.getInt("tag"), json.getInt("stunde"), json.getInt("minute")); // Monate nullbasiert
                        myBirthtime = calendar;
                        // The raw hour is stored as well, because myBirthtime cannot tell a real
                        // 12:00 from the noon fallback.
                        myBirthHour = json.getInt("stunde"); // Wenn -1: Nutzer hat keine Stunde angegeben
                        myBirthMinute = json.getInt("minute");
                        myBirthTown = json.getString("geburtsort");

                        myHometown = json.getString("wohnort");

                        // A three-part place such as "Bonn,NRW,DE" becomes "Bonn, NRW"; places
                        // with any other number of parts are kept unchanged.
                        if (myHometown.split(",").length == 3)     // Bei drei Teilen nur die ersten beiden behalten
                            myHometown = myHometown.split(",")[0] + ", " + myHometown.split(",")[1];


                        // Reads fixed positions of a "YYYY-MM-DD hh:mm:ss" string: characters 0–3
                        // year, 5–6 month, 8–9 day, 11–12 hour, 14–15 minute, 17–18 second; month
                        // "03" becomes Calendar month 2.
                        myMemberSince = new GregorianCalendar(Integer.parseInt(json.getString("memberSince").substring(0, 4)), Integer.parseInt(json.getString("memberSince").substring(5, 7)) - 1, Integer.parseInt(json.getString("memberSince").substring(8, 10)), Integer.parseInt(json.getString("memberSince").substring(11, 13)), Integer.parseInt(json.getString("memberSince").substring(14, 16)), Integer.parseInt(json.getString("memberSince").substring(17, 19))); // Monate zählen von 0
                        GregorianCalendar today = new GregorianCalendar();
                        // lastLogin uses the same layout; a year of "0000" is not parsed and makes
                        // today the last search time.
                        if (!json.getString("lastLogin").substring(0, 4).equals("0000")) // 0000 kommt, wenn noch nie gesucht
                            myLastSearch = new GregorianCalendar(Integer.parseInt(json.getString("lastLogin").substring(0, 4)), Integer.parseInt(json.getString("lastLogin").substring(5, 7)) - 1, Integer.parseInt(json.getString("lastLogin").substring(8, 10)), Integer.parseInt(json.getString("lastLogin").substring(11, 13)), Integer.parseInt(json.getString("lastLogin").substring(14, 16)), Integer.parseInt(json.getString("lastLogin").substring(17, 19))); // Monate zählen von 0
                        else
                            myLastSearch = today;

                        // The server sends its flags as the strings "1" and "0"; only "1" counts
                        // as true.
                        myWantsLove = json.getString("loveWant").equals("1");
                        myLoveGender = json.getString("loveGender");
                        myLoveAgeFrom = json.getInt("loveAgeFrom");
                        myLoveAgeTo = json.getInt("loveAgeTo");
                        myLoveKm = json.getInt("loveKm");
                        myWantsFriends = json.getString("friendsWant").equals("1");
                        myFriendsGender = json.getString("friendsGender");
                        myFriendsAgeFrom = json.getInt("friendsAgeFrom");
                        myFriendsAgeTo = json.getInt("friendsAgeTo");
                        myFriendsKm = json.getInt("friendsKm");
                        mySorting = json.getString("sortierung");

                        myHoroskopPercent = json.getInt("horoskopStimmt");
                        myCoins = json.getInt("coins");
                        mySpiritual = json.getString("esoterik");
                        mySpiritualOther = json.getString("esoAusser");
                        myAboutMe = json.getString("aboutMe");
                        allTextAccess = Integer.parseInt(json.getString("allTextAccess"));

                        benutzernameChanged = new Date();
                        // Day 1 first, so that setting the year and the month cannot roll over
                        // into the next month (as from a 31st into a month of 30 days).
                        benutzernameChanged.setDate(1);
                        // java.util.Date counts years from 1900, so a four-digit year Y from the
                        // server is stored as Y - 1900.
                        benutzernameChanged.setYear(Integer.parseInt(json.getString("benutzernameChanged").substring(0, 4)) - 1900);
                        benutzernameChanged.setMonth(Integer.parseInt(json.getString("benutzernameChanged").substring(5, 7)) - 1);
                        benutzernameChanged.setDate(Integer.parseInt(json.getString("benutzernameChanged").substring(8, 10)));


                        if (json.has("pic1")) myPic1 = json.getString("pic1");
                        if (json.has("pic2")) myPic2 = json.getString("pic2");
                        if (json.has("pic3")) myPic3 = json.getString("pic3");
                        if (json.has("pic4")) myPic4 = json.getString("pic4");
                        if (json.has("pic5")) myPic5 = json.getString("pic5");
                        if (json.has("pic6")) myPic6 = json.getString("pic6");

                        // Ties later crash reports to this account.
                        Crashlytics.setUserIdentifier(firebaseUser.getUid());
                        Crashlytics.setUserEmail(myEmail);
                        Crashlytics.setUserName(myUsername);

                        myReceiveMessagesFromAll = json.getString("receiveMessagesFromAll").equals("1");
                        myWithSound = json.getString("mitTon").equals("1");

                        // This local variable shadows the static field but opens the same
                        // preferences file, so the saved "ton" flag is visible through both.
                        SharedPreferences sharedPref = activity.getSharedPreferences("de.velnonia.astrolover.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("ton", json.getString("mitTon").equals("1"));
                        editor.commit();

                        // Android fixes a channel's importance once the channel exists, so sound
                        // on or off is switched by deleting one channel ID and creating the other
                        // instead of editing the same one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Channels erst ab Oreo implementiert
                            // Jeweils anderen Channel löschen, um Sound an- und ausstellen zu können
                            if (myWithSound) {
                                notificationManager.deleteNotificationChannel("nachrichtenLow");
                                createNotificationChannel("nachrichtenUrgent", NotificationManager.IMPORTANCE_HIGH);
                            } else {
                                notificationManager.deleteNotificationChannel("nachrichtenUrgent");
                                createNotificationChannel("nachrichtenLow", NotificationManager.IMPORTANCE_LOW);
                            }
                        }

                        // signInWithCredential always passes "", so this branch runs only for
                        // callers that pass a real referral link.
                        if (refLink.length() > 0) { // Wenn dieser User über eine Einladung von einem anderen angemeldet wurde

                            // The automatic messages are sent only when the referral username from
                            // GetSocial matches the link passed in.
                            if (myRecommendedBy.equals(refLink)) {

                                // Automatische Nachricht des Empfehlenden an mich
                                Map<String, String> map = new HashMap<>();
                                map.put("userId", userId);
                                map.put("benutzername", myRecommendedBy);
                                map.put("nachricht", "Hallo " + myUsername + ", dies ist eine automatische Nachricht von " + myRecommendedBy + ", der/die Dir die App empfohlen hat. Drücke auf diese Nachricht, um sein/ihr Profil zu sehen und herauszufinden, was die Sterne über Euch sagen.");
                                // Both messages are sent without waiting for or checking the
                                // server's answer.
                                new HttpPostAsyncTask(map, new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object response) {

                                    }
                                }).execute(baseUrl + "/sendMessage.php");

                                // Automatische Nachricht an den, der mich eingeladen hat
                                Map<String, String> map2 = new HashMap<>();
                                map2.put("benutzernameEmpfaenger", myRecommendedBy);
                                map2.put("firebaseId", firebaseUser.getUid());
                                map2.put("nachricht", "Hallo " + myRecommendedBy + ", dies ist eine automatische Nachricht von " + myUsername + ", dem/der Du die App empfohlen hast. Spätestens jetzt sind alle Horoskoptexte für Dich freigegeben, viel Vergnügen.");
                                new HttpPostAsyncTask(map2, new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object response) {

                                    }
                                }).execute(baseUrl + "/sendMessage.php");
                            }
                        }
                        // Called last, after every field above has been set, so the activity sees
                        // the complete profile.
                        activity.onLogin();     // Activity wird benachrichtigt, dass sich eingeloggt wurde

                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "Fehler beim einloggen: " + e.getMessage().toString(), Toast.LENGTH_LONG).show();
                }
            }
        }).execute(baseUrl + "/login.php");


    }


    /**
     * Builds a notification channel with the default notification sound, blue light and vibration;
     * on Android versions before O it does nothing.
     */
    public static void createNotificationChannel(String id, int importance) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Name and description come from the activity's resources, so activity must be set
            // before this runs.
            CharSequence name = activity.getResources().getString(R.string.channel_name);
            String description = activity.getResources().getString(R.string.channel_description);

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            // Android reads this pattern as alternating wait and vibrate times in milliseconds,
            // starting with a 100 ms wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Puts the session and profile fields back to the values they are declared with, clears every
     * fragment, marks the user as logged out and signs out of Firebase and Facebook.
     */
    public static void logout() {

        serverSessionId = "";
        astroToken = "";
        userId = "";

        fbId = "";
        ssid = "";
        ssidCount = 0;
        myEmail = "";
        myUsername = "";
        myGender = "";
        myBirthtime = Calendar.getInstance();
        myBirthHour = -1;
        myBirthMinute = -1;
        myBirthTown = "";
        myHometown = "";
        myWantsLove = true;
        myWantsFriends = true;
        myLoveGender = "0";
        myLoveAgeFrom = 18;
        myLoveAgeTo = 48;
        myLoveKm = 100;
        myFriendsGender = "0";
        myFriendsAgeFrom = 18;
        myFriendsAgeTo = 58;
        myFriendsKm = 100;

        mySorting = "harmonie";
        mySpiritual = "nnnnnnnnnnnnnnnnnnnnnnnnnnnnnn"; // Ein Zeichen je Eintrag in spiritList
        mySpiritualOther = ""; // Was interessiert mich sonst noch auf diesem Gebiet?
        myAboutMe = "";

        // Werte der aktuellen Konstellationen
        mySonne = -1;
        myMond = -1;
        myMerkur = -1;
        myVenus = -1;
        myMars = -1;
        myJupiter = -1;
        mySaturn = -1;
        myUranus = -1;
        myNeptun = -1;
        myPluto = -1;
        myMondknoten = -1;
        myAszendent = -1;

        myPic1 = "";
        myPic2 = "";
        myPic3 = "";
        myPic4 = "";
        myPic5 = "";
        myPic6 = "";

        myRecommendedBy = "";


        // Pops the whole back stack at once, including the first entry, before the remaining
        // fragments are removed.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE); // Alle Fragmente entfernen
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment list is not changed until the transaction commits, so the index loop stays
        // valid while it queues each removal.
        for (int i = 0; i < fragmentManager.getFragments().size(); i++)
            fragmentTransaction.remove(fragmentManager.getFragments().get(i));
        if(loginFragment != null && loginFragment.foreground != null) // Login-Spinner ausblenden
            loginFragment.foreground.setVisibility(View.GONE);
        // Commits at once and is allowed after the activity state was saved, so logout also works
        // when the activity is going to the background.
        fragmentTransaction.commitNowAllowingStateLoss();

        searchMenu = null;
        favoritesMenu = null;
        memberResultsFragment = null;
        favoritesFragment = null;
        chatsMenu = null;
        partyFragment = null;
        lastTag = "";

        lastSearchUpdate = null;
        lastFavoritesUpdate = null;
        lastChatsUpdate = null;
        lastPartyUpdate = null;


        // The same key that signInWithCredential sets to "1".
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("loggedIn", "0");
        editor.commit();

        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
    }


    /**
     * Width in pixels of the default display of the activity's window manager.
     */
    public static int getScreenWidth() {
        activity.getResources().getDisplayMetrics();

        Display display = ((WindowManager)activity.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Height in pixels of the default display, obtained the same way as getScreenWidth.
     */
    public static int getScreenHeight() {
        activity.getResources().getDisplayMetrics();

        Display display = ((WindowManager)activity.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Shows an "ok" dialog that back and outside taps do not close; the button has no listener and
     * just dismisses it, and the dialog is returned to the caller.
     */
    public static Dialog showCancelablePopup(String title, String message) {


        AlertDialog.Builder builder = new AlertDialog.Builder(AstroloverApp.activity, R.style.MyAlertDialogTheme);
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton("ok", null)
                .create();

        builder.setTitle(title);
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        // show() comes before findViewById, because the dialog's message and button views only
        // exist once it is shown.
        alert.show();

        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setLineSpacing(0, 1.4f);
        textView.setSingleLine(false);

        Button button1 = (Button) alert.findViewById(android.R.id.button1);
        button1.setTextColor(AstroloverApp.activity.getResources().getColor(R.color.colorPrimary));
        return alert;
    }

    /**
     * Returns null without showing anything when no activity is set, so callers must handle a null
     * result.
     */
    public static Dialog showYesNoPopup(String title, String message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {

        if(activity == null) return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(AstroloverApp.activity, R.style.MyAlertDialogTheme);
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton("ja", positive)
                .setNegativeButton("nein", negative)
                .create();

        builder.setTitle(title);
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();

        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setLineSpacing(0, 1.4f);
        textView.setSingleLine(false);

        Button button1 = (Button) alert.findViewById(android.R.id.button1);
        button1.setTextColor(AstroloverApp.activity.getResources().getColor(R.color.colorPrimary));
        Button button2 = (Button) alert.findViewById(android.R.id.button2);
        button2.setTextColor(AstroloverApp.activity.getResources().getColor(R.color.colorPrimary));
        return alert;
    }

    /**
     * Reads a whole asset file and returns it as a UTF-8 string, or null when the file cannot be
     * opened or read.
     */
    public static String loadFromAsset(String strFile) {
        String json = null;
        try {
            InputStream is = AstroloverApp.activity.getAssets().open(strFile);

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Opens or closes the shared spinner; a show request while one is shown and a hide request
     * with no dialog both do nothing, and errors such as a closed window are only logged.
     */
    public static void showProgressDialog(boolean show) {

        if (show && AstroloverApp.progressShown) return; // Erneutes Show verhindern
        try {
            if (show) {
                progressDialog = new ProgressDialog(AstroloverApp.activity);
                progressDialog.setMessage(("Lädt ..."));
                progressDialog.setTitle("Bitte warten");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressShown = true;
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressShown = false;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "showProgressDialog() Error: " + ex);
        }
    }



    /**
     * Counts every call in the preferences and, unless the user has rated, shows the prompt when
     * the count is a nonzero multiple of runRateEvery; the count is read before it is increased,
     * so with 30 the prompt first appears on the 31st call.
     */
    public static void showRateDialog() {
        try {
            final SharedPreferences.Editor editor = sharedPref.edit();
            int counter = sharedPref.getInt("counter", 0);

            if (!sharedPref.contains("rated") && counter != 0 && counter % runRateEvery == 0) {
                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);

                alertDialogBuilder.setTitle("Bitte um Bewertung");

                alertDialogBuilder.setIcon(R.drawable.ic_astrolover);

                alertDialogBuilder.setMessage("Danke, dass Du diese kostenlose App benutzt. Wir würden uns sehr freuen, wenn Du Dir im Gegenzug kurz Zeit nehmen würdest, um die App im Store zu bewerten. Vielen Dank!");
                // Abbrechen geklickt => nichts tun
                alertDialogBuilder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                // Bewerten geklickt => merken und Store öffnen
                alertDialogBuilder.setPositiveButton("Bewerten", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        editor.putBoolean("rated", true);
                        editor.commit();
                        rateApp();
                    }
                });
                alertDialogBuilder.show();

            }
            // The counter increases on every call, also when the prompt is shown, and errors are
            // swallowed silently.
            counter++;
            editor.putInt("counter", counter);
            editor.commit();
        } catch (Exception ex ) { }
    }



    /**
     * Tries the store app first through the market scheme and falls back to the store web page
     * when no app handles that link.
     */
    public static void rateApp() {
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            activity.startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            activity.startActivity(rateIntent);
        }
    }

    /**
     * Adds "?id=" plus the package name to the given base address; the flags open the store as a
     * separate task that is not kept in history.
     */
    private static Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, activity.getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        intent.addFlags(flags);
        return intent;
    }


    /**
     * Opens the GetSocial invite screen with the current username as link parameter, which login's
     * referral lookup later reads on the invited device.
     */
    public static void invitFriends() {

        LinkParams myLinkParams = new LinkParams();
        myLinkParams.put("username", myUsername);

        GetSocialUi.createInvitesView()
                .setWindowTitle("Freunde Einladen")
                .setLinkParams(myLinkParams)
                .setInviteCallback(new InviteUiCallback() {
                    @Override
                    public void onComplete(String channel) {
                        Log.i("GetSocial", "Invitation with referral data via FACEBOOK was sent");
                    }

                    @Override
                    public void onCancel(String channel) {
                        Log.i("GetSocial", "Invitation with referral data via FACEBOOK was cancelled");
                    }

                    @Override
                    public void onError(String channel, Throwable error) {
                        Log.e("GetSocial", "Invitation with referral data via FACEBOOK failed, error: " + error.getMessage());
                    }
                })
                // Optional callbacks for state changes
                .setViewStateListener(new ViewStateListener() {
                    @Override
                    public void onOpen() {
                    }

                    @Override
                    public void onClose() {
                    }
                })
                .show();
    }



    /**
     * Reports a new match with another user to the server through the message script; the answer
     * is ignored.
     */
    public static void sendMatch(int userId2, String matchTyp) {
        Map<String, String> map = new HashMap<>();
        map.put("firebaseId", firebaseUser.getUid());
        map.put("userId", new Integer(userId2).toString());

        map.put("type", matchTyp);
        map.put("nachricht", "new_match");

        new HttpPostAsyncTask(map, new AsyncResponse() {
            @Override
            public void processFinish(Object response) {

            }
        }).execute(AstroloverApp.baseUrl + "/sendMessage.php");

    }


    /**
     * Converts dp to pixels and truncates: 16 dp at density 1.5 gives 24, while 15 dp gives 22.5
     * and so 22.
     */
    public static int getPixelDensity(int dp) {
        return (int) (dp * metrics.density); // e.g 1.5, 2
    }

    /**
     * Hides the soft keyboard of the currently focused view and does nothing when no view has
     * focus.
     */
    public static void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //Only if a view currently has focus
        if (view != null) imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Entries with a userId of 0 or below are not counted, so the result can be smaller than the
     * list size.
     */
    public static int getCountFavoritesLove() {
        int counter = 0;
        for(int i = 0; i< AstroloverApp.favoritesLove.size(); i++) if(AstroloverApp.favoritesLove.get(i).userId > 0) counter++;
        return counter;
    }

    /**
     * Same count as getCountFavoritesLove, applied to the friends favorites.
     */
    public static int getCountFavoritesFriends() {
        int counter = 0;
        for(int i = 0; i< AstroloverApp.favoritesFriends.size(); i++) if(AstroloverApp.favoritesFriends.get(i).userId > 0) counter++;
        return counter;
    }

    /**
     * Subtracts birth year from current year and takes one off when the birthday has not yet come
     * this year, for example a birthday later this month.
     */
    public static int getAge(GregorianCalendar gregorianCalendar) {
        Calendar today = GregorianCalendar.getInstance();
        int age = today.get(Calendar.YEAR) - gregorianCalendar.get(Calendar.YEAR);
        if (gregorianCalendar.get(Calendar.MONTH) > today.get(Calendar.MONTH) || (gregorianCalendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) && gregorianCalendar.get(Calendar.DATE) > today.get(Calendar.DATE)))
            age--;
        return age;
    }

    /**
     * Maps degrees to one of twelve 30-degree signs: 95.5 gives "Krebs", anything below 30,
     * negatives included, gives "Widder", anything from 330 up gives "Fische", and only NaN
     * reaches the final "".
     */
    public static String getSign(double degrees) {
        if(degrees < 30) return "Widder";
        else if(degrees >= 30 && degrees < 60) return "Stier";
        else if(degrees >= 60 && degrees < 90) return "Zwillinge";
        else if(degrees >= 90 && degrees < 120) return "Krebs";
        else if(degrees >= 120 && degrees < 150) return "Löwe";
        else if(degrees >= 150 && degrees < 180) return "Jungfrau";
        else if(degrees >= 180 && degrees < 210) return "Waage";
        else if(degrees >= 210 && degrees < 240) return "Skorpion";
        else if(degrees >= 240 && degrees < 270) return "Schütze";
        else if(degrees >= 270 && degrees < 300) return "Steinbock";
        else if(degrees >= 300 && degrees < 330) return "Wassermann";
        else if(degrees >= 330) return "Fische";
        else return "";
    }

    /**
     * Same ranges as getSign, returning three-letter lowercase ASCII keys such as "loe" for 120 to
     * under 150.
     */
    public static String getSignShort(double degrees) {
        if(degrees < 30) return "wid";
        else if(degrees >= 30 && degrees < 60) return "sti";
        else if(degrees >= 60 && degrees < 90) return "zwi";
        else if(degrees >= 90 && degrees < 120) return "kre";
        else if(degrees >= 120 && degrees < 150) return "loe";
        else if(degrees >= 150 && degrees < 180) return "jun";
        else if(degrees >= 180 && degrees < 210) return "waa";
        else if(degrees >= 210 && degrees < 240) return "sko";
        else if(degrees >= 240 && degrees < 270) return "sch";
        else if(degrees >= 270 && degrees < 300) return "ste";
        else if(degrees >= 300 && degrees < 330) return "was";
        else if(degrees >= 330) return "fis";
        else return "";
    }

    /**
     * Same ranges as getSign, but with umlauts spelled out, as in "Loewe" and "Schuetze".
     */
    public static String getSignWithout(double degrees) {
        if(degrees < 30) return "Widder";
        else if(degrees >= 30 && degrees < 60) return "Stier";
        else if(degrees >= 60 && degrees < 90) return "Zwillinge";
        else if(degrees >= 90 && degrees < 120) return "Krebs";
        else if(degrees >= 120 && degrees < 150) return "Loewe";
        else if(degrees >= 150 && degrees < 180) return "Jungfrau";
        else if(degrees >= 180 && degrees < 210) return "Waage";
        else if(degrees >= 210 && degrees < 240) return "Skorpion";
        else if(degrees >= 240 && degrees < 270) return "Schuetze";
        else if(degrees >= 270 && degrees < 300) return "Steinbock";
        else if(degrees >= 300 && degrees < 330) return "Wassermann";
        else if(degrees >= 330) return "Fische";
        else return "";
    }


  public static void postToWall(){
  }

}
