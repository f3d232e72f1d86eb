// Stand-in for Fabric (crash and usage reporting is a service, not served by any registry):
// starting the kits only writes them to the Android log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        for (Kit kit : kits) {
            Log.i("Fabric", "Kit gestartet: " + kit.getClass().getSimpleName());
        }
        return instance;
    }
}
