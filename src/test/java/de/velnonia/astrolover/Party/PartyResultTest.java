/*
 * Robolectric tests of the party horoscope result, shown as a dialog from the party tab and as a
 * full page after a new login. PartyTab opens the tab and turns the wheel, and the result's button
 * shows the pair's text. The read-aloud button switches between play and stop icons as the
 * TextToSpeech engine starts, stops and reports the end of an utterance. That end can arrive on
 * another thread, and the icon only changes once the main looper runs. The dialog also shows a QR
 * code, which is decoded with ZXing to check its link.
 */
package de.velnonia.astrolover.Party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class PartyResultTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root) {
        // Returns the resource id the button's drawable was created from, so the play and stop
        // icons can be compared by id.
        return shadowOf(((ImageView) root.findViewById(R.id.button1)).getDrawable()).getCreatedFromResId();
    }

    private static String qrCode(View root) throws Exception {
        // Copies every ARGB pixel of the shown bitmap into an array for ZXing; decode throws if it
        // finds no QR code.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.qrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void theResultShowsThePairReadsItAloudAndInvitesByQrCode() throws Exception {
        MainActivity activity = Accounts.startLoggedIn("+491703000001", "benutzername", "Gastgeberin");
        PartyTab.open(activity, true);
        // Turning the wheel by -120 puts Löwe in the second sign, as the next line checks.
        PartyTab.turn(-120);
        assertEquals("Löwe", ((TextView) PartyTab.view(R.id.sign2)).getText().toString());

        PartyTab.view(R.id.button).performClick();
        Device.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals("Party Kurzhoroskop", text(root, R.id.bannerHead));
        assertEquals("Bodenständige und könig als Paar", text(root, R.id.banner));
        // The text is looked up by a key made from both signs; for Stier and Löwe the key is
        // "sti-loe".
        assertEquals(AstroloverApp.sunSunParship.get("sti-loe"), text(root, R.id.content1));
        assertTrue(text(root, R.id.content1).startsWith("Stier und Löwe als Paar"));
        assertTrue(text(root, R.id.content2), text(root, R.id.content2).startsWith("Lass Dein Gegenüber diesen QR-Code scannen")
                && text(root, R.id.content2).contains("Dein Benutzername Gastgeberin wird"));
        // The QR code holds the store link with the host's user name as referrer.
        assertEquals("market://details?id=de.velnonia.astrolover&referrer=Gastgeberin", qrCode(root));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine must report a successful start before the play button can speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);   // the engine is ready
        root.findViewById(R.id.button1).performClick();
        assertEquals(text(root, R.id.content1), shadowOf(tts).getLastSpokenText());
        // While speaking, the button shows the stop icon; a second tap stops the engine and shows
        // play again.
        assertEquals(R.drawable.ic_stop, icon(root));
        root.findViewById(R.id.button1).performClick();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(R.drawable.ic_play, icon(root));
        Device.settle();   // Robolectric's engine reports the utterance done even after a stop
        root.findViewById(R.id.button1).performClick();
        Device.onServiceThread(() -> shadowOf(tts).getUtteranceProgressListener().onDone("1"));   // a device's engine, on its thread
        assertEquals(R.drawable.ic_stop, icon(root));   // the views change on the main thread
        Device.settle();
        assertEquals(R.drawable.ic_play, icon(root));

        // Closing the dialog also shuts down the engine.
        root.findViewById(R.id.button).performClick();
        Device.settle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void afterALoginTheShownWheelOpensTheResultAsAPage() {
        MainActivity activity = Accounts.startLoggedIn("+491703000002", "benutzername", "Gastgeberin");
        PartyTab.open(activity, true);

        // Kept from before the new login, to show that the same wheel view still answers taps.
        View wheelButton = PartyTab.view(R.id.button);

        // a new login (as after a profile change) forgets the shown tab while the wheel still shows
        activity.onLogin();
        assertTrue(wheelButton.isShown());
        wheelButton.performClick();
        // Runs the pending transaction at once, so activeFragment is already the result page.
        AstroloverApp.fragmentManager.executePendingTransactions();

        Fragment result = AstroloverApp.activeFragment;
        assertTrue(result instanceof ResultFragment);
        View root = result.getView();
        // As a page, the result hides its header.
        assertEquals(View.GONE, root.findViewById(R.id.header).getVisibility());
        assertEquals("Bodenständige und pionier als Paar", text(root, R.id.banner));
        assertEquals(AstroloverApp.sunSunParship.get("sti-wid"), text(root, R.id.content1));
        // The page keeps its engine in the private field tts, read here by reflection to reach its
        // shadow.
        TextToSpeech tts = ReflectionHelpers.getField(result, "tts");
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        root.findViewById(R.id.button1).performClick();
        Device.onServiceThread(() -> shadowOf(tts).getUtteranceProgressListener().onDone("1"));   // a device's engine, on its thread
        assertEquals(R.drawable.ic_stop, icon(root));   // the views change on the main thread
        Device.settle();
        assertEquals(R.drawable.ic_play, icon(root));

        root.findViewById(R.id.button).performClick();
        // The close button removes the page at once; the engine's shutdown is only seen after
        // settling.
        assertFalse(AstroloverApp.fragmentManager.getFragments().contains(result));
        Device.settle();
        assertTrue(shadowOf(tts).isShutdown());
    }
}
