// Stand-in for Crashlytics' NDK kit (native crash reporting is a service, not served by any
// registry): a kit that Fabric.with accepts.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
