// Stand-in for Firebase Auth's PhoneAuthProvider (a sign-in service, not served by any registry):
// no SMS is sent; the code, drawn at random for each verification, is written to the Android log
// (tag "PhoneAuthProvider", the code ends the message). The verification id carries the phone
// number and a check value of the code, so a stored credential still signs in after a restart.
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final String TAG = "PhoneAuthProvider";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private final SecureRandom random = new SecureRandom();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            auth.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        String nonce = Long.toHexString(random.nextLong());
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        final String verificationId = nonce + ":" + check(nonce, code) + ":" + phoneNumber;
        Log.i(TAG, "Verification code for " + phoneNumber + ": " + code);
        auth.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
        auth.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeAutoRetrievalTimeOut(verificationId);
            }
        }, unit.toMillis(timeout));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The phone number that the code was issued for, or null when the code is not the issued one. */
    static String verifiedPhoneNumber(String verificationId, String smsCode) {
        String[] parts = verificationId == null ? new String[0] : verificationId.split(":", 3);
        if (parts.length != 3 || smsCode == null || !check(parts[0], smsCode).equals(parts[1])) {
            return null;
        }
        return parts[2];
    }

    private static String check(String nonce, String code) {
        return FirebaseAuth.sha256Hex(nonce + ":" + code).substring(0, 16);
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
