// Stand-in for Firebase Auth's AuthResult (a sign-in service, not served by any registry):
// the result of a successful sign-in; the app reads the user from FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
