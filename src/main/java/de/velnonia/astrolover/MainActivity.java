/*
 * Runs the app's one activity. It builds the toolbar and the slide-down menu, fills
 * AstroloverApp's text maps from JSON assets, and switches between four bottom tabs (search,
 * likes, chats, party) by showing and hiding cached fragments in one container. readIntent parks
 * notification extras in fields, and either onNewIntent (once a Firebase user exists) or onLogin
 * consumes them. getMembers posts to the server, turns the JSON reply into Member lists held in
 * AstroloverApp, sorts them and adds link and header entries, then calls a listener that usually
 * calls mainNavigation. mainNavigation, reloadViews and onBackPressed coordinate through
 * AstroloverApp.lastTag, activeFragment and the fragment caches.
 */
package de.velnonia.astrolover;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.FontRequestEmojiCompatConfig;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.FontRequest;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.yalantis.guillotine.animation.GuillotineAnimation;

import de.velnonia.astrolover.Chat.ChatFragment;
import de.velnonia.astrolover.Chat.ChatsFragment;
import de.velnonia.astrolover.Chat.ChatsMenu;
import de.velnonia.astrolover.Chat.Newsletter;
import de.velnonia.astrolover.Chat.PublicChatFragment;
import de.velnonia.astrolover.Chat.ShowProfileFragment;
import de.velnonia.astrolover.EditProfile.BasicSettings;
import de.velnonia.astrolover.EditProfile.FotoFragment;
import de.velnonia.astrolover.EditProfile.MyProfile;
import de.velnonia.astrolover.EditProfile.SearchSettings;
import de.velnonia.astrolover.EditProfile.SpirituellFragment;
import de.velnonia.astrolover.Login.AboutDialog;
import de.velnonia.astrolover.Login.DatenschutzDialog;
import de.velnonia.astrolover.Login.LoginFragment;
import de.velnonia.astrolover.Login.UpdateDialog;
import de.velnonia.astrolover.Search.Member;
import de.velnonia.astrolover.Search.MemberResultsFragment;
import de.velnonia.astrolover.Search.SearchMenu;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;
import de.velnonia.astrolover.Utils.WifiReceiver;

import im.getsocial.sdk.GetSocial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for both MemberResultsFragment and LoginFragment. Only the login callback does work: it
 * rebuilds the tab screens for the signed-in user.
 */
public class MainActivity extends AppCompatActivity implements MemberResultsFragment.OnListFragmentInteractionListener, LoginFragment.OnLoginListener {

    private String TAG = "MainActivity";

    /**
     * Passed to the guillotine builder as the start delay of the menu animation.
     */
    private static final long RIPPLE_DURATION = 250;
    /**
     * Request code that onActivityResult compares against to recognize a place picker result. It
     * is public and static, so other screens can start the picker with the same code.
     */
    public static int PLACE_PICKER_REQUEST = 35324;

    /**
     * Created in onCreate and registered on AstroloverApp.mCallbackManager. Its results only
     * arrive because onActivityResult forwards every result to that manager.
     */
    private ShareDialog shareDialog;

    /**
     * Stays null if the system service lookup in onCreate throws. goToParty then treats the
     * network name as empty.
     */
    public WifiManager wifiManager;

    /**
     * Chat target from a notification. A positive value opens that private chat, a negative value
     * opens the public chat of that number, and 0 means none. It is reset to 0 once opened.
     */
    private int chatToOpen = 0;
    /**
     * Newsletter address from a notification. Empty means none, and it is reset to empty after the
     * dialog is shown.
     */
    private String urlToOpen = "";
    /**
     * Member whose profile a notification asks for. 0 means none, and it is reset to 0 after the
     * profile is opened.
     */
    private int memberToOpen = 0;
    /**
     * Set by a "NeueMitglieder" notification. It makes the next search use the "zeit" sorting and
     * is then cleared.
     */
    private boolean openSearch = false;
    /**
     * Handed to ShowProfileFragment: true for match notifications, false for "GoToProfile".
     */
    private boolean match = false;
    /**
     * Image extra from the notification, passed on to the chat or profile screen. It is null when
     * the extra is absent.
     */
    private String chatImage = "";
    /**
     * "love" or "friend", set only by match notifications and passed to ShowProfileFragment.
     * getMembers and mainNavigation use their own parameter or local of the same name, not this
     * field.
     */
    private String type;
    /**
     * Network name measured by goToParty. It is a field so that the server callback can copy it
     * into AstroloverApp.ssid once the reply arrives.
     */
    public String ssidTemp;

    /**
     * Holds 1 between onResume and onStop and 0 otherwise, so other code can tell whether this
     * activity is on screen.
     */
    public int visible = 0;

    /**
     * Position in searchResultLinks of the next link entry to insert. It keeps its value between
     * getMembers calls.
     */
    private int linkIndex = 0;

    /**
     * Image waiting for the storage permission. onRequestPermissionsResult starts the crop with it
     * once that permission is granted.
     */
    private Uri mCropImageUri;

    /**
     * Kept apart from AstroloverApp.mCallbackManager. onLogin gives it to the Facebook invite
     * plugin, and onActivityResult feeds it every result first.
     */
    private CallbackManager facebookCallbackManager = CallbackManager.Factory.create();

    /**
     * Public so other code can open or close the menu. Every menu link closes it before
     * navigating.
     */
    public GuillotineAnimation guillotineAnimation;

    /**
     * Chat partner of the last long-pressed view, read from that view's tag in
     * onCreateContextMenu. The delete and block requests send it as "userId2".
     */
    private String chatId;

    /**
     * Icon paddings from AstroloverApp.getPixelDensity(2) and (8). The smaller padding of the
     * selected button leaves more room for its icon, so the active tab looks larger.
     */
    private int paddingSelected;
    private int paddingNotSelected;

    /**
     * Link entries from the last "search" reply. Each new search reply replaces the list before
     * parsing.
     */
    public List<Member> searchResultLinks = new ArrayList<Member>();

    /**
     * Tab chosen by the current mainNavigation call: "SearchMenu", "FavoritesMenu",
     * "FavoritesFragment", "ChatsMenu" or "PartyMenu". reloadViews picks the fragment to refresh
     * from it.
     */
    private String tag = "";
    /**
     * While true, mainNavigation returns at once and no tab switch happens; calls are dropped, not
     * queued.
     */
    public boolean menuAnimation = false;

    /**
     * True until the first party check. It forces that first tap on the party tab to ask the
     * server even when the network name matches the stored one.
     */
    private boolean firstPartyCheck = true;

    /**
     * Transaction for the tab switch in progress. mainNavigation commits it only when it does not
     * return early for a repeated tap.
     */
    private FragmentTransaction mainTransaction = null;

    /**
     * One-shot flag for the next tab switch. It forces a data reload and makes the search and
     * likes buttons fetch fresh members. onLogin and onNewIntent set it, and mainNavigation clears
     * it after committing.
     */
    private boolean reloadViews = false;

