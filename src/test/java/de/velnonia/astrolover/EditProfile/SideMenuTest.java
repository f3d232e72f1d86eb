/*
 * Robolectric tests that work the side menu's pages as a user would and check both the screen and
 * the member's record on the test server. Every test starts logged in through
 * Accounts.startLoggedIn, opens a page with menu(), changes its views and saves. It then waits
 * with Device.waitUntil until a server field shows the save, and calls Device.settle so the main
 * looper finishes before the asserts. The static helpers without an access modifier are
 * package-private, so other tests in this package can call them. me() reads the current user's
 * server record afresh on each call, and prefs() reads the app's preferences file.
 */
package de.velnonia.astrolover.EditProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import astroserver.AstroServer;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(AppTestRunner.class)
public class SideMenuTest {
    /**
     * The number that every test here logs in with; other members are created under other numbers
     * so their records stay apart.
     */
    private static final String PHONE = "+4917612345678";

    /** Opens the side menu with the toolbar's hamburger and taps the link; returns the screen it put on top. */
    static Fragment menu(MainActivity activity, int link) {
        // The hamburger is looked up inside the toolbar, and the menu must be open before the link
        // is tapped; the link itself is searched in the whole activity.
        activity.findViewById(R.id.toolbar).findViewById(R.id.guillotine_hamburger).performClick();
        activity.findViewById(link).performClick();
        // Runs the pending fragment transaction, so AstroloverApp.activeFragment is the page the
        // link opened; without it the caller could get the previous screen.
        Device.settle();
        return AstroloverApp.activeFragment;
    }

