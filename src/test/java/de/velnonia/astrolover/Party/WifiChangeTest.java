/*
 * Checks how the party state follows a change of Wi-Fi. A network-state broadcast, or stopping and
 * resuming the activity, makes the app send its current Wi-Fi name to the server and reload the
 * count and the list. mySsid reads back the name the test server stores for the logged-in user,
 * which is how each test confirms what the app sent.
 */
package de.velnonia.astrolover.Party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class WifiChangeTest {

    private static String mySsid() {
        return AppTestRunner.server().memberOf(AstroloverApp.firebaseUser.getUid()).get("ssid");
    }

    @Test
    public void anotherWifiReportedByTheSystemBringsItsMembers() {
        PartyTab.wifi("PartyNet");
        PartyTab.guest("+491704000001", "Partygast", "getPartyCount.php", "PartyNet");
        PartyTab.guest("+491704000002", "Nachbar", "login.php", "OtherNet");
        MainActivity activity = Accounts.startLoggedIn("+491704000003", "benutzername", "Gastgeberin");
        PartyTab.open(activity, true);
        assertEquals("Partygast", PartyTab.names());

        PartyTab.wifi("OtherNet");
        // The connection info is changed first, so the app finds OtherNet when it handles the
        // broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // The reload goes through the server, so the test waits for the new list instead of
        // asserting at once.
        Device.waitUntil(() -> "Nachbar".equals(PartyTab.names()));
        assertEquals("OtherNet", mySsid());
        // Nachbar plus the user on OtherNet give 2.
        assertEquals(2, AstroloverApp.ssidCount);

        // Location is already granted, so this tap opens the tab without asking.
        activity.findViewById(R.id.button4layout).performClick();
        Device.settle();
        ((TabLayout) PartyTab.view(R.id.tab_layout)).getTabAt(1).select();
        Device.frames(activity.getWindow().getDecorView(), 1000);
        String screen = Device.screen(activity);
        assertTrue(screen, screen.contains("tab_text: OtherNet"));
        assertTrue(screen, screen.contains("Nachbar, "));
        assertFalse(screen, screen.contains("Partygast"));

        // tapped again, the party tab reloads and stays on the Wi-Fi page
        activity.findViewById(R.id.button4layout).performClick();
        Device.settle();
        Device.frames(activity.getWindow().getDecorView(), 1000);
        // Both the tab strip and the pager must stay on index 1 after the reload.
        assertEquals(1, ((TabLayout) PartyTab.view(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(1, ((ViewPager) PartyTab.view(R.id.my_tab_pager_party)).getCurrentItem());
    }

    @Test
    public void stoppingAndResumingAsksAgainWhileOthersAreThereOrTheWifiIsGone() {
        PartyTab.wifi("PartyNet");
        PartyTab.guest("+491704000004", "Partygast", "getPartyCount.php", "PartyNet");
        // Logs in by writing the stored credential and the loggedIn flag directly, so
        // Device.start() hands back the controller needed to stop and restart the activity.
        String login = Accounts.phoneCredential("+491704000005");
        Accounts.register(Accounts.uid(login), "benutzername", "Gastgeberin");
        RuntimeEnvironment.getApplication().getSharedPreferences("de.velnonia.astrolover.preferences", Context.MODE_PRIVATE)
                .edit().putString("telCredential", login).putString("loggedIn", "1").commit();
        ActivityController<MainActivity> controller = Device.start();
        MainActivity activity = controller.get();
        Device.waitUntil(() -> AstroloverApp.lastTag.equals("SearchMenu"));
        PartyTab.open(activity, true);
        // Partygast plus the user make 2.
        assertEquals(2, AstroloverApp.ssidCount);

        // same Wi-Fi, others there: the count is asked again and the list follows
        PartyTab.guest("+491704000006", "Spaetgast", "login.php", "PartyNet");
        controller.pause().stop();
        // 3 is Partygast, Spaetgast and the user; Spaetgast reported PartyNet only after the tab
        // had loaded.
        Device.waitUntil(() -> AstroloverApp.ssidCount == 3 && PartyTab.names().contains("Spaetgast"));

        // the Wi-Fi is gone: an empty name is sent, the count and the list are emptied
        PartyTab.wifi(null);
        // Restarting with no Wi-Fi connected makes the app send an empty name.
        controller.restart().resume();
        Device.waitUntil(() -> "".equals(mySsid()));
        Device.settle();
        assertEquals(0, AstroloverApp.ssidCount);
        assertEquals("", PartyTab.names());
        assertEquals("", AstroloverApp.ssid);
    }
}
