package de.velnonia.astrolover.Chat;

import static de.velnonia.astrolover.Chat.Chats.click;
import static de.velnonia.astrolover.Chat.Chats.row;
import static de.velnonia.astrolover.Chat.Chats.say;
import static de.velnonia.astrolover.Chat.Chats.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class ChatsTabTest {

    @Test
    public void privateChatsShowNewestFirstWithUnreadBubbleHeartAndDimmedFormerMembers() throws Exception {
        int udo = Accounts.member("+4915100000001", "benutzername", "Udo3", "geschlecht", "m");
        int ben = Accounts.member("+4915100000002", "benutzername", "Ben2", "geschlecht", "m");
        int tom = Accounts.member("+4915100000003", "benutzername", "Tom1", "geschlecht", "m");
        MainActivity activity = Accounts.startLoggedIn("+4915100000009", "benutzername", "Anna");
        int anna = tom + 1;
        say(udo, anna, "Servus");
        // Udo is removed after his message, so his row stays but is dimmed to alpha 0.5, as
        // checked at the end.
        Accounts.post("deleteMember.php", Accounts.fields("firebaseId", Chats.firebaseId(udo)));
        say(ben, anna, "Hallo");
        say(ben, anna, "Bist Du da?");
        // The pause puts Tom's message more than a second after Ben's, so the newest-first order
        // is Tom, Ben, Udo.
        Thread.sleep(1100);
        // The type love is what the heart on Tom's row, and not on Ben's, is checked against.
        Accounts.post("sendMessage.php", Accounts.fields("firebaseId", Chats.firebaseId(tom), "userId", "" + anna,
                "nachricht", "Hallo Anna", "type", "love"));

        click(activity.findViewById(R.id.button3layout));

        View tomRow = row(activity, "Tom1"), benRow = row(activity, "Ben2"), udoRow = row(activity, "Udo3");
        assertTrue(tomRow.getY() < benRow.getY() && benRow.getY() < udoRow.getY());
        assertEquals("Hallo Anna", field(tomRow, R.id.dialogLastMessage));
        assertTrue(field(tomRow, R.id.dialogDate).matches("\\d\\d:\\d\\d"));
        // The unread counts follow the messages each sender left: one from Tom, two from Ben.
        assertEquals("1", field(tomRow, R.id.dialogUnreadBubble));
        assertEquals("2", field(benRow, R.id.dialogUnreadBubble));
        assertEquals("Bist Du da?", field(benRow, R.id.dialogLastMessage));
        assertTrue(tomRow.findViewById(R.id.dialogHeart).isShown());
        assertTrue(!benRow.findViewById(R.id.dialogHeart).isShown());
        assertNotNull(((ImageView) tomRow.findViewById(R.id.dialogAvatar)).getDrawable());
        assertEquals(1f, tomRow.findViewById(R.id.dialogContainer).getAlpha(), 0);
        assertEquals(0.5f, udoRow.findViewById(R.id.dialogContainer).getAlpha(), 0);
    }

    @Test
    public void publicChatsAreTheFeedbackRoomAndTheRoomsOfTheUsersInterests() {
        int ben = Accounts.member("+4915100000002", "benutzername", "Ben2", "geschlecht", "m");
        MainActivity activity = Accounts.startLoggedIn("+4915100000009", "benutzername", "Anna",
                "esoterik", "jnnnnnnnnnnnnnnnnnnnnnnnnnnnnj");
        // Ben's post to room -1 gives the Astrologie row the time checked below, while Yoga, never
        // posted to, shows an empty date.
        say(ben, -1, "Wer kennt sich mit Transiten aus?");

        click(activity.findViewById(R.id.button3layout));
        // The rooms sit on the public page, and turnPage runs the slide to its end, because text
        // only finds views that are shown.
        Chats.tap(activity, "öffentlich");
        Chats.turnPage(activity);

        View feedback = row(activity, "Feedback an AstroLover");
        View astrologie = row(activity, "Astrologie");
        View yoga = row(activity, "Yoga");
        assertTrue(feedback.getY() < astrologie.getY() && astrologie.getY() < yoga.getY());
        assertNull(text(activity, "Astralreisen"));
        assertEquals("Tausche Dich hier über Astrologie aus", field(astrologie, R.id.dialogLastMessage));
        assertTrue(field(astrologie, R.id.dialogDate).matches("\\d\\d:\\d\\d"));
        assertEquals("", field(yoga, R.id.dialogDate));
    }

    @Test
    public void withoutChatsTheInfoShowsAndTheInviteButtonOpensTheInvitation() {
        MainActivity activity = Accounts.startLoggedIn("+4915100000009", "benutzername", "Anna");

        click(activity.findViewById(R.id.button3layout));

        assertNotNull(text(activity, "Du hast noch keine Chats. Schreibe jemandem aus Deinen Suchergebnissen oder lade Freunde ein!"));
        Chats.tap(activity, "Freunde einladen");
        assertTrue(Device.screen(activity).contains("Freunde Einladen"));
    }

    @Test
    public void aLongPressedChatIsDeletedOrBlockedAfterTheQuestion() {
        int tom = Accounts.member("+4915100000001", "benutzername", "Tom1", "geschlecht", "m");
        int ben = Accounts.member("+4915100000002", "benutzername", "Ben2", "geschlecht", "m");
        MainActivity activity = Accounts.startLoggedIn("+4915100000009", "benutzername", "Anna");
        int anna = ben + 1;
        say(tom, anna, "Hallo");
        say(ben, anna, "Hi");
        click(activity.findViewById(R.id.button3layout));

        // In the long-press menu, item 1 deletes the chat after the plain question; item 0, used
        // next, also blocks the sender.
        menu(activity, "Tom1", 1);
        assertEquals("Wirklich löschen?: Möchtest Du diesen Chat wirklich löschen?", Chats.popup());
        Chats.yes();
        assertNull(text(activity, "Tom1"));
        assertNotNull(text(activity, "Ben2"));
        assertEquals(1, AppTestRunner.server().messages().size());

        menu(activity, "Ben2", 0);
        assertEquals("Wirklich löschen?: Möchtest Du diesen Chat wirklich löschen und weitere Nachrichten blockieren?",
                Chats.popup());
        Chats.yes();
        assertNull(text(activity, "Ben2"));
        // After blocking, Ben's post is answered with block and is not stored, while Tom, whose
        // chat was only deleted, may still write and gets 1.
        assertEquals("block", say(ben, anna, "Warum?"));
        assertEquals("1", say(tom, anna, "Noch da?"));
        assertEquals(1, AppTestRunner.server().messages().size());
        assertEquals("Noch da?", AppTestRunner.server().messages().get(0).get("nachricht"));
    }

    @Test
    public void theUnreadCountOnTheChatsTabShowsAboveZeroAndHidesAtZero() {
        int tom = Accounts.member("+4915100000001", "benutzername", "Tom1", "geschlecht", "m");
        MainActivity activity = Accounts.startLoggedIn("+4915100000009", "benutzername", "Anna");
        TextView bubble = activity.findViewById(R.id.navigation).findViewById(R.id.dialogUnreadBubble);
        assertTrue(!bubble.isShown());

        say(tom, tom + 1, "Hallo");
        say(tom, tom + 1, "Hallo?");
        // Delivering the newest push to Anna hands the app the event behind the tab count, which
        // reads 2 for the two posts.
        Chats.deliver(Chats.lastPushTo(tom + 1));
        assertTrue(bubble.isShown());
        assertEquals("2", bubble.getText().toString());

        click(activity.findViewById(R.id.button3layout));
        // Opening Tom's chat brings the unread count to zero, and at zero the bubble hides instead
        // of showing 0.
        click(row(activity, "Tom1"));
        assertTrue(!bubble.isShown());
    }

    /** Long-presses the row and picks the item of its context menu. */
    private static void menu(MainActivity activity, String name, int item) {
        // Device.settle lets the menu dialog appear before the newest alert dialog is taken and
        // the item at that index is clicked; settling again lets the question that follows show.
        row(activity, name).performLongClick();
        Device.settle();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Device.settle();
    }

    private static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
