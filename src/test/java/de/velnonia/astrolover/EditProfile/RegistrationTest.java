/*
 * Tests sign-up for a phone number the server does not know. startRegistration signs in by phone,
 * and the app then leads through BasicSettings, SearchSettings and FotoFragment before it shows
 * the main navigation. step waits until each screen is the active fragment and has a view, so no
 * form is filled before it exists. The first test completes every step and reads the stored member
 * back by the signed-in user's uid. The second clicks next with fields still missing and checks
 * each refusal and that no member was stored.
 */
package de.velnonia.astrolover.EditProfile;

import static de.velnonia.astrolover.EditProfile.SideMenuTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.Login.LoginTest;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class RegistrationTest {

    /** Starts the app and signs in by phone with a number the server does not know. */
    private static MainActivity startRegistration() {
        MainActivity activity = Device.start().get();
        LoginTest.phoneLogin(activity);
        return activity;
    }

    /** Waits until the registration step of this class shows; returns its view. */
    private static View step(Class<?> screen) {
        // waitUntil repeats the check, and the view test is needed because a fragment can be
        // active before its view is made.
        Device.waitUntil(() -> screen.isInstance(AstroloverApp.activeFragment) && AstroloverApp.activeFragment.getView() != null);
        return AstroloverApp.activeFragment.getView();
    }

    private static Map<String, String> me() {
        // Yields null while no member exists for the current uid, which the second test asserts.
        return AppTestRunner.server().memberOf(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private static void pickBirthday(View form) {
        form.findViewById(R.id.birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so 2 is March, which is stored as monat 3.
        date.updateDate(1985, 2, 21);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void aNewMemberGoesThroughTheThreeStepsToTheSearchTab() throws IOException {
        // This member gives the search tab a card to show once registration ends.
        Accounts.member("+4915111111111", "benutzername", "Anna1990");
        MainActivity activity = startRegistration();

        View basic = step(BasicSettings.class);
        ((EditText) basic.findViewById(R.id.username)).setText("Bernd1985");
        ((EditText) basic.findViewById(R.id.email)).setText("bernd@example.org");
        pickBirthday(basic);
        basic.findViewById(R.id.birthtime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Stored as stunde 14 and minute 30.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        SideMenuTest.pickPlace(activity, basic.findViewById(R.id.lifelocation), "Berlin", 52.52, 13.40);
        basic.findViewById(R.id.radio1_1).performClick();
        basic.findViewById(R.id.radio2_2).performClick();
        basic.findViewById(R.id.button).performClick();

        View search = step(SearchSettings.class);
        ((CheckBox) search.findViewById(R.id.love)).setChecked(false);
        ((CheckBox) search.findViewById(R.id.friends)).setChecked(false);
        search.findViewById(R.id.button).performClick();
        // With both love and friends unchecked, the step refuses to go on.
        assertEquals("Bitte wähle aus, ob Du eine Partnerschaft oder Freundschaften suchst.", popup());
        ((CheckBox) search.findViewById(R.id.love)).setChecked(true);
        // Checking love and clicking love_w is stored as loveWant 1, loveGender w and friendsWant
        // 0.
        search.findViewById(R.id.love_w).performClick();
        search.findViewById(R.id.button).performClick();

        View fotos = step(FotoFragment.class);
        fotos.findViewById(R.id.button).performClick();
        // The photo step needs at least one photo.
        assertEquals("Bitte lade mindestens ein Foto hoch!", popup());
        SideMenuTest.addPhoto(activity, fotos, R.id.image1);
        fotos.findViewById(R.id.button).performClick();

        Device.waitUntil(() -> activity.findViewById(R.id.navigation).isShown());
        Device.settle();
        // The search tab shows Anna1990's card, and on failure the message argument dumps the
        // screen.
        assertTrue(Device.screen(activity), Device.screen(activity).contains("Anna1990, "));
        Map<String, String> me = me();
        assertEquals("Bernd1985", me.get("benutzername"));
        assertEquals("bernd@example.org", me.get("email"));
        assertEquals("m", me.get("geschlecht"));
        assertEquals("21.3.1985 14:30", me.get("tag") + "." + me.get("monat") + "." + me.get("jahr") + " " + me.get("stunde") + ":" + me.get("minute"));
        // wohnort joins the name, an empty field, latitude and longitude, and 13.40 is stored as
        // 13.4.
        assertEquals("Berlin,,52.52,13.4", me.get("wohnort"));
        assertEquals("0", me.get("mitTon"));
        assertEquals("1 w 0", me.get("loveWant") + " " + me.get("loveGender") + " " + me.get("friendsWant"));
        // The photo picked for image1 is stored as userId_1.jpg under userFotos.
        assertTrue(me.get("pic1").endsWith("/userFotos/" + me.get("userId") + "_1.jpg"));

        // the Likes lie over the photo step, which stays in the container: they hide it and take the taps on it
        activity.findViewById(R.id.button2layout).performClick();
        Device.settle();
        assertTrue(fotos.findViewById(R.id.image1).isShown());
        View likes = AstroloverApp.favoritesFragment.getView();
        assertTrue(likes.isClickable() && likes.getBackground().getOpacity() == PixelFormat.OPAQUE);
    }

    @Test
    public void eachRequiredFieldLeftEmptyIsRefusedWithItsMessage() {
        MainActivity activity = startRegistration();
        View basic = step(BasicSettings.class);
        View next = basic.findViewById(R.id.button);

        // Each click adds one more field than the click before it, so each popup names the next
        // missing field in the order the form checks them.
        next.performClick();
        assertEquals("Bitte gib einen Benutzernamen mit min. 4 Stellen an.", popup());
        ((EditText) basic.findViewById(R.id.username)).setText("Bernd1985");
        next.performClick();
        assertEquals("Bitte gib dein Geburtsdatum an.", popup());
        pickBirthday(basic);
        next.performClick();
        assertEquals("Bitte gib deinen Wohnort an.", popup());
        SideMenuTest.pickPlace(activity, basic.findViewById(R.id.lifelocation), "Berlin", 52.52, 13.40);
        next.performClick();
        assertEquals("Bitte wähle Dein Geschlecht!", popup());
        basic.findViewById(R.id.radio1_2).performClick();
        ((EditText) basic.findViewById(R.id.email)).setText("bernd@");
        next.performClick();
        assertEquals("E-Mail Adresse hat falsches Format.", popup());

        Device.settle();
        // None of the refused clicks created a member, and the form is still showing.
        assertNull(me());
        assertTrue(AstroloverApp.activeFragment instanceof BasicSettings);
    }
}
