/*
 * Keeps the app's stored Wi-Fi SSID and party count in step with the server. Each broadcast runs
 * updateWifi, which reads the current SSID and posts the user id and SSID to the party count
 * endpoint in three cases: the SSID differs from AstroloverApp.ssid, ssidCount is above 1, or an
 * empty SSID is forced. The callback then updates AstroloverApp.ssid, ssidCount and the party
 * search results, and loads party members when a count arrives.
 */
package de.velnonia.astrolover.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import de.velnonia.astrolover.AstroloverApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WifiReceiver extends BroadcastReceiver {
    /**
     * Shared between updateWifi and the response callback, which reads it when the response
     * arrives rather than when the request was sent.
     */
    public static String ssidTemp;

    @Override
    public void onReceive(Context c, Intent intent) {
        updateWifi(c, false);
    }

    public static void updateWifi(final Context c, final boolean empty) {
        if (AstroloverApp.firebaseUser == null) return;
        WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        wifi.getConnectionInfo();
        ssidTemp = AstroloverApp.ssid;
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                try {
                    // Android reports SSIDs wrapped in double quotes; stripping them keeps the
                    // value comparable with the stored AstroloverApp.ssid.
                    ssidTemp = info.getSSID().replace("\"", "");
                } catch (Exception e) {
                    ssidTemp = "";
                }
            } else {
                ssidTemp = "";
            }
            // A name containing "unknow", as in the placeholder Android reports without a
            // connection, counts as no network.
            if(info != null && info.getSSID() != null && info.getSSID().contains("unknow"))
                ssidTemp="";
        } else {
            ssidTemp = "";
        }
        if (!ssidTemp.equals(AstroloverApp.ssid) || AstroloverApp.ssidCount>1 || empty) {
            Map<String, String> postData = new HashMap<>();
            postData.put("firebaseId", AstroloverApp.firebaseUser.getUid());
            if (empty) {
                postData.put("ssid", "");
            } else {
                postData.put("ssid", ssidTemp);
            }
            AsyncResponse getSSIDCount = new AsyncResponse() {
                @Override
                public void processFinish(Object output) {

                    Log.w("WifiRe","wifi: "+output+", empty: "+empty);
                    // On "offline" the stored SSID is cleared, so a later update with a real SSID
                    // sees a change and posts again.
                    if (output.equals("offline")) {
                        AstroloverApp.ssid = "";
                        AstroloverApp.ssidCount = 0;
                        AstroloverApp.searchResultParty = new ArrayList<>();
                    } else {
                        // A forced empty SSID is kept as sent, so the next update posts the real
                        // one again.
                        AstroloverApp.ssid = empty ? "" : ssidTemp;
                        String ssidCout = (String) output;
                        // A count is only stored, and members fetched, when both the response and
                        // the stored SSID are non-empty.
                        if (ssidCout.length()>0 && AstroloverApp.ssid.length()>0) {
                            AstroloverApp.ssidCount = Integer.parseInt(ssidCout);
                            AstroloverApp.activity.getMembers(new AstroloverApp.LoadedListener() {
                                @Override
                                public void onLoaded() {

                                }
                            },"party", "");
                        } else {
                            AstroloverApp.ssidCount = 0;
                            AstroloverApp.searchResultParty = new ArrayList<>();
                        }
                    }
                }
            };
            HttpPostAsyncTask httpposttask = new HttpPostAsyncTask(postData, getSSIDCount);
            httpposttask.execute(AstroloverApp.baseUrl + "/getPartyCount.php");
        }
    }
}
