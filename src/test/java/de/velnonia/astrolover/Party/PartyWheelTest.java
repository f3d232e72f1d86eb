/*
 * Checks the party tab's sign wheel. sign1 shows the user's own sign, sign2 the sign the wheel
 * points at with its date range, and the two hearts rate the pair. PartyTab.turn rotates the
 * wheel, and the button opens a dialog on the chosen pair.
 */
package de.velnonia.astrolover.Party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class PartyWheelTest {

    private static String text(int id) {
        return ((TextView) PartyTab.view(id)).getText().toString();
    }

    /**
     * Reads both hearts as "rot", "grau" or "?" by the drawable resource they were created from,
     * joined by a slash.
     */
    private static String hearts() {
        return heart(R.id.heart2) + "/" + heart(R.id.heart3);
    }

    private static String heart(int id) {
        int res = shadowOf(((ImageView) PartyTab.view(id)).getDrawable()).getCreatedFromResId();
        return res == R.drawable.herz_rot ? "rot" : res == R.drawable.herz_grau ? "grau" : "?";
    }

    @Test
    public void theWheelPicksTheOtherSignAndColoursTheHearts() {
        // born 15.5.1990: sun in Taurus
        MainActivity activity = Accounts.startLoggedIn("+491702000001", "benutzername", "Gastgeberin");
        PartyTab.open(activity, true);

        assertEquals("Du: Stier", text(R.id.sign1));
        assertEquals("Widder", text(R.id.sign2));
        assertEquals("grau/grau", hearts());            // neighbours

        // Each sign spans 30 degrees. Turning 90 counter-clockwise moves three signs back, from
        // Widder through Fische and Wassermann to Steinbock; the next 60 move two more, to
        // Skorpion.
        PartyTab.turn(90);
        assertEquals("Steinbock", text(R.id.sign2));
        assertEquals("22.12. - 20.01.", text(R.id.days));
        assertEquals("rot/rot", hearts());              // both even

        PartyTab.turn(60);
        assertEquals("Skorpion", text(R.id.sign2));
        assertEquals("rot/grau", hearts());             // opposite

        PartyTab.view(R.id.button).performClick();
        Device.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bodenständige und zauberer als Paar",
                ((TextView) dialog.findViewById(R.id.banner)).getText().toString());
    }
}
