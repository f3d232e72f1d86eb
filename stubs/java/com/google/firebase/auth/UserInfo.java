// Stand-in for Firebase Auth's UserInfo (a sign-in service, not served by any registry):
// one provider's view of a signed-in user.
package com.google.firebase.auth;

public class UserInfo {
    private final String providerId;
    private final String uid;
    private final String email;
    private final String displayName;

    UserInfo(String providerId, String uid, String email, String displayName) {
        this.providerId = providerId;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
