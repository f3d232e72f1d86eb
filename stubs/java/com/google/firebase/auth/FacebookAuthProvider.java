// Stand-in for Firebase Auth's FacebookAuthProvider (a sign-in service, not served by any
// registry): makes a credential of a Facebook access token.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new FacebookAuthCredential(accessToken);
    }
}
