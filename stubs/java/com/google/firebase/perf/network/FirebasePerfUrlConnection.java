// Stand-in for Firebase Performance's FirebasePerfUrlConnection (a monitoring service whose one
// served version does not resolve): the connection is used as it is, unmeasured.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
