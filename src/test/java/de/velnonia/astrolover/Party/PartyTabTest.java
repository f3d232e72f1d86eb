/*
 * Drives the party tab end to end through the PartyTab helpers. Each test sets the device's Wi-Fi,
 * has guests report a Wi-Fi name to the test server, starts a logged-in host and opens the tab,
 * granting or denying location. The assertions then read the rendered screen text and the party
 * state the app keeps in AstroloverApp statics: the list, the count and the user's own Wi-Fi name.
 */
package de.velnonia.astrolover.Party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PartyTabTest {

    /**
     * Selects tab 1, the Wi-Fi page, and runs frames on the window for 1000 ms so the list
     * renders. It returns the screen as text, in which tab titles appear as "tab_text: ..."
     * entries.
     */
    private static String partyList(MainActivity activity) {
        ((TabLayout) PartyTab.view(R.id.tab_layout)).getTabAt(1).select();
        Device.frames(activity.getWindow().getDecorView(), 1000);
        return Device.screen(activity);
    }

    @Test
    public void theTabListsTheMembersOnTheSameWifiByAstromatch() {
        PartyTab.wifi("PartyNet");
        PartyTab.guest("+491701000007", "Sommergast", "getPartyCount.php", "PartyNet", "tag", "4", "monat", "7", "jahr", "1985");
        PartyTab.guest("+491701000001", "Partygast", "getPartyCount.php", "PartyNet");
        // This guest reports OtherNet, so it must stay out of the list.
        PartyTab.guest("+491701000002", "Anderswo", "login.php", "OtherNet");
        PartyTab.guest("+491701000006", "Wintergast", "getPartyCount.php", "PartyNet", "tag", "24", "monat", "12");
        // The host logs in only after every guest has reported, so their Wi-Fi names are already
        // on the server when the tab loads.
        MainActivity activity = Accounts.startLoggedIn("+491701000003", "benutzername", "Gastgeberin");

        PartyTab.open(activity, true);

        String screen = partyList(activity);
        assertTrue(screen, screen.contains("tab_text: Face To Face"));
        assertTrue(screen, screen.contains("tab_text: PartyNet"));
        assertTrue(screen, screen.contains("Partygast, "));
        // Astromatch 100%, 80% and 67%
        assertEquals("Partygast Wintergast Sommergast", PartyTab.names());
        assertEquals("PartyNet", AppTestRunner.server().memberOf(AstroloverApp.firebaseUser.getUid()).get("ssid"));
        // The count includes the host: three guests on PartyNet plus the user give 4.
        assertEquals(4, AstroloverApp.ssidCount);
    }

    @Test
    public void theListKeepsToTheSearchesButNotToTheRadius() {
        PartyTab.wifi("PartyNet");
        PartyTab.guest("+491701000011", "Fernergast", "getPartyCount.php", "PartyNet",
                "ort", "Tokio,Japan,35.68,139.69", "homeTown", "Tokio,Japan,35.68,139.69");
        PartyTab.guest("+491701000012", "Partygaestin", "getPartyCount.php", "PartyNet", "geschlecht", "w");
        PartyTab.guest("+491701000013", "Altergast", "getPartyCount.php", "PartyNet", "jahr", "1950");
        // seeks men of 18 to 60 within 500 km, no friends
        MainActivity activity = Accounts.startLoggedIn("+491701000014", "benutzername", "Gastgeberin",
                "loveAgeTo", "60", "friendsWant", "0");

        PartyTab.open(activity, true);

        assertTrue(partyList(activity).contains("Fernergast, "));
        // Only the Tokio guest is left. The woman fails the sought gender and the guest born 1950
        // fails the upper age, while the distance to Tokio is ignored.
        assertEquals("Fernergast", PartyTab.names());
    }

    @Test
    public void withoutWifiAndWithLocationDeniedTheTabOpensWithTheHint() {
        MainActivity activity = Accounts.startLoggedIn("+491701000004", "benutzername", "Gastgeberin");

        PartyTab.open(activity, false);

        String screen = partyList(activity);
        // Without a Wi-Fi the tab title keeps its placeholder, and the page shows the hint to join
        // a party Wi-Fi.
        assertTrue(screen, screen.contains("tab_text: [WIFI-NAME]"));
        assertTrue(screen, screen.contains("info: Verbinde Dich mit dem WLAN auf einer Astrolover Party"));
        assertEquals("", AstroloverApp.ssid);
    }

    @Test
    public void withLocationGrantedBeforeTheTabOpensAtOnceAndNamesAnEmptyWifi() {
        PartyTab.wifi("Kellerbar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Accounts.startLoggedIn("+491701000005", "benutzername", "Gastgeberin");

        // Location is already granted, so the tap is made directly. shown() waits here instead of
        // open(), which expects a permission request.
        activity.findViewById(R.id.button4layout).performClick();
        PartyTab.shown(activity);

        assertNull(shadowOf(activity).getLastRequestedPermission());
        String screen = partyList(activity);
        assertTrue(screen, screen.contains("tab_text: Kellerbar"));
        assertTrue(screen, screen.contains("info: In dem WLAN Kellerbar sind keine anderen Astrolover angemeldet"));
    }
}
