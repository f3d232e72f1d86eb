// Stand-in for Firebase Auth's Facebook credential (a sign-in service, not served by any
// registry): accepted when the token is the one the served Facebook SDK holds as current; the
// user is that token's Facebook user, named after the current Facebook profile.
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.facebook.Profile;

class FacebookAuthCredential extends AuthCredential {
    private String accessToken;

    FacebookAuthCredential(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    FirebaseUser signIn() throws FirebaseAuthInvalidCredentialsException {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !accessToken.equals(current.getToken())) {
            throw new FirebaseAuthInvalidCredentialsException("The supplied auth credential is malformed or has expired.");
        }
        Profile profile = Profile.getCurrentProfile();
        String name = profile != null && profile.getName() != null ? profile.getName() : "";
        return new FirebaseUser("facebook.com", current.getUserId(), null, null, name);
    }
}
