/*
 * Receives Firebase instance-ID token refreshes, fetches the new token and passes it to
 * AstroloverApp.updateFirebaseToken; only a fixed message is logged, not the token.
 */
package de.velnonia.astrolover.Login;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import de.velnonia.astrolover.AstroloverApp;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("ContentValues", "Refreshed token received");

        AstroloverApp.updateFirebaseToken(refreshedToken);
    }
}
