// Stand-in for Crashlytics (crash reporting is a service, not served by any registry):
// what it is given goes to the Android log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "User identifier: " + identifier);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "User email: " + email);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "User name: " + name);
    }
}