    /**
     * Sets up the screen in a fixed order. Services and shared statics come first, then the
     * layout, because every findViewById below needs setContentView to have run. Firebase, emoji
     * and sharing follow, then the launch intent, the menu links and the text tables. The
     * saved-credential login and the tab buttons come last. readIntent runs before
     * LoginFragment.loginWithSavedCredentials, so any notification target is already stored if
     * that login leads to onLogin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

        // A failure here is tolerated: wifiManager stays null, and the party tab then works with
        // an empty network name.
        try {
            this.wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
        }

        AstroloverApp.metrics = getResources().getDisplayMetrics();
        paddingSelected = AstroloverApp.getPixelDensity(2);
        paddingNotSelected = AstroloverApp.getPixelDensity(8);

        AstroloverApp.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every fragment transaction in this class goes through this shared manager.
        AstroloverApp.fragmentManager = getSupportFragmentManager();
        // After each back stack change, points AstroloverApp.activeFragment at the screen now on
        // top. onActivityResult uses that reference to route picker and crop results.
        AstroloverApp.fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                if ( manager != null ) {
                    // Two result lists on top of each other count as one screen. With fragments
                    // [SearchMenu, MemberResultsFragment, MemberResultsFragment], the active
                    // fragment becomes SearchMenu, third from the top. With fewer than three
                    // fragments this branch is skipped.
                    if (manager.getFragments().size() >= 3 && manager.getFragments().get(manager.getFragments().size()-1) instanceof MemberResultsFragment && manager.getFragments().get(manager.getFragments().size()-2) instanceof MemberResultsFragment ) {
                        AstroloverApp.activeFragment = manager.getFragments().get(manager.getFragments().size()-3);
                    } else if (manager.getFragments().size() >= 3 && manager.getFragments().get(manager.getFragments().size()-1) instanceof ChatsFragment && manager.getFragments().get(manager.getFragments().size()-2) instanceof ChatsFragment ) {
                        // The same rule applies to two stacked ChatsFragment instances.
                        AstroloverApp.activeFragment = manager.getFragments().get(manager.getFragments().size()-3);
                    } else {
                        // With no fragments left, activeFragment keeps its previous value.
                        if (manager.getFragments().size() > 0) {
                            AstroloverApp.activeFragment = manager.getFragments().get(manager.getFragments().size() - 1);
                        }
                    }
                }
            }
        });

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        RelativeLayout root = findViewById(R.id.root);
        ImageView contentHamburger = findViewById(R.id.guillotine_hamburger);

        // The title is cleared so only the toolbar's own views show.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(null);
        }

        // Inflated without a parent and then added to root, so the menu sits in the same layout as
        // the content and can cover it.
        View guillotineMenu = LayoutInflater.from(this).inflate(R.layout.guillotine, null);
        root.addView(guillotineMenu);

        // The menu starts closed, opens from the content hamburger and closes from the hamburger
        // inside the menu. The toolbar is animated along with it.
        guillotineAnimation = new GuillotineAnimation.GuillotineBuilder(guillotineMenu, guillotineMenu.findViewById(R.id.guillotine_hamburger), contentHamburger)
                .setStartDelay(RIPPLE_DURATION)
                .setActionBarViewForAnimation(toolbar)
                .setClosedOnStart(true)
                .build();

        // Opens the page in whatever app handles ACTION_VIEW for web addresses.
        View facebook = root.findViewById(R.id.facebook);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage/"));
                startActivity(intent);
            }
        });

        // The menu dialogs, the permission request of the party button and onBackPressed reach
        // this activity through AstroloverApp.activity.
        AstroloverApp.activity = this;

        // Initialize Firebase SDK
        FirebaseApp.initializeApp(this);
        // Initialize Firebase Auth
        AstroloverApp.mAuth = FirebaseAuth.getInstance();
        AstroloverApp.mAuth.setLanguageCode("de");

        // A new manager on each onCreate. The share dialog registers on it, and onActivityResult
        // forwards results to it.
        AstroloverApp.mCallbackManager = CallbackManager.Factory.create();

        // Whenever the auth state shows no user, the whole back stack is cleared and the login
        // screen replaces the container. commitAllowingStateLoss lets this commit run even after
        // the activity has saved its state, where a plain commit would throw.
        AstroloverApp.mAuth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user == null) {
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
                    AstroloverApp.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    AstroloverApp.loginFragment = LoginFragment.newInstance();
                    AstroloverApp.activeFragment = AstroloverApp.loginFragment;
                    FragmentTransaction transaction = AstroloverApp.fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(
                            android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.replace(R.id.fragment_container, AstroloverApp.activeFragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        });

        // Use a downloadable font for EmojiCompat
        FontRequest fontRequest = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs);

        // bundled emoji first, then the downloadable font
        EmojiCompat.init(new BundledEmojiCompatConfig(this));
        EmojiCompat.init(new FontRequestEmojiCompatConfig(this, fontRequest));

        shareDialog = new ShareDialog(this);
        // The callbacks are empty, so the outcome of a share changes nothing on screen.
        shareDialog.registerCallback(AstroloverApp.mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        // Reads the extras of the launching intent; later intents arrive through onNewIntent.
        readIntent();

        // Each profile link follows the same steps. It closes the menu and logs the view with
        // Answers. It then adds the screen on top of the tab fragment with a back stack entry and
        // clears the tab marker with selectMenu(-1). Adding instead of replacing keeps the tab
        // fragment underneath, so back returns to it, and the back stack listener then resets
        // activeFragment.
        guillotineMenu.findViewById(R.id.link1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guillotineAnimation.close();
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Deine Profilansicht")
                        .putContentType("Navigation")
                        .putContentId(AstroloverApp.userId));

                AstroloverApp.activeFragment = MyProfile.newInstance(null, null);
                FragmentTransaction transaction = AstroloverApp.fragmentManager.beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.fade_in, android.R.anim.fade_out);
                // The fragment tag is the same name that goes to Answers.
                transaction.add(R.id.fragment_container, AstroloverApp.activeFragment, "Deine Profilansicht");
                transaction.addToBackStack(null);
                transaction.commit();

                selectMenu(-1);
            }
        });

        guillotineMenu.findViewById(R.id.link2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guillotineAnimation.close();
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Grundeinstellungen")
                        .putContentType("Navigation")
                        .putContentId(AstroloverApp.userId));

                // BasicSettings is also the screen that onActivityResult fills in when the place
                // picker returns.
                AstroloverApp.activeFragment = BasicSettings.newInstance("menu", null,null, null);
                FragmentTransaction transaction = AstroloverApp.fragmentManager.beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.add(R.id.fragment_container, AstroloverApp.activeFragment, "Grundeinstellungen");
                transaction.addToBackStack(null);
                transaction.commit();

                selectMenu(-1);
            }
        });

        guillotineMenu.findViewById(R.id.link3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guillotineAnimation.close();
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Sucheinstellungen")
                        .putContentType("Navigation")
                        .putContentId(AstroloverApp.userId));

                // Opened in "menu" mode here. onLogin and onNewIntent open it in "registration"
                // mode with the navigation hidden, and onActivityResult writes a picked hometown
                // into it.
                AstroloverApp.activeFragment = SearchSettings.newInstance("menu", null);
                FragmentTransaction transaction = AstroloverApp.fragmentManager.beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.add(R.id.fragment_container, AstroloverApp.activeFragment, "Sucheinstellungen");
                transaction.addToBackStack(null);
                transaction.commit();

                selectMenu(-1);
            }
        });

        guillotineMenu.findViewById(R.id.link4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guillotineAnimation.close();
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Deine Interessen")
                        .putContentType("Navigation")
                        .putContentId(AstroloverApp.userId));

                // Same steps as the links above; only the fragment and its name differ.
                AstroloverApp.activeFragment = SpirituellFragment.newInstance("menu", null);
                FragmentTransaction transaction = AstroloverApp.fragmentManager.beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.add(R.id.fragment_container, AstroloverApp.activeFragment, "Deine Interessen");
                transaction.addToBackStack(null);
                transaction.commit();

                selectMenu(-1);
            }
        });

        guillotineMenu.findViewById(R.id.link5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guillotineAnimation.close();
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Fotos Verwalten")
                        .putContentType("Navigation")
                        .putContentId(AstroloverApp.userId));

                // Crop results are uploaded only while FotoFragment is the active fragment, so
                // this is the screen photo edits run from.
                AstroloverApp.activeFragment = FotoFragment.newInstance("menu", null);
                FragmentTransaction transaction = AstroloverApp.fragmentManager.beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.add(R.id.fragment_container, AstroloverApp.activeFragment, "Fotos Verwalten");
                transaction.addToBackStack(null);
                transaction.commit();

                selectMenu(-1);
            }
        });

        // Dialogs are shown without touching the back stack or the tab marker, so the current tab
        // stays selected.
        guillotineMenu.findViewById(R.id.link6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guillotineAnimation.close();

                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Datenschutz")
                        .putContentType("Navigation")
                        .putContentId(AstroloverApp.userId));

                DatenschutzDialog myDiag = DatenschutzDialog.newInstance();
                myDiag.show(AstroloverApp.activity.getSupportFragmentManager(), "Datenschutz");
            }
        });

        guillotineMenu.findViewById(R.id.link7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guillotineAnimation.close();
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Impressum")
                        .putContentType("Navigation")
                        .putContentId(AstroloverApp.userId));

                AboutDialog myDiag = AboutDialog.newInstance();
                myDiag.show(AstroloverApp.activity.getSupportFragmentManager(), "About");
            }
        });

        // The logout link does no navigation itself. If AstroloverApp.logout signs out of
        // FirebaseAuth, the auth listener above brings up the login screen.
        guillotineMenu.findViewById(R.id.link8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guillotineAnimation.close();
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Logout")
                        .putContentType("Navigation")
                        .putContentId(AstroloverApp.userId));

                AstroloverApp.logout();
            }
        });

        // If the package lookup fails, the label keeps its layout text.
        try {
            TextView version = (TextView) guillotineMenu.findViewById(R.id.version);
            version.setText("Version " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (Exception e) {
        }

        // Each table is a JSON array of objects, read from the assets into a map keyed by one
        // field, with "<br>" in the text turned into a newline. For example, {"sternzeichen": "A",
        // "inhalt": "x<br>y"} is stored as "A" mapped to "x\ny". The map is created before
        // parsing, so a parse error leaves it non-null with the entries read so far. A repeated
        // key keeps the later text.
        try {
            AstroloverApp.sunSunParship = new HashMap<>();
            JSONArray jsonArray = new JSONArray(AstroloverApp.loadFromAsset("sonneSonnePartnerschaft.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AstroloverApp.sunSunParship.put(jsonObject.getString("sternzeichen"), jsonObject.getString("inhalt").replace("<br>", "\n"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            AstroloverApp.moonMoonParship = new HashMap<>();
            // Same layout and "<br>" handling as the table above.
            JSONArray jsonArray = new JSONArray(AstroloverApp.loadFromAsset("mondMondPartnerschaft.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AstroloverApp.moonMoonParship.put(jsonObject.getString("sternzeichen"), jsonObject.getString("inhalt").replace("<br>", "\n"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            AstroloverApp.sunPerson = new HashMap<>();
            // Keyed by "kombi" instead of "sternzeichen".
            JSONArray jsonArray = new JSONArray(AstroloverApp.loadFromAsset("planetenZeichen.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AstroloverApp.sunPerson.put(jsonObject.getString("kombi"), jsonObject.getString("inhalt").replace("<br>", "\n"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            AstroloverApp.sunMoonPerson = new HashMap<>();
            // The value joins three texts in order (intro, inhalt1, inhalt2), each with "<br>"
            // replaced.
            JSONArray jsonArray = new JSONArray(AstroloverApp.loadFromAsset("sonneMondTexte.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AstroloverApp.sunMoonPerson.put(jsonObject.getString("paar"), jsonObject.getString("intro").replace("<br>", "\n") + jsonObject.getString("inhalt1").replace("<br>", "\n") + jsonObject.getString("inhalt2").replace("<br>", "\n"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            AstroloverApp.sunAcPerson = new HashMap<>();
            // Unlike the tables above, "<br>" is left in this text.
            JSONArray jsonArray = new JSONArray(AstroloverApp.loadFromAsset("sonneAcTexte.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AstroloverApp.sunAcPerson.put(jsonObject.getString("paar"), jsonObject.getString("intro") + jsonObject.getString("inhalt"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            AstroloverApp.venusSex = new HashMap<>();
            // The three sex tables store "text" unchanged, keyed by "zeichen" or, for the last
            // one, by "paar".
            JSONArray jsonArray = new JSONArray(AstroloverApp.loadFromAsset("sexVenus.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AstroloverApp.venusSex.put(jsonObject.getString("zeichen"), jsonObject.getString("text"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            AstroloverApp.marsSex = new HashMap<>();
            JSONArray jsonArray = new JSONArray(AstroloverApp.loadFromAsset("sexMars.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AstroloverApp.marsSex.put(jsonObject.getString("zeichen"), jsonObject.getString("text"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            AstroloverApp.venusMarsSex = new HashMap<>();
            JSONArray jsonArray = new JSONArray(AstroloverApp.loadFromAsset("sexTexte.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AstroloverApp.venusMarsSex.put(jsonObject.getString("paar"), jsonObject.getString("text"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Marks the search tab even before any tab fragment has been shown.
        LoginFragment.loginWithSavedCredentials();
        selectMenu(0);

        // Search tab: members are fetched first when a reload is pending, no search screen exists,
        // no search has finished yet, or the last one is more than 12 hours old. Otherwise the
        // cached screen is shown. Example: last search at 08:00 and a tap at 21:00 give a cutoff
        // of 09:00, which is after 08:00, so it reloads. A tap at 19:00 gives 07:00 and shows the
        // cached results.
        findViewById(R.id.button1layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if last time was longer then 12 hours ago then refresh
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.HOUR_OF_DAY, -12);
                if (reloadViews || AstroloverApp.searchMenu == null || AstroloverApp.lastSearchUpdate == null || cal.getTime().after(AstroloverApp.lastSearchUpdate)) {
                    getMembers(new AstroloverApp.LoadedListener() {
                        @Override
                        public void onLoaded() {
                            // needRefresh is true so the shown menu rebuilds from the new lists.
                            mainNavigation("Suche", true);
                        }
                    }, "search", "");
                } else {
                    mainNavigation("Suche", false);
                }
            }
        });

        findViewById(R.id.button2layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if last time was longer then 12 hours ago then refresh
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.HOUR_OF_DAY, -12);
                // Likes tab: reloads when a reload is pending, when neither likes screen exists,
                // or when the likes list is missing or more than 12 hours old.
                if (reloadViews || ((AstroloverApp.favoritesMenu == null && AstroloverApp.favoritesFragment == null) || (AstroloverApp.lastFavoritesUpdate == null || cal.getTime().after(AstroloverApp.lastFavoritesUpdate)))) {
                    getMembers(new AstroloverApp.LoadedListener() {
                        @Override
                        public void onLoaded() {
                            mainNavigation("Likes", true);
                        }
                    }, "favorites", "");
                } else {
                    mainNavigation("Likes", false);
                }
            }
        });

        // Chats tab: no members are fetched here. needRefresh only makes ChatsMenu.reload run when
        // lastChatsUpdate is missing or more than 4 hours old.
        findViewById(R.id.button3layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if last time was longer then 4 hours ago then refresh
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.HOUR_OF_DAY, -4);
                if (AstroloverApp.lastChatsUpdate == null || cal.getTime().after(AstroloverApp.lastChatsUpdate)) {
                    mainNavigation("Chats", true);
                } else {
                    mainNavigation("Chats", false);
                }
            }
        });

        // On Android 8.1 and later, the party tab first checks coarse location. If that permission
        // is missing, the request goes out and goToParty runs from onRequestPermissionsResult,
        // whatever the answer. Earlier releases go straight to goToParty.
        findViewById(R.id.button4layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    // Cleared first so names from an earlier tap are not requested again.
                    AstroloverApp.activity.permissionsList.clear();
                    addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (permissionsList.size() > 0)
                        ActivityCompat.requestPermissions(AstroloverApp.activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_LOCATION_PERMISSION);
                    else {
                        goToParty();
                    }
                } else {
                    goToParty();
                }
            }
        });
    }

    /**
     * Finds the current Wi-Fi name and decides whether the party list needs the server. A null
     * manager or connection info, a read that throws, or the platform's "<unknown ssid>"
     * placeholder all give an empty name. ssidTemp then chooses between the cached path and a
     * request to getPartyCount.php.
     */
    private void goToParty() {
        ssidTemp = AstroloverApp.ssid;
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = "";
                try {
                    // The platform reports a name it can decode as text in double quotes, so a
                    // network called cafe comes back as "\"cafe\"" and is stored as cafe.
                    ssid = wifiInfo.getSSID().replace("\"", "");
                } catch (Exception e) {
                    ssid = "";
                }
                ssidTemp = ssid;
            } else {
                ssidTemp = "";
            }
            // Matches the platform's "<unknown ssid>" placeholder.
            if (wifiInfo != null && wifiInfo.getSSID().contains("unknow")) {
                ssidTemp = "";
            }
        } else {
            ssidTemp = "";
        }

        // No request is sent when all three hold: the name matches the stored one, the stored
        // count is 0 or 1, and this is not the first check. The count is then reset to 0 and the
        // tab opens with a refresh. Example: stored "home" with count 1, same network on the
        // second tap, no request.
        if (ssidTemp.equals(AstroloverApp.ssid) && AstroloverApp.ssidCount <= 1 && !firstPartyCheck) {
            AstroloverApp.ssidCount = 0;
            mainNavigation("Party", true);
        } else {
            firstPartyCheck = false;
            // Otherwise the server gets the Firebase id and the name. The name is copied into
            // AstroloverApp.ssid only when the reply is not "offline".
            Map<String, String> dic = new HashMap<String, String>();
            dic.put("firebaseId", AstroloverApp.firebaseUser.getUid());
            dic.put("ssid", ssidTemp);
            HttpPostAsyncTask locationRequest = new HttpPostAsyncTask(dic, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // "offline" clears the stored name, count and list, and shows the tab without
                    // a refresh.
                    if (output.equals("offline")) {
                        AstroloverApp.ssid = "";
                        AstroloverApp.ssidCount = 0;
                        AstroloverApp.searchResultParty = new ArrayList<Member>();
                        mainNavigation("Party", false);
                    } else {
                        AstroloverApp.ssid = ssidTemp;

                        String count = (String) output;
                        // A non-empty reply is read as a decimal count; for example, "4" gives
                        // ssidCount 4, and the party members are loaded before the tab opens. An
                        // empty reply or an empty name shows the tab with an empty list.
                        if (count.length() > 0 && AstroloverApp.ssid.length() > 0) {
                            AstroloverApp.ssidCount = Integer.parseInt(count);
                            getMembers(new AstroloverApp.LoadedListener() {
                                @Override
                                public void onLoaded() {
                                    mainNavigation("Party", true);
                                }
                            }, "party", "");
                        } else {
                            AstroloverApp.ssidCount = 0;
                            AstroloverApp.searchResultParty = new ArrayList<Member>();
                            mainNavigation("Party", true);
                        }
                    }
                }
            });
            locationRequest.execute(AstroloverApp.baseUrl + "/getPartyCount.php");
        }
    }

    /**
     * Clears the marker and the large icon from all four tab buttons, then highlights the one at
     * index i: 0 search, 1 likes, 2 chats, 3 party. Any other value, such as the -1 the menu links
     * pass, leaves no tab highlighted.
     */
    public void selectMenu(int i) {
        ((AppCompatImageButton) findViewById(R.id.button1)).setPadding(paddingNotSelected, paddingNotSelected, paddingNotSelected, paddingNotSelected);
        ((AppCompatImageButton) findViewById(R.id.button2)).setPadding(paddingNotSelected, paddingNotSelected, paddingNotSelected, paddingNotSelected);
        ((AppCompatImageButton) findViewById(R.id.button3)).setPadding(paddingNotSelected, paddingNotSelected, paddingNotSelected, paddingNotSelected);
        ((AppCompatImageButton) findViewById(R.id.button4)).setPadding(paddingNotSelected, paddingNotSelected, paddingNotSelected, paddingNotSelected);
        ((ImageView) findViewById(R.id.selected1)).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.selected2)).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.selected3)).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.selected4)).setVisibility(View.INVISIBLE);
        if (i == 0) {
            ((AppCompatImageButton) findViewById(R.id.button1)).setPadding(paddingSelected, paddingSelected, paddingSelected, paddingSelected);
            ((ImageView) findViewById(R.id.selected1)).setVisibility(View.VISIBLE);
        }
        if (i == 1) {
            ((AppCompatImageButton) findViewById(R.id.button2)).setPadding(paddingSelected, paddingSelected, paddingSelected, paddingSelected);
            ((ImageView) findViewById(R.id.selected2)).setVisibility(View.VISIBLE);
        }
        if (i == 2) {
            ((AppCompatImageButton) findViewById(R.id.button3)).setPadding(paddingSelected, paddingSelected, paddingSelected, paddingSelected);
            ((ImageView) findViewById(R.id.selected3)).setVisibility(View.VISIBLE);
        }
        if (i == 3) {
            ((AppCompatImageButton) findViewById(R.id.button4)).setPadding(paddingSelected, paddingSelected, paddingSelected, paddingSelected);
            ((ImageView) findViewById(R.id.selected4)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the tab named by action ("Suche", "Likes", "Chats" or "Party") and reloads its data
     * when needRefresh or the pending reloadViews flag is set. It first drops all back stack
     * entries, so overlays such as profiles or chats disappear. It then shows the cached tab
     * fragment, or creates and adds it, and hides the fragment of the previous tab named by
     * AstroloverApp.lastTag. Tapping the tab already shown only reloads it and returns without
     * committing. An unknown action adds nothing and keeps the previous tag.
     */
    public void mainNavigation(String action, boolean needRefresh) {
        Log.i(TAG, action);

        if ( menuAnimation ) {
            return;
        }

        boolean backstack = false;
        if (AstroloverApp.fragmentManager.getBackStackEntryCount() > 0) backstack = true;
        if (AstroloverApp.fragmentManager.getBackStackEntryCount() > 0) {
            // Popped immediately, so the removal is finished before the new transaction is built.
            AstroloverApp.fragmentManager.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        mainTransaction = AstroloverApp.fragmentManager.beginTransaction();
        // The fade is used only when nothing was popped.
        if (!backstack) {
            mainTransaction.setCustomAnimations(
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }

        switch (action) {
            case "Suche":
                selectMenu(0);
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Suche")
                        .putContentType("Navigation")
                        .putContentId(AstroloverApp.userId));
                tag = "SearchMenu";
                // A repeated tap on the shown search tab only reloads, unless the love/friend
                // search choice changed, which needs a new SearchMenu.
                if ( AstroloverApp.lastTag.equals(tag) && !AstroloverApp.changeLoveFriendSearch ) {
                    reloadViews(needRefresh || reloadViews);
                    return;
                }
                if ( AstroloverApp.changeLoveFriendSearch && AstroloverApp.searchMenu != null ) {
                    // The old SearchMenu is removed in its own transaction and the cache is
                    // cleared, so the branch below builds a fresh one.
                    AstroloverApp.fragmentManager.beginTransaction().remove(AstroloverApp.searchMenu).commit();
                    AstroloverApp.searchMenu = null;
                    AstroloverApp.changeLoveFriendSearch = false;
                }
                if (AstroloverApp.searchMenu == null) {
                    AstroloverApp.activeFragment = SearchMenu.newInstance("search", null);
                    AstroloverApp.searchMenu = (SearchMenu) AstroloverApp.activeFragment;
                    mainTransaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                } else {
                    mainTransaction.show(AstroloverApp.searchMenu);
                    AstroloverApp.activeFragment = AstroloverApp.searchMenu;
                }
                break;
            case "Likes":
                selectMenu(1);
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Likes")
                        .putContentType("Navigation")
                        .putContentId(AstroloverApp.userId));

                // With likes of both kinds, a SearchMenu in "favorites" mode is used; otherwise a
                // single MemberResultsFragment list. Both counts come from AstroloverApp.
                if (AstroloverApp.getCountFavoritesLove() > 0 && AstroloverApp.getCountFavoritesFriends() > 0) {
                    tag = "FavoritesMenu";
                    if ( AstroloverApp.lastTag.equals(tag) ) {
                        reloadViews(needRefresh || reloadViews);
                        return;
                    }
                    if (AstroloverApp.favoritesMenu == null) {
                        AstroloverApp.activeFragment = SearchMenu.newInstance("favorites", null);
                        AstroloverApp.favoritesMenu = (SearchMenu) AstroloverApp.activeFragment;
                        mainTransaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                    } else {
                        mainTransaction.show(AstroloverApp.favoritesMenu);
                        AstroloverApp.activeFragment = AstroloverApp.favoritesMenu;
                    }
                } else {
                    tag = "FavoritesFragment";
                    if ( AstroloverApp.lastTag.equals(tag) ) {
                        reloadViews(needRefresh || reloadViews);
                        return;
                    }
                    String type = "";
                    // Kind of the single list: love 3 with friends 0 gives "love", both 0 also
                    // gives "love", and love 0 with friends 2 gives "friend".
                    if (AstroloverApp.getCountFavoritesLove() > 0 || (AstroloverApp.getCountFavoritesLove() == 0 && AstroloverApp.getCountFavoritesFriends() == 0))
                        type = "love";
                    else if (AstroloverApp.getCountFavoritesFriends() > 0) type = "friend";
                    if (AstroloverApp.favoritesFragment == null) {
                        if (type.equals("love")) {
                            AstroloverApp.activeFragment = MemberResultsFragment.newInstance(1, "love", "favorites");
                            AstroloverApp.favoritesFragment = (MemberResultsFragment) AstroloverApp.activeFragment;
                            mainTransaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                        } else {
                            if (type.equals("friend")) {
                                AstroloverApp.activeFragment = MemberResultsFragment.newInstance(1, "friend", "favorites");
                                AstroloverApp.favoritesFragment = (MemberResultsFragment) AstroloverApp.activeFragment;
                                mainTransaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                            }
                        }
                    } else {
                        // The cached list is reused only when its kind matches. Otherwise a new
                        // list of the right kind is added and cached.
                        if (type.equals("love") && AstroloverApp.favoritesFragment.getType().equals("love")) {
                            mainTransaction.show(AstroloverApp.favoritesFragment);
                            AstroloverApp.activeFragment = AstroloverApp.favoritesFragment;
                        } else if (type.equals("friend") && AstroloverApp.favoritesFragment.getType().equals("friend")) {
                            mainTransaction.show(AstroloverApp.favoritesFragment);
                            AstroloverApp.activeFragment = AstroloverApp.favoritesFragment;
                        } else {
                            AstroloverApp.activeFragment = MemberResultsFragment.newInstance(1, type, "favorites");
                            AstroloverApp.favoritesFragment = (MemberResultsFragment) AstroloverApp.activeFragment;
                            mainTransaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                        }
                    }
                }
                break;
            case "Chats":
                selectMenu(2);
                tag = "ChatsMenu";
                if ( AstroloverApp.lastTag.equals(tag) ) {
                    reloadViews(needRefresh || reloadViews);
                    return;
                }
                // The Answers view is logged only when the chats screen is first created.
                if (AstroloverApp.chatsMenu == null) {
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Chats")
                            .putContentType("Navigation")
                            .putContentId(AstroloverApp.userId));
                    AstroloverApp.activeFragment = ChatsMenu.newInstance(null, null);
                    AstroloverApp.chatsMenu = (ChatsMenu) AstroloverApp.activeFragment;
                    mainTransaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                } else {
                    mainTransaction.show(AstroloverApp.chatsMenu);
                    AstroloverApp.activeFragment = AstroloverApp.chatsMenu;
                }
                break;
            case "Party":
                selectMenu(3);
                tag = "PartyMenu";
                if ( AstroloverApp.lastTag.equals(tag) ) {
                    reloadViews(needRefresh || reloadViews);
                    return;
                }
                if (AstroloverApp.partyMenu == null) {
                    AstroloverApp.activeFragment = SearchMenu.newInstance("party", null);
                    AstroloverApp.partyMenu = (SearchMenu) AstroloverApp.activeFragment;
                    mainTransaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                } else {
                    mainTransaction.show(AstroloverApp.partyMenu);
                    AstroloverApp.activeFragment = AstroloverApp.partyMenu;
                }
                break;
        }
        // The previous tab's fragment is hidden only when the tab changes. Tags are matched by
        // name, and an empty lastTag, as onLogin sets it, hides nothing.
        if ( !AstroloverApp.lastTag.equals(tag) ) {
            switch(AstroloverApp.lastTag) {
                case "SearchMenu":
                    mainTransaction.hide(AstroloverApp.searchMenu);
                    break;
                case "MemberResultsFragment":
                    mainTransaction.hide(AstroloverApp.memberResultsFragment);
                    break;
                case "FavoritesMenu":
                    mainTransaction.hide(AstroloverApp.favoritesMenu);
                    break;
                case "FavoritesFragment":
                    mainTransaction.hide(AstroloverApp.favoritesFragment);
                    break;
                case "ChatsMenu":
                    mainTransaction.hide(AstroloverApp.chatsMenu);
                    break;
                case "PartyMenu":
                    mainTransaction.hide(AstroloverApp.partyMenu);
                    break;
                case "PartyFragment":
                    mainTransaction.hide(AstroloverApp.partyFragment);
                    break;
            }
        }
        // lastTag is updated before the reload, so the next call sees this tab as current.
        AstroloverApp.lastTag = tag;
        reloadViews(needRefresh || reloadViews);

        // commitNow applies the transaction synchronously, so the fragments are shown or hidden by
        // the time this method returns.
        mainTransaction.commitNow();

        // The pending reload is used once and then cleared.
        reloadViews = false;
    }

    /**
     * Refreshes the cached fragment that matches tag. With false, or with a tag that matches none
     * of the names, nothing happens. It relies on the cache for that tag being set, which
     * mainNavigation ensures before calling it.
     */
    public void reloadViews(boolean reload) {
        if ( reload ) {
            if ( tag.equals("SearchMenu") ) {
                AstroloverApp.searchMenu.reload();
            }
            if ( tag.equals("FavoritesMenu") ) {
                AstroloverApp.favoritesMenu.reload();
            }
            if ( tag.equals("FavoritesFragment") ) {
                AstroloverApp.favoritesFragment.loadData();
            }
            if ( tag.equals("ChatsMenu") ) {
                AstroloverApp.chatsMenu.reload();
            }
            if ( tag.equals("PartyMenu") ) {
                AstroloverApp.partyMenu.reload();
            }
        }
    }

    /**
     * Asks before quitting when nothing could be popped: no back stack entries, at most one
     * fragment, or two fragments where the first is tagged "SupportLifecycleFragmentImpl" and is
     * not counted. Otherwise the default back step runs, and the tab marker is reset to match the
     * new top fragment.
     */
    @Override
    public void onBackPressed() {
        if (AstroloverApp.fragmentManager.getBackStackEntryCount() == 0 || (AstroloverApp.fragmentManager.getFragments().size() <= 1 || (AstroloverApp.fragmentManager.getFragments().size() == 2 && "SupportLifecycleFragmentImpl".equals(AstroloverApp.fragmentManager.getFragments().get(0).getTag())))) {
            AstroloverApp.showYesNoPopup("App verlassen", "Möchtest Du die App wirklich beenden?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The activity finishes only on a yes; no listener is set for the other
                    // answer.
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
            int pos = AstroloverApp.fragmentManager.getFragments().size();
            // A top fragment that is not a tab screen clears the marker, and a tab screen gets its
            // marker from lastTag. The party tab is a SearchMenu, so it falls in the second
            // branch.
            if (pos > 0 && !(AstroloverApp.fragmentManager.getFragments().get(pos - 1) instanceof SearchMenu || AstroloverApp.fragmentManager.getFragments().get(pos - 1) instanceof MemberResultsFragment || AstroloverApp.fragmentManager.getFragments().get(pos - 1) instanceof ChatsMenu)) {
                AstroloverApp.activity.selectMenu(-1);
            } else {
                if (AstroloverApp.lastTag.equals("SearchMenu")) AstroloverApp.activity.selectMenu(0);
                if (AstroloverApp.lastTag.equals("FavoritesMenu") || AstroloverApp.lastTag.equals("FavoritesFragment"))
                    AstroloverApp.activity.selectMenu(1);
                if (AstroloverApp.lastTag.equals("ChatsMenu")) AstroloverApp.activity.selectMenu(2);
                if (AstroloverApp.lastTag.equals("PartyMenu")) AstroloverApp.activity.selectMenu(3);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is marked as on screen before the Wi-Fi state is updated.
        visible = 1;
        WifiReceiver.updateWifi(this, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag drops to 0 at onStop, not at onPause, so it stays 1 while the activity is only
        // partly covered.
        visible = 0;
        WifiReceiver.updateWifi(this, false);
    }

    /**
     * Parks notification targets from the intent extras in fields. The extras are checked in this
     * order: the match titles, "NeueMitglieder", "GoToProfile", a url extra, and last a non-zero
     * senderId as a chat, so only one target is set per intent. The fields are only set here,
     * never cleared, so a target not yet used by onNewIntent or onLogin survives until one of them
     * opens it. A missing senderId reads as 0, which Bundle.getInt returns for absent keys, and
     * opens nothing.
     */
    private void readIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("de.velnonia.astrolover.title") != null && (getIntent().getExtras().getString("de.velnonia.astrolover.title").equals("new_match_love") || getIntent().getExtras().getString("de.velnonia.astrolover.title").equals("new_match_friend"))) {
                memberToOpen = getIntent().getExtras().getInt("de.velnonia.astrolover.senderId");
                chatImage = getIntent().getExtras().getString("de.velnonia.astrolover.image");
                match = true;
                if (getIntent().getExtras().getString("de.velnonia.astrolover.title").equals("new_match_love"))
                    type = "love";
                else type = "friend";
            } else
                if (getIntent().getExtras().getString("de.velnonia.astrolover.title") != null && getIntent().getExtras().getString("de.velnonia.astrolover.title").equals("NeueMitglieder")) {
                    openSearch = true;
                } else {
                    if (getIntent().getExtras().getString("de.velnonia.astrolover.title") != null && getIntent().getExtras().getString("de.velnonia.astrolover.title").equals("GoToProfile")) {
                        memberToOpen = getIntent().getExtras().getInt("de.velnonia.astrolover.senderId");
                        match = false;
                    } else {
                        if (getIntent().getExtras().getString("de.velnonia.astrolover.url") != null) {
                            urlToOpen = getIntent().getExtras().getString("de.velnonia.astrolover.url");
                        } else {
                            if (getIntent().getExtras().getInt("de.velnonia.astrolover.senderId") != 0) {
                                // The sender id keeps its sign, so a negative id later opens the
                                // public chat instead of a private one.
                                chatToOpen = getIntent().getExtras().getInt("de.velnonia.astrolover.senderId");
                                chatImage = getIntent().getExtras().getString("de.velnonia.astrolover.image");
                            }
                        }
                    }
                }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so readIntent sees the new extras rather than the launching ones.
        setIntent(intent);

        readIntent();

        Log.i(TAG, "onNewIntent()");

        // Without a signed-in user, the parked targets stay in the fields and onLogin opens them
        // after login.
        if (AstroloverApp.firebaseUser == null) {
            Log.w(TAG, "firebaseUser == null");
            return;
        }

        FragmentTransaction transaction = AstroloverApp.fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out);
        // Order of precedence: private chat, public chat, registration when neither love nor
        // friends is wanted, profile, new-member search, newsletter. Chat, profile, search and
        // newsletter targets are reset after use so each opens once.
        if (chatToOpen > 0) {
            AstroloverApp.activeFragment = ChatFragment.newInstance(chatToOpen, chatImage, false, "", 0, "");
            transaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            chatToOpen = 0;
            selectMenu(2);
        } else {
            if (chatToOpen < 0) {
                AstroloverApp.activeFragment = PublicChatFragment.newInstance(chatToOpen);
                transaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                chatToOpen = 0;
                selectMenu(2);
            } else {
                if (!AstroloverApp.myWantsLove && !AstroloverApp.myWantsFriends) {
                    findViewById(R.id.navigation).setVisibility(View.GONE);
                    findViewById(R.id.toolbar).setVisibility(View.GONE);
                    AstroloverApp.activeFragment = SearchSettings.newInstance("registration", null);
                    transaction.replace(R.id.fragment_container, AstroloverApp.activeFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    if (memberToOpen > 0) {
                        AstroloverApp.activeFragment = ShowProfileFragment.newInstance(Integer.valueOf(memberToOpen).toString(), match, chatImage, type, "");
                        transaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                        memberToOpen = 0;
                    } else {
                        if (openSearch) {
                            AstroloverApp.mySorting = "zeit";
                            reloadViews = true;
                            // Simulating the search tap with reloadViews set always fetches fresh
                            // members, and "zeit" makes getMembers sort them by memberSince,
                            // newest first.
                            findViewById(R.id.button1layout).performClick();
                            openSearch = false;
                        } else {
                            // An empty or null url opens nothing.
                            if (urlToOpen == null || urlToOpen.length() <= 0) {

                            } else {
                                Newsletter myDiag = Newsletter.newInstance(urlToOpen);
                                myDiag.show(getSupportFragmentManager(), "Newsletter");
                                urlToOpen = "";
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every result is forwarded to both Facebook callback managers and to the fragment tagged
     * "donationsFragment", whatever the request code. Place picker, image picker and crop results
     * are then handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The invite channel's manager comes first: a share result that reaches the other manager
        // first is taken by Facebook's static share handler, without the invite callback.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        AstroloverApp.mCallbackManager.onActivityResult(requestCode, resultCode, data);

        /* donations */
        final Fragment donationsFragment = getSupportFragmentManager()
                .findFragmentByTag("donationsFragment");
        if (donationsFragment != null) {
            donationsFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Place result: the picked place becomes "city,nation,latitude,longitude" and goes to
        // whichever settings screen is active. Example: "Bonn", "Deutschland", 50.73 and 7.1 give
        // "Bonn,Deutschland,50.73,7.1".
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {

            String place = "";
            final Place myPlace = PlacePicker.getPlace(data, this);
            final LatLng latlng = myPlace.getLatLng();

            // get city and country name
            String cityName = "";
            String nation = "";
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            List<Address> addresses;
            try {
                // Only the first address is requested. Geocoder throws IOException when it cannot
                // reach its service; that ends the method and nothing is stored.
                addresses = gcd.getFromLocation(latlng.latitude,
                        latlng.longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                // The locality wins when present. The place name is used only when the address has
                // no locality and the place has a name.
                if (address != null
                        && (address.getLocality() != null || myPlace.getName() == null)) {
                    cityName = address.getLocality();
                } else {
                    cityName = myPlace.getName().toString();
                }

                if (address != null) {
                    nation = address.getCountryName();
                }
            } else {
                // With no address, the nation stays empty, giving for example "Bonn,,50.73,7.1".
                cityName = myPlace.getName().toString();
            }

            place = cityName + "," + nation + "," + myPlace.getLatLng().latitude + "," + myPlace.getLatLng().longitude;

            // Picker 1 fills the birthplace and picker 2 the hometown. The screen shows "city,
            // nation", while the stored value keeps the coordinates.
            if (AstroloverApp.activeFragment instanceof BasicSettings) {
                if (AstroloverApp.picker == 1) {
                    AstroloverApp.myBirthTown = place;
                    if (AstroloverApp.activeFragment instanceof BasicSettings) {
                        ((BasicSettings) AstroloverApp.activeFragment).setBirthtown(cityName + ", " + nation);
                    }
                }
                if (AstroloverApp.picker == 2) {
                    AstroloverApp.myHometown = place;
                    ((BasicSettings) AstroloverApp.activeFragment).setLifetown(cityName + ", " + nation);
                }
            }

            // The search settings screen only takes a hometown.
            if (AstroloverApp.activeFragment instanceof SearchSettings) {
                AstroloverApp.myHometown = place;
                ((SearchSettings) AstroloverApp.activeFragment).setLifetown();
            }

        }
        // Image chooser result: on Android 6 and later, a storage permission may be needed to read
        // the picked file. In that case the crop starts from onRequestPermissionsResult with
        // mCropImageUri; otherwise it starts at once.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage
            boolean requirePermissions = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {

                // request permissions and handle the result in onRequestPermissionsResult()
                requirePermissions = true;
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            }

            if (!requirePermissions) {
                startCropImageActivity(imageUri);
            }
        }

        // Crop result: a successful crop is uploaded only while FotoFragment is the active
        // fragment, and dropped otherwise. An error result changes nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                if (AstroloverApp.activeFragment instanceof FotoFragment)
                    ((FotoFragment) AstroloverApp.activeFragment).uploadFile(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The long-pressed view's tag must be a String; it is kept in chatId for
        // onContextItemSelected.
        chatId = (String) v.getTag();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.chat_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();
        // Both items confirm first, then post the same request to deleteChat.php, with "block" set
        // to "1" for block-and-delete and "0" for delete. A reply of "1" reloads the chats list.
        switch (id) {
            case R.id.block:
                AstroloverApp.showYesNoPopup("Wirklich löschen?", "Möchtest Du diesen Chat wirklich löschen und weitere Nachrichten blockieren?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        HashMap<String, String> dic = new HashMap<>();
                        dic.put("userId", AstroloverApp.userId);
                        dic.put("userId2", chatId);
                        dic.put("block", "1");
                        HttpPostAsyncTask chatUlögscht = new HttpPostAsyncTask(dic, new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                if (output.equals("1")) {
                                    AstroloverApp.chatsMenu.reload();
                                }
                            }
                        });
                        chatUlögscht.execute(AstroloverApp.baseUrl + "/deleteChat.php");
                    }
                }, null);
                // Returning true marks the item as handled.
                return true;
            case R.id.delete:
                AstroloverApp.showYesNoPopup("Wirklich löschen?", "Möchtest Du diesen Chat wirklich löschen?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        HashMap<String, String> dic = new HashMap<>();
                        dic.put("userId", AstroloverApp.userId);
                        dic.put("userId2", chatId);
                        dic.put("block", "0");
                        HttpPostAsyncTask chatUlögscht = new HttpPostAsyncTask(dic, new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                if (output.equals("1")) {
                                    AstroloverApp.chatsMenu.reload();
                                }
                            }
                        });
                        chatUlögscht.execute(AstroloverApp.baseUrl + "/deleteChat.php");
                    }
                }, null);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Loads members for one of four kinds ("search", "favorites", "username" or "party") and calls
     * l.onLoaded once the matching AstroloverApp lists are rebuilt. user is sent only for
     * "username". Any other type builds the request but never sends it, so the listener is never
     * called. Without a Firebase user, or for "party" with no stored network name, it returns
     * without calling the listener; the party case also empties the party list.
     */
    public void getMembers(AstroloverApp.LoadedListener l, String type, String user) {

        if (AstroloverApp.firebaseUser == null) return;

        Map<String, String> dic = new HashMap<String, String>();
        if (type.equals("username")) {
            dic.put("benutzername", user);
        }
        if (type.equals("party")) {
            if (AstroloverApp.ssid.length() == 0) {
                AstroloverApp.searchResultParty = new ArrayList<Member>();
                return;
            }
            dic.put("ssid", AstroloverApp.ssid);
        }
        dic.put("firebaseId", AstroloverApp.firebaseUser.getUid());
        // The sorting key is sent to the server and also chooses the local sort below: "harmonie"
        // sorts by score, and any other value by memberSince.
        dic.put("sortierung", AstroloverApp.mySorting);

        // Define a new Trace to measure member search
        Trace myTrace = FirebasePerformance.getInstance().newTrace("memberSuche");
        // Started here and stopped in the callback, so it covers the request round trip and the
        // parsing.
        myTrace.start();

        final AstroloverApp.LoadedListener finalL = l;
        HttpPostAsyncTask request = new HttpPostAsyncTask(dic, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // "offline" keeps the old lists and still calls the listener, so the tab opens
                // with the cached data.
                if (output.equals("offline")) {
                    finalL.onLoaded();
                    return;
                }
                // Lists for this kind are replaced before parsing, so a partly bad reply leaves
                // only the entries that parsed.
                if (type.equals("search")) {
                    AstroloverApp.lastSearchUpdate = new Date();
                    AstroloverApp.searchResultLove = new ArrayList<Member>();
                    AstroloverApp.searchResultFriends = new ArrayList<Member>();
                    searchResultLinks = new ArrayList<Member>();
                }
                if (type.equals("favorites")) {
                    AstroloverApp.lastFavoritesUpdate = new Date();
                    AstroloverApp.favoritesLove = new ArrayList<Member>();
                    AstroloverApp.favoritesFriends = new ArrayList<Member>();
                }
                if (type.equals("username")) {
                    AstroloverApp.searchResultUsername = new ArrayList<Member>();
                }
                if (type.equals("party")) {
                    AstroloverApp.lastPartyUpdate = new Date();
                    AstroloverApp.searchResultParty = new ArrayList<Member>();
                }

                try {
                    String response = (String) output;
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {

                            JSONObject jsonO = jsonArray.getJSONObject(i);
                            Member s = null;
                            GregorianCalendar cal = null;
                            // Entries with a "link" key become link tiles built from "link" and
                            // "pic"; all others become full members.
                            if (!jsonO.has("link")) {
                                // memberSince is read by fixed positions from "yyyy-MM-dd
                                // HH:mm:ss". The month is reduced by 1 because GregorianCalendar
                                // counts months from 0, so "03" becomes 2.
                                int year = Integer.parseInt(jsonO.getString("memberSince").substring(0, 4));
                                int month = Integer.parseInt(jsonO.getString("memberSince").substring(5, 7)) - 1;
                                int dayOfMonth = Integer.parseInt(jsonO.getString("memberSince").substring(8, 10));
                                int hourOfDay = Integer.parseInt(jsonO.getString("memberSince").substring(11, 13));
                                int minute = Integer.parseInt(jsonO.getString("memberSince").substring(14, 16));
                                int second = Integer.parseInt(jsonO.getString("memberSince").substring(17, 19));
                                cal = new GregorianCalendar(year, month, dayOfMonth, hourOfDay, minute, second);

                                ArrayList<String> pics = new ArrayList<String>();
                                // Picture list keys: "38" for search, party and favorites, "37"
                                // for username.
                                if (type.equals("search") || type.equals("party")) {
                                    for (int n = 0; n < ((JSONArray) jsonO.get("38")).length(); n++) {
                                        pics.add(((JSONArray) jsonO.get("38")).getString(n));
                                    }
                                } else {
                                    if (type.equals("username")) {
                                        for (int n = 0; n < ((JSONArray) jsonO.get("37")).length(); n++) {
                                            pics.add(((JSONArray) jsonO.get("37")).getString(n));
                                        }
                                    } else {
                                        for (int n = 0; n < ((JSONArray) jsonO.get("38")).length(); n++) {
                                            pics.add(((JSONArray) jsonO.get("38")).getString(n));
                                        }
                                    }
                                }

                                s = new Member(jsonO.getInt("userId"), jsonO.getString("starmatch"), jsonO.getString("benutzername"), jsonO.getString("geschlecht"), jsonO.getString("status"), jsonO.getString("e3f2"), jsonO.getString("e3f3"), jsonO.getString("e3f15"), cal, jsonO.getString("amazonLinkNr"), jsonO.getLong("fbId"), jsonO.getString("fbLink"), jsonO.getDouble("sonne"), jsonO.getDouble("mond"), jsonO.getDouble("merkur"), jsonO.getDouble("venus"), jsonO.getDouble("mars"), jsonO.getDouble("jupiter"), jsonO.getDouble("saturn"), jsonO.getDouble("uranus"), jsonO.getDouble("neptun"), jsonO.getDouble("pluto"), jsonO.getDouble("mondknoten"), jsonO.getDouble("aszendent"), jsonO.getInt("tag"), jsonO.getInt("monat"), jsonO.getInt("jahr"), null, pics, jsonO.getString("esoterik"), jsonO.getString("esoAusser"), jsonO.getInt("isLove"), jsonO.getInt("isFriend"), jsonO.getInt("horoskopStimmt"), jsonO.getInt("isWritable"), jsonO.getString("ueberMich"));
                                s.hometown = s.e3f15; // the place, server key "e3f15"
                            } else {
                                s = new Member(jsonO.getString("link"), jsonO.getString("pic"));
                            }

                            if (type.equals("search")) {
                                if (jsonO.has("link")) {
                                    // Link entries from a search go to searchResultLinks and are
                                    // placed into the result lists after sorting.
                                    searchResultLinks.add(s);
                                } else {
                                    // A member open to both love and friendship appears in both
                                    // search lists as two objects. The love copy has isLove 1 and
                                    // isFriend 0, and the friend copy has the reverse. Each copy
                                    // is left out when the member is already a favorite of that
                                    // kind.
                                    if (jsonO.getInt("isLove") == 1 && jsonO.getInt("isFriend") == 1) {
                                        s.setIsLove(1);
                                        s.setIsFriend(0);
                                        if (jsonO.getInt("isFavoritLove") == 0) {
                                            AstroloverApp.searchResultLove.add(s);
                                        }

                                        // A second object is needed because the first one is
                                        // already in the love list with its flags set, and
                                        // changing it would change that entry too.
                                        s = new Member(s.userId, jsonO.getString("starmatch"), s.benutzername, s.geschlecht, s.status, s.e3f2, s.e3f3, s.e3f15, cal, s.amazonLinkNr, s.fbId, s.fbLink, s.sonne, s.mond, s.merkur, s.venus, s.mars, s.jupiter, s.saturn, s.uranus, s.neptun, s.pluto, s.mondknoten, s.aszendent, s.tag, s.monat, s.jahr, s.lastActiv, s.pics, s.esoterik, s.esoAusser, s.isLove, s.isFriend, s.horoskopStimmt, s.isWritable, s.aboutMe);
                                        s.hometown = s.e3f15;
                                        s.setIsLove(0);
                                        s.setIsFriend(1);
                                        if (jsonO.getInt("isFavoritFriend") == 0) {
                                            AstroloverApp.searchResultFriends.add(s);
                                        }
                                    } else {
                                        if (jsonO.getInt("isLove") == 1) {
                                            if (jsonO.getInt("isFavoritLove") == 0) {
                                                AstroloverApp.searchResultLove.add(s);
                                            }
                                        } else {
                                            if (jsonO.getInt("isFriend") == 1) {
                                                if (jsonO.getInt("isFavoritFriend") == 0) {
                                                    AstroloverApp.searchResultFriends.add(s);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // For likes, the object goes to the love list when it is a love match
                            // (isMatch 1) or a love like (isFavorit 1). A copy with isLove 0 then
                            // goes to the friends list on the same rules, using the friend keys.
                            // One member can appear in both lists.
                            if (type.equals("favorites")) {
                                s.isMatch = 0;
                                s.isFavorit = 0;
                                s.isLove = 0;
                                s.isFriend = 0;
                                if (jsonO.getInt("isLoveMatch") == 1) {
                                    s.isMatch = 1;
                                    s.isLove = 1;
                                    AstroloverApp.favoritesLove.add(s);
                                } else {
                                    if (jsonO.getInt("isLove") == 1) {
                                        s.isFavorit = 1;
                                        s.isLove = 1;
                                        AstroloverApp.favoritesLove.add(s);
                                    }
                                }

                                s = new Member(s.userId, s.starmatch, s.harmonie, s.spannung, s.starmatchF, s.harmonieF, s.spannungF, s.benutzername, s.geschlecht, s.status, s.e3f2, s.e3f3, s.e3f15, s.memberSince, s.amazonLinkNr, s.fbId, s.fbLink, s.sonne, s.mond, s.merkur, s.venus, s.mars, s.jupiter, s.saturn, s.uranus, s.neptun, s.pluto, s.mondknoten, s.aszendent, s.tag, s.monat, s.jahr, null, s.pics, s.esoterik, s.esoAusser, 0, s.isFriend, s.horoskopStimmt, s.isWritable, s.aboutMe);
                                s.hometown = s.e3f15;
                                s.isMatch = 0;
                                s.isFavorit = 0;
                                if (jsonO.getInt("isFriendMatch") == 1) {
                                    s.isMatch = 1;
                                    s.isFriend = 1;
                                    AstroloverApp.favoritesFriends.add(s);
                                } else {
                                    if (jsonO.getInt("isFriend") == 1) {
                                        s.isFavorit = 1;
                                        s.isFriend = 1;
                                        AstroloverApp.favoritesFriends.add(s);
                                    }
                                }
                            }
                            // Username results keep every entry; a like only sets isFavorit.
                            if (type.equals("username")) {
                                if (jsonO.getInt("isLike") == 1) {
                                    s.isFavorit = 1;
                                }
                                AstroloverApp.searchResultUsername.add(s);
                            }
                            if (type.equals("party")) {
                                // Party entries keep the server's love and friend flags. They are
                                // marked as favorite when liked in a kind the member is open to.
                                s.setIsLove(jsonO.getInt("isLove"));
                                s.setIsFriend(jsonO.getInt("isFriend"));
                                if (jsonO.getInt("isLove") == 1 && jsonO.getInt("isFavoritLove") == 1) {
                                    s.isFavorit = 1;
                                } else {
                                    if (jsonO.getInt("isFriend") == 1 && jsonO.getInt("isFavoritFriend") == 1) {
                                        s.isFavorit = 1;
                                    }
                                }
                                AstroloverApp.searchResultParty.add(s);
                            }
                        } catch (Exception e) {
                            // A bad entry, for example one missing "status", is logged and
                            // skipped, and the rest of the reply is still read.
                            Log.e(TAG, "Error loading: " + e);
                        }
                    }

                    // Search lists are sorted by score, highest first, under "harmonie": starmatch
                    // for love and starmatchF for friends. Any other sorting puts the newest
                    // memberSince first.
                    if (type.equals("search")) {

                        Comparator<Member> compMember = new Comparator<Member>() {
                            @Override
                            public int compare(Member a, Member b) {
                                return (new Double(a.starmatch)).compareTo(new Double(b.starmatch)) * -1;
                            }
                        };
                        Comparator<Member> compMemberF = new Comparator<Member>() {
                            @Override
                            public int compare(Member a, Member b) {
                                return (new Double(a.starmatchF)).compareTo(new Double(b.starmatchF)) * -1;
                            }
                        };

                        Comparator<Member> compRecent = new Comparator<Member>() {

                            @Override
                            public int compare(Member a, Member b) {
                                return a.memberSince.compareTo(b.memberSince) * -1;
                            }
                        };

                        if (AstroloverApp.mySorting.equals("harmonie")) {
                            Collections.sort(AstroloverApp.searchResultLove, compMember);
                            Collections.sort(AstroloverApp.searchResultFriends, compMemberF);
                        } else {
                            Collections.sort(AstroloverApp.searchResultLove, compRecent);
                            Collections.sort(AstroloverApp.searchResultFriends, compRecent);
                        }

                        // insert the link entries at every linkRepeat-th position
                        if (searchResultLinks.size() > 0 && AstroloverApp.linkRepeat > 0) {
                            // A later answer may hold fewer links than the kept index needs.
                            if (linkIndex >= searchResultLinks.size()) linkIndex = 0;
                            // Worked example with linkRepeat 5 and 12 members. A link goes in at
                            // index 5, the list grows to 13, and the loop steps past it. Another
                            // link goes in at index 10, making 14 entries. So links follow the
                            // first five members and then every four.
                            for (int i = 0; i < AstroloverApp.searchResultLove.size(); i++) {
                                if (i != 0 && i % AstroloverApp.linkRepeat == 0) {
                                    AstroloverApp.searchResultLove.add(i, searchResultLinks.get(linkIndex));
                                    // linkIndex is a field. The rotation through the links
                                    // therefore continues across the love list, the friends list
                                    // and later searches, instead of restarting at the first link.
                                    // After the last link it wraps to 0, as it does when a later
                                    // search brings fewer links.
                                    if (linkIndex + 1 < searchResultLinks.size())
                                        linkIndex++;
                                    else linkIndex = 0;
                                }
                            }
                            for (int j = 0; j < AstroloverApp.searchResultFriends.size(); j++) {
                                if (j != 0 && j % AstroloverApp.linkRepeat == 0) {
                                    AstroloverApp.searchResultFriends.add(j, searchResultLinks.get(linkIndex));
                                    if (linkIndex + 1 < searchResultLinks.size())
                                        linkIndex++;
                                    else linkIndex = 0;
                                }
                            }
                        }

                        // A trailing entry made with the link constructor closes both search
                        // lists. It is added after the link insertion, so it always stays last.
                        AstroloverApp.searchResultLove.add(new Member("friends", ""));
                        AstroloverApp.searchResultFriends.add(new Member("friends", ""));
                    }

                    if (type.equals("favorites")) {
                        Comparator<Member> compMember = new Comparator<Member>() {
                            @Override
                            public int compare(Member a, Member b) {
                                // Matches always come before non-matches. Within each group,
                                // entries are ordered by the score their rows show descending
                                // here (starmatch, or starmatchF for the friend copies, which
                                // have isLove 0), and by memberSince descending in compRecent.
                                if (a.isMatch == 1 && b.isMatch != 1) {
                                    return -1;
                                }
                                if (a.isMatch != 1 && b.isMatch == 1) {
                                    return 1;
                                }
                                if (a.isMatch == 1 && b.isMatch == 1) {
                                    return (new Double(a.isLove == 1 ? a.starmatch : a.starmatchF)).compareTo(new Double(b.isLove == 1 ? b.starmatch : b.starmatchF)) * -1;
                                } else {
                                    return (new Double(a.isLove == 1 ? a.starmatch : a.starmatchF)).compareTo(new Double(b.isLove == 1 ? b.starmatch : b.starmatchF)) * -1;
                                }
                            }
                        };

                        Comparator<Member> compRecent = new Comparator<Member>() {

                            @Override
                            public int compare(Member a, Member b) {
                                if (a.isMatch == 1 && b.isMatch != 1) {
                                    return -1;
                                }
                                if (a.isMatch != 1 && b.isMatch == 1) {
                                    return 1;
                                }
                                if (a.isMatch == 1 && b.isMatch == 1) {
                                    return a.memberSince.compareTo(b.memberSince) * -1;
                                }
                                return a.memberSince.compareTo(b.memberSince) * -1;
                            }
                        };

                        // Likes lists follow the same sort choice as search, with matches first.
                        if (AstroloverApp.mySorting.equals("harmonie")) {
                            Collections.sort(AstroloverApp.favoritesLove, compMember);
                        } else {
                            Collections.sort(AstroloverApp.favoritesLove, compRecent);
                        }

                        // section headers: 1 at the top, 2 when there are no matches, 3 before the first non-match, 4 when nothing follows
                        AstroloverApp.favoritesLove.add(0, new Member(1));
                        // Traces: a list with two matches and one non-match becomes [1, M, M, 3,
                        // N], because header 1 is added and the loop stops at the first non-match,
                        // pos 3. An empty list becomes [1, 2, 3, 4]. A list of only non-matches
                        // becomes [1, 2, 3, N], and one of only matches becomes [1, M, 3, 4].
                        int pos = 2;
                        if (1 < AstroloverApp.favoritesLove.size()) {
                            if (AstroloverApp.favoritesLove.get(1).isMatch != 0) {
                                for (pos = 1; pos < AstroloverApp.favoritesLove.size(); pos++) {
                                    if (AstroloverApp.favoritesLove.get(pos).isMatch == 0) {
                                        break;
                                    }
                                }
                            } else {
                                AstroloverApp.favoritesLove.add(1, new Member(2));
                            }
                        } else {
                            AstroloverApp.favoritesLove.add(1, new Member(2));
                        }
                        AstroloverApp.favoritesLove.add(pos, new Member(3));
                        pos += 1;
                        if (pos == AstroloverApp.favoritesLove.size()) {
                            AstroloverApp.favoritesLove.add(pos, new Member(4));
                        }

                        if (AstroloverApp.mySorting.equals("harmonie")) {
                            Collections.sort(AstroloverApp.favoritesFriends, compMember);
                        } else {
                            Collections.sort(AstroloverApp.favoritesFriends, compRecent);
                        }

                        // The friends list gets the same headers by the same steps.
                        AstroloverApp.favoritesFriends.add(0, new Member(1));
                        pos = 2;
                        if (1 < AstroloverApp.favoritesFriends.size()) {
                            if (AstroloverApp.favoritesFriends.get(1).isMatch != 0) {
                                for (pos = 1; pos < AstroloverApp.favoritesFriends.size(); pos++) {
                                    if (AstroloverApp.favoritesFriends.get(pos).isMatch == 0) {
                                        break;
                                    }
                                }
                            } else {
                                AstroloverApp.favoritesFriends.add(1, new Member(2));
                            }
                        } else {
                            AstroloverApp.favoritesFriends.add(1, new Member(2));
                        }
                        AstroloverApp.favoritesFriends.add(pos, new Member(3));
                        pos += 1;
                        if (pos == AstroloverApp.favoritesFriends.size()) {
                            AstroloverApp.favoritesFriends.add(pos, new Member(4));
                        }
                    }

                    // The listener runs only after every list is built. If the reply is not a JSON
                    // array, the catch below logs it and the listener is not called.
                    finalL.onLoaded();
                } catch (Exception e) {
                    Log.e("MainActivity", "Exception: " + e);
                }

                // Runs for every reply except "offline", which returned earlier. Username lookups
                // skip the rate prompt.
                myTrace.stop();
                if (!type.equals("username")) {
                    AstroloverApp.showRateDialog();
                }
            }
        });
        // Search, username and party share getResults.php and differ only in the posted keys;
        // likes use getFavorites.php.
        if (type.equals("search") || type.equals("username") || type.equals("party")) {
            request.execute(AstroloverApp.baseUrl + "/getResults.php");
        }
        if (type.equals("favorites")) {
            request.execute(AstroloverApp.baseUrl + "/getFavorites.php");
        }
    }

    /**
     * Opens the crop screen with a locked aspect ratio and a rectangular shape. The result comes
     * back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setFixAspectRatio(true)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .start(this);
    }

    /**
     * Request codes for the permission prompts, matched in onRequestPermissionsResult.
     */
    public final int REQUEST_CODE_ASK_LOCATION_PERMISSION = 124;
    public final int REQUEST_CODE_ASK_CAMERA_PERMISSION = 125;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The two crop-library codes check the grant before going on. The camera code of this
        // class opens the image chooser, and the location code calls goToParty, in both cases
        // whether or not the permission was granted.
        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(this);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // mCropImageUri must have been set by an image chooser result first; otherwise the
            // request is cancelled with a toast.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == REQUEST_CODE_ASK_CAMERA_PERMISSION) {
            CropImage.startPickImageActivity(this);
        }

        if (requestCode == REQUEST_CODE_ASK_LOCATION_PERMISSION) {
            goToParty();
        }
    }

    /**
     * Required by the list interface; taps on list items do nothing here.
     */
    @Override
    public void onListFragmentInteraction(Member item) {
    }

    /**
     * After login, shows the navigation, fetches the unread count and registers the Facebook
     * invite channel. It also clears every tab cache, so each tab is rebuilt for the new user. It
     * then opens the parked target with the same precedence as onNewIntent. When there is no
     * target, it taps the search tab, whose reload flag is set here so fresh members are fetched.
     * An outdated app also gets the update dialog.
     */
    @Override
    public void onLogin() {
        WifiReceiver.updateWifi(this, false);

        findViewById(R.id.navigation).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        updateUnread();
        // GetSocial's Facebook invites use this activity's facebookCallbackManager.
        GetSocial.registerInviteChannelPlugin("facebook", new FacebookSharePlugin(this, facebookCallbackManager));
        GetSocial.setLanguage("de");
        // The login screen's foreground view is made visible while the tabs take over.
        if ( AstroloverApp.loginFragment != null && AstroloverApp.loginFragment.foreground != null ) {
            AstroloverApp.loginFragment.foreground.setVisibility(View.VISIBLE);
        }

        if (AstroloverApp.fragmentManager.getBackStackEntryCount() > 0) {
            AstroloverApp.fragmentManager.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // An empty lastTag makes the next mainNavigation treat its tab as new and hide nothing.
        AstroloverApp.lastTag = "";
        reloadViews = true;
        AstroloverApp.searchMenu = null;
        AstroloverApp.memberResultsFragment = null;
        AstroloverApp.favoritesMenu = null;
        AstroloverApp.favoritesFragment = null;
        AstroloverApp.chatsMenu = null;
        AstroloverApp.partyMenu = null;
        AstroloverApp.partyFragment = null;
        AstroloverApp.activeFragment = null;

        Log.i(TAG, "onLogin(), chatToOpen: " + chatToOpen);

        FragmentTransaction transaction = AstroloverApp.fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        if (chatToOpen > 0) {
            AstroloverApp.activeFragment = ChatFragment.newInstance(chatToOpen, chatImage, false, "", 0, "");
            transaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            chatToOpen = 0;
            selectMenu(2);
        } else {
            if (chatToOpen < 0) {
                AstroloverApp.activeFragment = PublicChatFragment.newInstance(chatToOpen);
                transaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                chatToOpen = 0;
                selectMenu(2);
            } else {
                if (!AstroloverApp.myWantsLove && !AstroloverApp.myWantsFriends) {
                    findViewById(R.id.navigation).setVisibility(View.GONE);
                    findViewById(R.id.toolbar).setVisibility(View.GONE);
                    AstroloverApp.activeFragment = SearchSettings.newInstance("registration", null);
                    transaction.replace(R.id.fragment_container, AstroloverApp.activeFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    if (memberToOpen > 0) {
                        AstroloverApp.activeFragment = ShowProfileFragment.newInstance(Integer.valueOf(memberToOpen).toString(), match, chatImage, type, "");
                        transaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                        memberToOpen = 0;
                    } else {
                        if (openSearch) {
                            // Unlike onNewIntent, the search tap below happens even without
                            // openSearch; here the flag only switches the sorting to "zeit".
                            AstroloverApp.mySorting = "zeit";
                            openSearch = false;
                        }
                        // runOnUiThread runs the click at once when already on the UI thread and
                        // posts it otherwise.
                        AstroloverApp.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.button1layout).performClick();
                            }
                        });
                        // A newsletter dialog can open on top of the search tab, since the tap
                        // above does not stop this step.
                        if (urlToOpen == null || urlToOpen.length() <= 0) {

                        } else {
                            Newsletter myDiag = Newsletter.newInstance(urlToOpen);
                            myDiag.show(getSupportFragmentManager(), "Newsletter");
                            urlToOpen = "";
                        }
                    }
                }
            }
        }
        // The update dialog is shown after whichever target was opened.
        if (AstroloverApp.appOld) {
            UpdateDialog myDiag = UpdateDialog.newInstance();
            myDiag.show(getSupportFragmentManager(),"Update Dialog");
        }
    }

    /**
     * Unread counter: "0" hides the bubble, "offline" leaves it as it is, and any other reply is
     * shown verbatim.
     */
    public void updateUnread() {
        Map<String, String> dic = new HashMap<String, String>();
        // The app's userId is sent, not the Firebase id.
        dic.put("userId", AstroloverApp.userId);
        HttpPostAsyncTask lastMessages = new HttpPostAsyncTask(dic, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                String response = (String) output;
                Log.i("MainActivity:", "unread: " + response);
                // Offline, the bubble keeps what it showed.
                if (output.equals("offline")) return;
                if (output.equals("0")) {
                    findViewById(R.id.dialogUnreadBubble).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(R.id.dialogUnreadBubble)).setText(response);
                    findViewById(R.id.dialogUnreadBubble).setVisibility(View.VISIBLE);
                }
            }
        });
        lastMessages.execute(AstroloverApp.baseUrl + "/getUnreadCount.php");
    }

    /**
     * Adds the permission to the list only when it is not yet granted, and returns whether it was
     * added. For example, an already granted ACCESS_COARSE_LOCATION leaves the list unchanged and
     * returns false.
     */
    public boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {

            permissionsList.add(permission);
            return true;
        }
        return false;
    }

    /**
     * From Android 4.4 on, the LOCATION_MODE setting decides: any mode except off counts as
     * enabled, and a missing setting counts as disabled. Older releases count location as enabled
     * when the allowed providers string is not empty.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (mode != Settings.Secure.LOCATION_MODE_OFF) {
                    return true;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return false;
        } else {
            return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }

    }

    /**
     * Shared list for permission requests; the party button clears it before each check.
     */
    public final List<String> permissionsList = new ArrayList<String>();

}
