package de.velnonia.astrolover.Party;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Search.Member;

import host.Device;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Test helper: the device's Wi-Fi, members seen on a Wi-Fi, and the party tab opened as a user opens it. */
final class PartyTab {
    private PartyTab() {
    }

    /** Connects the device to the Wi-Fi of this name, as WifiManager reports it (in quotes); null: to none. */
    static void wifi(String name) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (name != null) {
            shadowOf(info).setSSID(name);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Registers a member (a man unless the pairs say otherwise) whose app then sends this Wi-Fi name to the
     * server through the script given.
     */
    static void guest(String phone, String name, String script, String ssid, String... pairs) {
        String uid = Accounts.uid(Accounts.phoneCredential(phone));
        String[] all = Arrays.copyOf(new String[]{"benutzername", name, "geschlecht", "m"}, 4 + pairs.length);
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        Accounts.register(uid, all);
        Accounts.post(script, Accounts.fields("firebaseId", uid, "ssid", ssid, "version", "28"));
    }

    /**
     * Taps the party tab, answers the location question (the app asks for it first) and waits until the tab
     * shows and the wheel's opening spin has run.
     */
    static void open(MainActivity activity, boolean grant) {
        activity.findViewById(R.id.button4layout).performClick();
        assertEquals(activity.REQUEST_CODE_ASK_LOCATION_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        }
        activity.onRequestPermissionsResult(activity.REQUEST_CODE_ASK_LOCATION_PERMISSION, asked,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shown(activity);
    }

    /** The names in the party list, in its order. */
    static String names() {
        StringBuilder out = new StringBuilder();
        for (Member m : AstroloverApp.searchResultParty) {
            out.append(m.benutzername).append(' ');
        }
        return out.toString().trim();
    }

    /** The party tab's view of this id (the search tab, hidden, holds views of the same ids). */
    static <T extends View> T view(int id) {
        return AstroloverApp.partyMenu.getView().findViewById(id);
    }

    /**
     * Drags the sign wheel with one finger from its right edge around its centre, counter-clockwise by the
     * degrees given (negative: clockwise), slowly enough that it does not fling on, and lifts the finger.
     */
    static void turn(float degrees) {
        View wheel = view(R.id.imageView_ring);
        float c = wheel.getWidth() / 2f;
        double a = Math.toRadians(degrees);
        float x = (float) (c + c * 0.8 * Math.cos(a));
        float y = (float) (c - c * 0.8 * Math.sin(a));
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, c + c * 0.8f, c);
        touch(wheel, t, t + 500, MotionEvent.ACTION_MOVE, x, y);
        touch(wheel, t, t + 1000, MotionEvent.ACTION_MOVE, x, y);
        touch(wheel, t, t + 2000, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Waits until the party tab shows and the wheel's opening spin has run. */
    static void shown(MainActivity activity) {
        Device.waitUntil(() -> "PartyMenu".equals(AstroloverApp.lastTag));
        Device.settle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}
