/*
 * Checks that a refreshed push token reaches the member's server record only while the user is
 * signed in. refresh() stores a new token where the token lookup reads it and runs
 * MyFirebaseInstanceIdService, so the app's token handler runs as on a real refresh.
 */
package de.velnonia.astrolover.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

@RunWith(AppTestRunner.class)
public class TokenRefreshTest {

    /**
     * Google's service keeps a new token where FirebaseInstanceId.getToken() reads it (firebase-iid 20.0.1: the
     * preferences "com.google.android.gms.appid", key "|T|" + sender id + "|*") and then starts the token service.
     */
    private static void refresh(String token) {
        // The stored value is a JSON record holding the token, an appVersion and the current time
        // as its timestamp.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .edit().putString("|T|100000000000|*", "{\"token\":\"" + token + "\",\"appVersion\":\"28\",\"timestamp\":"
                        + System.currentTimeMillis() + "}").commit();
        // Creates the service and delivers one start command with flags 0 and start id 1, then
        // settles so any upload finishes.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
        Device.settle();
    }

    @Test
    public void aNewTokenReachesTheServerOnlyWhileSignedIn() {
        MainActivity activity = Accounts.startLoggedIn("+4915100000009", "benutzername", "Anna");
        int anna = Integer.parseInt(AstroloverApp.userId);

        refresh("token-2");
        assertEquals("token-2", AppTestRunner.server().member(anna).get("firebaseToken"));

        // Taps the logout link directly; the test then confirms the login screen shows.
        activity.findViewById(R.id.link8).performClick();
        Device.settle();
        assertTrue(activity.findViewById(R.id.tel_button).isShown());
        refresh("token-3");
        // After logout the new token is not sent, so the server keeps token-2.
        assertEquals("token-2", AppTestRunner.server().member(anna).get("firebaseToken"));
    }
}
