// Stand-in for Firebase Auth's FirebaseUser (a sign-in service, not served by any registry):
// the uid is derived from the provider and the provider's user id (phone number or Facebook
// user id), so it stays the same for the same person; provider data index 0 is "firebase",
// index 1 the provider signed in with.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Arrays;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String phoneNumber;
    private final List<UserInfo> providerData;

    FirebaseUser(String providerId, String providerUid, String email, String phoneNumber, String displayName) {
        this.uid = FirebaseAuth.sha256Hex(providerId + ":" + providerUid).substring(0, 28);
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.providerData = Arrays.asList(
                new UserInfo("firebase", uid, email, displayName),
                new UserInfo(providerId, providerUid, email, displayName));
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    /** Deletes the account: the user is signed out. */
    public Task<Void> delete() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                auth.deleted(FirebaseUser.this);
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    @Override
    public String toString() {
        return uid;
    }
}
