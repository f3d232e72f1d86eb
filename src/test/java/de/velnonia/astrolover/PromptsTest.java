/*
 * Checks two prompts of the main activity. The rating dialog is driven by the "counter" and
 * "rated" preferences. The back key first leaves a side-menu screen, and at a tab it asks before
 * leaving the app.
 */
package de.velnonia.astrolover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import de.velnonia.astrolover.Search.SearchMenu;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class PromptsTest {
    private static final String PHONE = "+4917612345678";

    /**
     * The preferences file the app reads the counter and the rated flag from.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("de.velnonia.astrolover.preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void everyThirtiethSearchLoadAsksForARatingUntilRated() {
        // With the counter at 30, the search load during start-up shows the rating dialog.
        prefs().edit().putInt("counter", 30).commit();
        MainActivity activity = Accounts.startLoggedIn(PHONE);

        android.support.v7.app.AlertDialog rate = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Device.screen(activity), Device.screen(activity).contains("Bitte um Bewertung"));
        // Declining leaves "rated" unset, so the dialog keeps coming back.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertFalse(prefs().contains("rated"));

        // the next 29 loads ask nothing, the 30th asks again
        for (int load = 0; load < 29; load++) {
            AstroloverApp.showRateDialog();
        }
        // The same dialog is still the latest, so none of the 29 calls showed a new one.
        assertSame(rate, ShadowDialog.getLatestDialog());
        AstroloverApp.showRateDialog();
        rate = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(prefs().getBoolean("rated", false));
        // Accepting stores "rated" and opens the app's store page.
        assertEquals("market://details?id=de.velnonia.astrolover", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once rated, even a counter of 90, a multiple of 30, shows no dialog.
        prefs().edit().putInt("counter", 90).commit();
        AstroloverApp.showRateDialog();
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backLeavesASideMenuScreenAndAtATabAsksBeforeLeavingTheApp() {
        MainActivity activity = Accounts.startLoggedIn(PHONE);
        // Opens the side menu and its first link, the profile editor.
        activity.findViewById(R.id.toolbar).findViewById(R.id.guillotine_hamburger).performClick();
        activity.findViewById(R.id.link1).performClick();
        Device.settle();
        assertTrue(Device.screen(activity).contains("Profil bearbeiten"));

        activity.onBackPressed();
        Device.settle();
        assertFalse(Device.screen(activity).contains("Profil bearbeiten"));
        assertTrue(AstroloverApp.activeFragment instanceof SearchMenu);
        // Back from the editor returns to the search tab with its tab marker visible, without
        // finishing the activity.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selected1).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // At a tab, back only asks; the activity finishes once the positive button is pressed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App verlassen", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(activity.isFinishing());
    }
}
