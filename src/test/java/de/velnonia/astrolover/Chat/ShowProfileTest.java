/*
 * Walks through one member's profile screen. Two photos are uploaded for tom straight to the
 * server's upload endpoint, anna signs in and opens his chat, and tapping his message opens his
 * ShowProfileFragment. The test then checks the card's text, sign icon and photo pager, sets a
 * like and confirms its removal, and opens the horoscope and data dialogs before going back to the
 * chat. dialog finds a dialog by one fixed tag, so each dialog is closed before the next button
 * opens another.
 */
package de.velnonia.astrolover.Chat;

import static de.velnonia.astrolover.Chat.Chats.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Search.HoroskopMenu;
import de.velnonia.astrolover.Search.SpirituellTabelle;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(AppTestRunner.class)
public class ShowProfileTest {

    @Test
    public void aMembersProfileOpensFromTheChatWithCardPhotosLikeHoroscopeDataAndChat() throws IOException {
        // Ben is created first and is not used again in this test.
        Accounts.member("+4915100000002", "benutzername", "Ben2", "geschlecht", "m");
        int tom = Accounts.member("+4915100000001", "benutzername", "Tom1", "geschlecht", "m");
        upload(tom, 1);
        upload(tom, 2);
        MainActivity activity = Accounts.startLoggedIn("+4915100000009", "benutzername", "Anna");
        // Assumes anna gets the id right after tom's.
        int anna = tom + 1;
        Chats.say(tom, anna, "Hallo Anna");
        click(activity.findViewById(R.id.button3layout));
        click(Chats.row(activity, "Tom1"));

        // Tapping the partner's message opens his profile.
        Chats.tap(AstroloverApp.activeFragment.getView(), "Hallo Anna");

        View profile = ((ShowProfileFragment) AstroloverApp.activeFragment).getView();
        // The username is followed by a two-digit age.
        assertTrue(text(profile, R.id.username).matches("Tom1, \\d\\d"));
        // A percentage made of digits only.
        assertTrue(text(profile, R.id.content).matches("\\d+%"));
        assertEquals(R.drawable.ic_stier,
                Shadows.shadowOf(((ImageView) profile.findViewById(R.id.signIcon)).getDrawable()).getCreatedFromResId());
        // Two uploads give two pager pages and two shown photo slots, and the third slot stays
        // hidden.
        assertEquals(2, ((ViewPager) profile.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(profile.findViewById(R.id.foto1).isShown(),
                profile.findViewById(R.id.foto2).isShown(), profile.findViewById(R.id.foto3).isShown()));

        click(profile.findViewById(R.id.button5));
        // The server records a like as from>to:type.
        assertEquals(Arrays.asList(anna + ">" + tom + ":love"), AppTestRunner.server().likes());
        click(profile.findViewById(R.id.button5));
        assertEquals("Achtung: Möchtest Du wirklich diesen Like aufheben?", Chats.popup());
        Chats.yes();
        assertTrue(AppTestRunner.server().likes().isEmpty());

        click(profile.findViewById(R.id.button2));
        assertTrue(closeDialog(activity) instanceof HoroskopMenu);
        click(profile.findViewById(R.id.button3));
        // the data show the member-since date: Tom registered today
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()),
                text(dialog(activity).getView(), R.id.member_since));
        assertTrue(closeDialog(activity) instanceof SpirituellTabelle);

        click(profile.findViewById(R.id.button4));
        assertEquals(tom, ((ChatFragment) AstroloverApp.activeFragment).id);
    }

    private static DialogFragment dialog(MainActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
    }

    private static DialogFragment closeDialog(MainActivity activity) {
        DialogFragment dialog = dialog(activity);
        dialog.dismiss();
        Device.settle();
        return dialog;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Uploads a picture into the member's slot as FotoFragment does (multipart: file and name). */
    private static void upload(int userId, int slot) throws IOException {
        // The request body is multipart, split by the boundary b0und. It holds a part named file
        // whose content is the four bytes JPEG, and a name part that repeats the file name
        // userId_slot.jpg.
        String name = userId + "_" + slot + ".jpg", line = "\r\n--b0und\r\nContent-Disposition: form-data; name=";
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.server().baseUrl() + "/uploadPic.php")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0und");
        try (OutputStream out = c.getOutputStream()) {
            out.write((line + "\"file\"; filename=\"" + name + "\"\r\nContent-Type: image/*\r\n\r\nJPEG" + line
                    + "\"name\"\r\n\r\n" + name + "\r\n--b0und--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer, and any status other than
        // 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }
}
