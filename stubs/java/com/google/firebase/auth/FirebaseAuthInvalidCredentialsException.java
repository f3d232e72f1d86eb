// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (a sign-in service, not
// served by any registry): a refused credential or a malformed phone number.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
