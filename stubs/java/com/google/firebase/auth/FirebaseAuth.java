// Stand-in for Firebase Auth (a sign-in service, not served by any registry): signs in with the
// credentials of PhoneAuthProvider and FacebookAuthProvider and keeps the signed-in user in memory
// (the app stores the credential itself and signs in again at start). Tasks complete and
// listeners are called on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** No effect here: the verification code is written to the log, not sent as an SMS. */
    public void setLanguageCode(String languageCode) {
    }

    /** The listener hears every sign-in and sign-out from now on. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    currentUser = credential.signIn();
                } catch (FirebaseAuthInvalidCredentialsException e) {
                    source.setException(e);
                    return;
                }
                notifyListeners();
                source.setResult(new AuthResult());
            }
        });
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    /** Called when a user's account is deleted: a deleted user is signed out. */
    void deleted(FirebaseUser user) {
        if (currentUser == user) {
            signOut();
        }
    }

    private void notifyListeners() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : listeners) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