    /** Taps the place field and hands in the place as the place picker returns it. */
    static void pickPlace(MainActivity activity, View field, String name, double latitude, double longitude) {
        // The tap starts the place picker for a result, which the next lines take and answer as if
        // the picker had returned.
        field.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The answer goes to the very intent that was started; for example, Hamburg at 53.55, 9.99
        // ends up on the server as "Hamburg,,53.55,9.99".
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("name", name).putExtra("latitude", latitude).putExtra("longitude", longitude));
    }

    /** Taps the photo slot, hands in a small JPEG as the chooser would, runs the crop screen and waits for the upload. */
    static void addPhoto(MainActivity activity, View fotos, int image) throws IOException {
        // The test expects the tap to start the chooser at once, so the camera permission is
        // granted before it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fotos.findViewById(image).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Kept, because the JPEG's Uri must be delivered as the result of this chooser intent.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        File jpeg = new File(activity.getCacheDir(), "bild.jpg");
        // Writes an 80 by 60 black RGB JPEG into the app's cache directory for the chooser to
        // return.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // Builds the crop screen from the app's crop intent and runs it to resumed; its result
        // code and intent then go back to the app as if the user had finished cropping.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Waits until the app's progress flag drops, which marks the end of the upload, and then
        // lets the remaining main-thread work run.
        Device.waitUntil(() -> !AstroloverApp.progressShown);
        Device.settle();
    }

    /**
     * Reads the message of the latest alert dialog; if an action shows no new alert, this returns
     * the message of an earlier one, which is why tests compare the full text.
     */
    static String popup() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The view must be a TextView; any other type throws ClassCastException.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * AstroloverApp.userId is a string and is parsed for the server lookup; since the lambdas
     * passed to waitUntil call this, each poll sees the latest record.
     */
    private static Map<String, String> me() {
        return AppTestRunner.server().member(Integer.parseInt(AstroloverApp.userId));
    }

    /**
     * Must be the same preferences file the app writes, or the asserts on loggedIn and
     * telCredential would read an empty file.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("de.velnonia.astrolover.preferences", Context.MODE_PRIVATE);
    }

    /** Logs out through the side menu and in again with the phone button (the saved phone login). */
    private static void loginAgain(MainActivity activity) {
        // link8 logs out; the phone button on the login screen then signs in again with the saved
        // phone credential, without the phone dialog.
        menu(activity, R.id.link8);
        activity.findViewById(R.id.tel_button).performClick();
        // The bottom navigation shows only once the login is done, so waiting for it covers the
        // asynchronous sign-in.
        Device.waitUntil(() -> activity.findViewById(R.id.navigation).isShown());
        Device.settle();
    }

    @Test
    public void myProfileShowsTheOwnCardWithHoroscopeAndData() {
        // The key and value pairs after the number are fields set on the member's server record
        // before the login.
        MainActivity activity = Accounts.startLoggedIn(PHONE, "benutzername", "Bernd1985", "geschlecht", "m");
        View profile = menu(activity, R.id.link1).getView();

        // The text itself is the assertion message, so a failure shows what the card says.
        assertTrue(text(profile, R.id.username), text(profile, R.id.username).startsWith("Bernd1985, "));
        profile.findViewById(R.id.button1).performClick();
        Device.settle();
        // Device.screen gives a text dump of the activity; the asserts match it in the form "view
        // id: text".
        String screen = Device.screen(activity);
        assertTrue(screen, screen.contains("banner: Persönlichkeitshoroskop"));
        assertTrue(screen, screen.contains("Persönlichkeit: Die Sonne steht in Stier"));
        profile.findViewById(R.id.button3).performClick();
        Device.settle();
        screen = Device.screen(activity);
        assertTrue(screen, screen.contains("banner: Profildaten"));
        assertTrue(screen, screen.contains("gender: männlich"));
        assertTrue(screen, screen.contains("place: Berlin, Deutschland"));
    }

    @Test
    public void basicSettingsAreSavedAndShownAfterTheNextLogin() {
        MainActivity activity = Accounts.startLoggedIn(PHONE, "benutzername", "Bernd1985", "geschlecht", "m");
        View form = menu(activity, R.id.link2).getView();
        // The birthplace comes from the account as Accounts creates it, before any change.
        assertEquals("Berlin, Deutschland", text(form, R.id.birthlocation));

        ((EditText) form.findViewById(R.id.username)).setText("Bernd_neu");
        pickPlace(activity, form.findViewById(R.id.birthlocation), "Hamburg", 53.55, 9.99);
        form.findViewById(R.id.radio2_2).performClick();
        form.findViewById(R.id.button).performClick();
        // Saving is asynchronous, so the test polls the server until the new name has arrived
        // before it checks the other fields.
        Device.waitUntil(() -> "Bernd_neu".equals(me().get("benutzername")));
        Device.settle();
        // The second radio button of the second group is the one that stores mitTon as 0.
        assertEquals("0", me().get("mitTon"));
        // The place is stored as name, an empty part, latitude and longitude, joined by commas.
        assertEquals("Hamburg,,53.55,9.99", me().get("geburtsort"));

        loginAgain(activity);
        form = menu(activity, R.id.link2).getView();
        // After a new login the page shows the saved name, and the field is disabled because the
        // name was just changed.
        assertEquals("Bernd_neu", text(form, R.id.username));
        assertFalse(form.findViewById(R.id.username).isEnabled());
        // The empty middle part of the stored place shows as nothing after "Hamburg, ".
        assertEquals("Hamburg, ", text(form, R.id.birthlocation));
        assertTrue(((RadioButton) form.findViewById(R.id.radio2_2)).isChecked());
    }

    @Test
    public void theUserNameCanBeChangedAgainSixMonthsAfterAChange() throws Exception {
        // Anna1990 is created first so that her name is taken when this user tries to use it.
        Accounts.member("+4915111111111", "benutzername", "Anna1990");
        MainActivity activity = Accounts.startLoggedIn(PHONE);
        Calendar sevenMonthsAgo = Calendar.getInstance();
        sevenMonthsAgo.add(Calendar.MONTH, -7);
        // Back-dates the last name change to seven months ago; Locale.ROOT keeps the digits and
        // the format of the stamp plain, whatever the default locale.
        serverField(Integer.parseInt(AstroloverApp.userId), "benutzernameChanged",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(sevenMonthsAgo.getTime()));
        // Logs in again so the app loads the back-dated stamp from the server.
        loginAgain(activity);

        EditText name = menu(activity, R.id.link2).getView().findViewById(R.id.username);
        assertTrue(name.isEnabled());
        // Focusing the field shows the six-month notice even when a change is allowed.
        name.requestFocus();
        assertEquals("Du kannst den Benutzernamen nur einmal alle 6 Monate ändern.", popup());

        // a name that is taken is refused, and the name stays free to change
        name.setText("Anna1990");
        // The active fragment is still the same settings page, so its save button sends the taken
        // name.
        AstroloverApp.activeFragment.getView().findViewById(R.id.button).performClick();
        Device.settle();
        assertEquals("Der Benutzername Anna1990 ist bereits vergeben.", popup());
        // Reopening the page shows the field still enabled, because a refused change sets no new
        // stamp.
        assertTrue(menu(activity, R.id.link2).getView().findViewById(R.id.username).isEnabled());
    }

    /** Stores a member's field on the server as a script would have long ago (the scripts stamp only the present). */
    @SuppressWarnings("unchecked")
    private static void serverField(int userId, String key, String value) throws ReflectiveOperationException {
        // Reaches into AstroServer's private members map, keyed by user id, and then into each
        // member's private field map f. This throws NoSuchFieldException if either field is
        // renamed, and a NullPointerException if the user id has no member.
        Field members = AstroServer.class.getDeclaredField("members");
        members.setAccessible(true);
        Object member = ((Map<Integer, ?>) members.get(AppTestRunner.server())).get(userId);
        Field fields = member.getClass().getDeclaredField("f");
        fields.setAccessible(true);
        ((Map<String, String>) fields.get(member)).put(key, value);
    }

    @Test
    public void searchSettingsAreSavedAndTheSearchTabsFollowTheWantedKinds() {
        // A man looking for women; before any change, the search tabs include Freundschaft.
        MainActivity activity = Accounts.startLoggedIn(PHONE, "geschlecht", "m", "loveGender", "w");
        assertTrue(Device.screen(activity).contains("Freundschaft"));
        View form = menu(activity, R.id.link3).getView();

        // Tapping friends clears the friendship wish, which the server then records as friendsWant
        // 0.
        form.findViewById(R.id.friends).performClick();
        ((EditText) form.findViewById(R.id.love_km)).setText("50");
        form.findViewById(R.id.button).performClick();
        // Polls for the friendship flag, the field this save changes, before checking the distance
        // and the tabs.
        Device.waitUntil(() -> "0".equals(me().get("friendsWant")));
        Device.settle();
        assertEquals("50", me().get("loveKm"));
        String screen = Device.screen(activity);
        assertTrue(screen, screen.contains("Partnerschaft"));
        // With friendship no longer wanted, only the Partnerschaft tab stays in the search.
        assertFalse(screen, screen.contains("Freundschaft"));
    }

    @Test
    public void interestsAreSavedAndThePublicChatRoomsFollowThem() {
        MainActivity activity = Accounts.startLoggedIn(PHONE);
        View form = menu(activity, R.id.link4).getView();
        LinearLayout list = form.findViewById(R.id.spirit_list);
        // Every child of the list is cast to CheckBox, so any other child view would throw; each
        // box whose label is Tarot is ticked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((CheckBox) list.getChildAt(i)).getText().toString().equals("Tarot")) {
                list.getChildAt(i).performClick();
            }
        }
        ((EditText) form.findViewById(R.id.other)).setText("Sterndeutung");
        form.findViewById(R.id.button).performClick();
        // The free-text interest reaches the server as esoAusser, which marks the save as done.
        Device.waitUntil(() -> "Sterndeutung".equals(me().get("esoAusser")));
        Device.settle();
        assertEquals('j', me().get("esoterik").charAt(25));

        // Opens the chats screen, whose tab 1 holds the public rooms.
        activity.findViewById(R.id.button3layout).performClick();
        Device.settle();
        ((TabLayout) AstroloverApp.chatsMenu.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        // the pager turns the page as the device draws the next frames
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        // Draws the whole window once into an off-screen bitmap; this stands for the next frame,
        // after which the pager shows the selected page.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        Device.settle();
        String rooms = Device.screen(activity);
        assertTrue(rooms, rooms.contains("Tarot"));
        // Only rooms for the chosen interests show: Tarot was ticked, Yoga was not.
        assertFalse(rooms, rooms.contains("Yoga"));
    }

    /**
     * ShadowFileImageDecoder lets ImageView.setImageURI decode the picture file under Robolectric,
     * which the slot and the profile need.
     */
    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void aPickedAndCroppedPhotoShowsInItsSlotAndProfileAndIsGoneWhenDeleted() throws IOException {
        MainActivity activity = Accounts.startLoggedIn(PHONE);
        View fotos = menu(activity, R.id.link5).getView();

        addPhoto(activity, fotos, R.id.image2);
        // Built from the server's base URL: "/android9" becomes "/userFotos/", followed by the
        // user id and "_2.jpg" for slot 2. For user id 7 this gives ".../userFotos/7_2.jpg".
        String url = AppTestRunner.server().baseUrl().replace("/android9", "/userFotos/") + AstroloverApp.userId + "_2.jpg";
        assertEquals(url, me().get("pic2"));
        ImageView image = fotos.findViewById(R.id.image2);
        // The 80-pixel-wide file from addPhoto shows 500 pixels wide, so the slot shows the
        // picture after the crop step, not the raw file.
        assertEquals(500, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(menu(activity, R.id.link1).getView().findViewById(R.id.foto1).isShown());
        // Leaves the profile for the photo page again; the fotos view that was kept is the page
        // the next lines use.
        activity.onBackPressed();
        Device.settle();

        // icon2 is the delete button of slot 2; it asks for confirmation before anything is
        // removed.
        fotos.findViewById(R.id.icon2).performClick();
        assertEquals("Möchtest Du dieses Foto wirklich löschen?", popup());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server empties pic2 once the delete has been made.
        Device.waitUntil(() -> me().get("pic2").isEmpty());
        Device.settle();
        // The emptied slot shows the placeholder drawable again, compared by
        // FotoFragment.areDrawablesIdentical.
        assertTrue(FotoFragment.areDrawablesIdentical(image.getDrawable(), activity.getResources().getDrawable(R.drawable.ic_account_border2)));
        fotos.findViewById(R.id.icon2).performClick();
        // On an empty slot the same icon starts an activity for a result instead of asking to
        // delete.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void deletingTheMembershipOnThePrivacyPageEndsOnTheLoginScreen() {
        MainActivity activity = Accounts.startLoggedIn(PHONE);
        int userId = Integer.parseInt(AstroloverApp.userId);
        menu(activity, R.id.link6);
        // The privacy page is a dialog fragment tagged "Datenschutz" rather than the active
        // fragment, so it is found by its tag.
        View page = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Datenschutz")).getView();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("<h3>Datenschutz</h3>"));
        assertEquals("UTF-8", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().encoding);

        page.findViewById(R.id.button).performClick();
        assertTrue(popup().startsWith("Möchtest Du Deine Mitgliedschaft bei AstroLover beenden"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server flags the member as deleted with "1"; the lambda captures userId because
        // AstroloverApp.userId may change after logout.
        Device.waitUntil(() -> "1".equals(AppTestRunner.server().member(userId).get("deleted")));
        Device.settle();
        assertTrue(activity.findViewById(R.id.tel_button).isShown());
        assertFalse(activity.findViewById(R.id.navigation).isShown());
        // The saved phone login is removed, so the next start cannot sign the deleted member in
        // again.
        assertFalse(prefs().contains("telCredential"));
    }

    @Test
    public void theImprintShows() {
        MainActivity activity = Accounts.startLoggedIn(PHONE);
        menu(activity, R.id.link7);
        // The imprint is a dialog fragment tagged "About", found like the privacy page.
        View page = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("About")).getView();
        assertEquals("Impressum", text(page, R.id.banner));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("<h3>Impressum</h3>"));
        assertEquals("UTF-8", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().encoding);
    }

    @Test
    public void afterLogoutTheLoginScreenShowsAndTheNextUserSeesNothingOfTheLast() {
        Accounts.member("+4915111111111", "benutzername", "Anna1990");
        // Bernd is a man who looks for women and not for friends, so his search shows Anna1990.
        MainActivity activity = Accounts.startLoggedIn(PHONE, "benutzername", "Bernd1985", "geschlecht", "m",
                "loveGender", "w", "friendsWant", "0");
        assertTrue(Device.screen(activity).contains("Anna1990, "));

        menu(activity, R.id.link8);
        assertTrue(activity.findViewById(R.id.tel_button).isShown());
        assertFalse(activity.findViewById(R.id.toolbar).isShown());
        assertFalse(Device.screen(activity).contains("Anna1990"));
        // Logout leaves loggedIn at "0" in the preferences.
        assertEquals("0", prefs().getString("loggedIn", ""));

        // the phone login saved on this device is now the next user's: a man who looks for men
        String next = Accounts.phoneCredential("+4916099999999");
        Accounts.register(Accounts.uid(next), "benutzername", "Carl1970", "geschlecht", "m", "loveGender", "m",
                "friendsWant", "0");
        prefs().edit().putString("telCredential", next).commit();
        activity.findViewById(R.id.tel_button).performClick();
        Device.waitUntil(() -> activity.findViewById(R.id.navigation).isShown());
        Device.settle();
        String screen = Device.screen(activity);
        // Carl looks for men, so his search shows Bernd1985 and nothing of Anna1990.
        assertTrue(screen, screen.contains("Bernd1985, "));
        assertFalse(screen, screen.contains("Anna1990"));
        assertTrue(text(menu(activity, R.id.link1).getView(), R.id.username).startsWith("Carl1970, "));
    }
}
