/*
 * Robolectric tests of signing in: phone number and SMS code in the "Dialog Telefon" fragment, the
 * saved phone login, a Facebook token at start, and the update dialog after login. Accounts sets
 * up members on the test server, gives the SMS code sent for a number and makes phone credentials.
 * The tests then tap through the activity and check its views, the app's preferences, FirebaseAuth
 * and the server's member records. askForCode and phoneLogin are public so that tests in other
 * packages can log in the same way.
 */
package de.velnonia.astrolover.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class LoginTest {
    private static final String PHONE = "+4917612345678";

    /** On the login screen: the phone button, 0176 / 12345678 in TelefonDialog, "Weiter"; returns the dialog's view. */
    public static View askForCode(MainActivity activity) {
        activity.findViewById(R.id.tel_button).performClick();
        Device.settle();
        View dialog = phoneDialog(activity).getView();
        ((EditText) dialog.findViewById(R.id.tel2)).setText("0176");
        ((EditText) dialog.findViewById(R.id.tel)).setText("12345678");
        dialog.findViewById(R.id.tel_button).performClick();
        Device.settle();
        return dialog;
    }

    /** Phone login as a user does it: the number, then the code that the sign-in stand-in sent for it. */
    public static void phoneLogin(MainActivity activity) {
        View dialog = askForCode(activity);
        ((EditText) dialog.findViewById(R.id.code)).setText(Accounts.smsCode(PHONE));
        dialog.findViewById(R.id.tel_button).performClick();
        Device.settle();
    }

    private static DialogFragment phoneDialog(MainActivity activity) {
        // Returns null once the dialog has been dismissed, which tests assert after a login.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog Telefon");
    }

    private static String popup() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("de.velnonia.astrolover.preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void theCodeFromTheSmsSignsInAndOpensTheSearchTab() {
        // Anna1990 is created only so that she appears in the new user's search after the login.
        Accounts.member("+4915111111111", "benutzername", "Anna1990");
        Accounts.member(PHONE, "benutzername", "Bernd1985", "geschlecht", "m", "loveGender", "w");
        MainActivity activity = Device.start().get();

        View dialog = askForCode(activity);
        // After the number is sent, the same dialog switches to the code step.
        assertEquals("Code Verifizierung", ((TextView) dialog.findViewById(R.id.headline)).getText().toString());
        ((EditText) dialog.findViewById(R.id.code)).setText(Accounts.smsCode(PHONE));
        dialog.findViewById(R.id.tel_button).performClick();

        // The sign-in finishes asynchronously; the bottom navigation shows once it is done.
        Device.waitUntil(() -> activity.findViewById(R.id.navigation).isShown());
        Device.settle();
        assertNull(phoneDialog(activity));
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        assertTrue(Device.screen(activity), Device.screen(activity).contains("Anna1990, "));
        assertEquals("1", prefs().getString("loggedIn", ""));
        // Only the subscriber number is saved under tel, without country or area code.
        assertEquals("12345678", prefs().getString("tel", ""));
    }

    @Test
    public void aWrongNumberOrCodeLeavesTheUserInTheDialog() {
        Accounts.member(PHONE);
        MainActivity activity = Device.start().get();
        activity.findViewById(R.id.tel_button).performClick();
        Device.settle();
        View dialog = phoneDialog(activity).getView();
        ((EditText) dialog.findViewById(R.id.tel2)).setText("17");
        dialog.findViewById(R.id.tel_button).performClick();
        assertEquals("Bitte min. 3 Stellen bei der Vorwahl angeben!", popup());
        ((EditText) dialog.findViewById(R.id.tel2)).setText("0176");
        dialog.findViewById(R.id.tel_button).performClick();
        // With a valid area code but no number, the dialog asks for the number.
        assertEquals("Bitte gib Deine Handynummer ein!", popup());

        dialog = askForCode(activity);
        ((EditText) dialog.findViewById(R.id.code)).setText("123");
        dialog.findViewById(R.id.tel_button).performClick();
        // A code that is not six digits is refused in the dialog itself, which stays open.
        assertEquals("Bitte gib den 6-stelligen Verifizierungs-Code ein!", popup());
        assertTrue(phoneDialog(activity).isVisible());

        // six digits, but not the code that was sent: the sign-in fails and the dialog asks again
        ((EditText) dialog.findViewById(R.id.code)).setText(Accounts.smsCode(PHONE).equals("000000") ? "111111" : "000000");
        dialog.findViewById(R.id.tel_button).performClick();
        Device.settle();
        View again = phoneDialog(activity).getView();
        // After the failed sign-in the dialog is back at the number step, with the number still
        // filled in.
        assertEquals("12345678", ((EditText) again.findViewById(R.id.tel)).getText().toString());
        assertTrue(again.findViewById(R.id.tel).isShown());
        // No Firebase user exists, so nothing was signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(activity.findViewById(R.id.navigation).isShown());
    }

    @Test
    public void anAustrianMobileNumberIsVerifiedWithoutItsTrunkZero() {
        MainActivity activity = Device.start().get();
        activity.findViewById(R.id.tel_button).performClick();
        Device.settle();
        View dialog = phoneDialog(activity).getView();
        ((Spinner) dialog.findViewById(R.id.tel1)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.tel2)).setText("0664");
        ((EditText) dialog.findViewById(R.id.tel)).setText("1234567");
        dialog.findViewById(R.id.tel_button).performClick();
        Device.settle();
        assertEquals("Code Verifizierung", ((TextView) dialog.findViewById(R.id.headline)).getText().toString());
        // A six-character code exists for +436641234567, which is the number sent with 43, then
        // 664 without its 0, then 1234567.
        assertEquals(6, Accounts.smsCode("+436641234567").length());
    }

    @Test
    public void theSavedPhoneLoginSignsInAtTheNextStartWithoutTheDialog() {
        Accounts.member("+4915111111111", "benutzername", "Anna1990");
        // startLoggedIn logs in with the saved phone credential at start, so neither the phone
        // dialog nor the update dialog appears.
        MainActivity activity = Accounts.startLoggedIn(PHONE, "geschlecht", "m", "loveGender", "w");

        assertNull(phoneDialog(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Update Dialog"));
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        assertTrue(Device.screen(activity).contains("Anna1990, "));
    }

    @Test
    public void afterALogoutOnlyThePhoneButtonShowsAndSignsInWithoutTheDialog() {
        String credential = Accounts.phoneCredential(PHONE);
        Accounts.register(Accounts.uid(credential));
        // A saved credential with loggedIn "0" is the state after a logout.
        prefs().edit().putString("telCredential", credential).putString("loggedIn", "0").commit();
        MainActivity activity = Device.start().get();

        assertTrue(activity.findViewById(R.id.tel_button).isShown());
        // With a saved phone login, the other login button is hidden and only the phone button
        // shows.
        assertFalse(activity.findViewById(R.id.login_button).isShown());
        activity.findViewById(R.id.tel_button).performClick();
        Device.waitUntil(() -> activity.findViewById(R.id.navigation).isShown());
        assertNull(phoneDialog(activity));
    }

    @Test
    public void aFacebookTokenAtStartSignsInAndSendsTheFacebookId() {
        // Sets up the Facebook SDK's init provider so FacebookSdk.getApplicationId has a value for
        // the token.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "de.velnonia.astrolover.FacebookInitProvider");
        // The current Facebook token carries the Facebook user id 1029384756, which the app is
        // expected to send to the server.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "1029384756",
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null, null));
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Signs in once with the Facebook credential to learn the Firebase uid; idling the main
        // looper lets the sign-in task finish before getCurrentUser is read.
        auth.signInWithCredential(FacebookAuthProvider.getCredential("fb-token-1"));
        ShadowLooper.idleMainLooper();
        int userId = Accounts.register(auth.getCurrentUser().getUid());
        // Signs out, so the app must sign in on its own from the Facebook token when it starts.
        auth.signOut();

        MainActivity activity = Device.start().get();
        Device.waitUntil(() -> activity.findViewById(R.id.navigation).isShown());
        assertEquals("1029384756", AppTestRunner.server().member(userId).get("fbId"));
    }

    @Test
    public void anOldAppVersionGetsTheUpdateDialogAfterLogin() {
        // The server's version is set before the start, and with this value the login ends with
        // the Update Dialog.
        AppTestRunner.server().setVersion(29);
        MainActivity activity = Accounts.startLoggedIn(PHONE);

        DialogFragment update = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Update Dialog");
        assertEquals("Update", ((TextView) update.getView().findViewById(R.id.banner)).getText().toString());
        update.getView().findViewById(R.id.button).performClick();
        // The update button opens the app's store page through a market link.
        assertEquals("market://details?id=de.velnonia.astrolover", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
