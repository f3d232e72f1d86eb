// Stand-in for FirebaseInstanceIdService (gone from every firebase-iid that a registry serves):
// a service that calls onTokenRefresh() each time it is started, e.g. by the
// com.google.firebase.INSTANCE_ID_EVENT intent that the manifest declares for it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
