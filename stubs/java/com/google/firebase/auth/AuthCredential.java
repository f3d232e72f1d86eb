// Stand-in for Firebase Auth's AuthCredential (a sign-in service, not served by any registry):
// a credential that FirebaseAuth.signInWithCredential checks and turns into a user.
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {
    }

    /** The user this credential signs in, or the exception when the service would refuse it. */
    abstract FirebaseUser signIn() throws FirebaseAuthInvalidCredentialsException;
}
