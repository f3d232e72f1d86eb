/*
 * Tests the public chat rooms. start creates ben, signs anna in and opens the public section of
 * the chats tab. Tapping a room title then opens a PublicChatFragment, whose message list and
 * input the tests reach through room(). Posts are stored on the server with the room's negative id
 * as recipient. New messages reach an open room as pushes, which the tests hand over with
 * Chats.deliver, so the server's push count shows when the app has stopped listening.
 */
package de.velnonia.astrolover.Chat;

import static de.velnonia.astrolover.Chat.Chats.click;
import static de.velnonia.astrolover.Chat.Chats.messages;
import static de.velnonia.astrolover.Chat.Chats.say;
import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class PublicChatTest {
    private MainActivity activity;
    private int ben, anna;

    /** Ben registered, Anna (interested in Astrologie) signed in with the public chats of her chats tab open. */
    private void start() {
        ben = Accounts.member("+4915100000002", "benutzername", "Ben2", "geschlecht", "m");
        activity = Accounts.startLoggedIn("+4915100000009", "benutzername", "Anna",
                "esoterik", "jnnnnnnnnnnnnnnnnnnnnnnnnnnnnn");
        // This relies on the server giving anna the id right after ben's.
        anna = ben + 1;
        click(activity.findViewById(R.id.button3layout));
        Chats.tap(activity, "öffentlich");
        Chats.turnPage(activity);
    }

    private PublicChatFragment room() {
        return (PublicChatFragment) AstroloverApp.activeFragment;
    }

    private void post(String text) {
        ((EditText) room().getView().findViewById(R.id.input)).setText(text);
        click(room().getView().findViewById(R.id.send));
    }

    @Test
    public void aRoomShowsItsMessagesAndAPostShowsAtTheBottom() {
        start();
        // Recipient -1 posts into the Astrologie room, which the headline checked next names.
        say(ben, -1, "Wer kennt sich mit Transiten aus?");
        Chats.tap(activity, "Astrologie");
        assertEquals("Thema: Astrologie", ((TextView) room().getView().findViewById(R.id.headline)).getText().toString());
        assertEquals(Arrays.asList("Wer kennt sich mit Transiten aus?"), messages(room().getView()));

        post("Ich!");

        // No popup is expected after a post in a room that already holds a message.
        assertEquals("", Chats.popup());
        assertEquals(Arrays.asList("Wer kennt sich mit Transiten aus?", "Ich!"), messages(room().getView()));
        // Server message 0 is ben's question and message 1 is anna's post.
        Map<String, String> sent = AppTestRunner.server().messages().get(1);
        assertEquals(Arrays.asList("" + anna, "-1", "Ich!"), Arrays.asList(sent.get("von"), sent.get("an"), sent.get("nachricht")));
    }

    @Test
    public void aPostAfterAMessageWithoutATimeOffersTheNotice() {
        start();
        // The canned room answer starts with the room's name and description entry, then holds one
        // message whose zeit is null.
        Accounts.answering("getPublicChat.php", "[{\"name\":\"Astrologie\",\"description\":\"\"},{\"zeit\":null,\"von\":\""
                + ben + "\",\"benutzername\":\"Ben2\",\"foto\":\"\",\"nachricht\":\"Ohne Zeit\"}]",
                () -> Chats.tap(activity, "Astrologie"));
        assertEquals(Arrays.asList("Ohne Zeit"), messages(room().getView()));

        post("Ich!");
        // Because the only earlier message has no time, the post gets the same notice offer as a
        // post in a quiet room.
        assertEquals("Frage: Möchtest Du einmalig benachrichtigt werden, wenn jemand auf Deinen Beitrag antwortet?",
                Chats.popup());
    }

    @Test
    public void aPostInAQuietRoomOffersANoticeOfTheNextReply() {
        start();
        Chats.tap(activity, "Feedback an AstroLover");

        post("Tolle App!");
        assertEquals("Frage: Möchtest Du einmalig benachrichtigt werden, wenn jemand auf Deinen Beitrag antwortet?",
                Chats.popup());
        // The post is still shown after the offer is accepted.
        Chats.yes();
        assertEquals(Arrays.asList("Tolle App!"), messages(room().getView()));

        activity.onBackPressed();
        Device.settle();
        // -1000 is the feedback room's id. ben's reply there pushes to anna, and the resulting
        // notification takes the room id as its notification id.
        say(ben, -1000, "Finde ich auch");
        Chats.deliver(Chats.lastPushTo(anna));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = Shadows.shadowOf(manager).getNotification(-1000);
        assertEquals("Neue Antwort im Thema Feedback an AstroLover", notice.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void leavingARoomEndsItsLiveMessagesAndComingBackShowsEachMessageOnce() {
        start();
        say(ben, -1, "Eins");
        Chats.tap(activity, "Astrologie");
        say(ben, -1, "Zwei");
        Chats.deliver(Chats.lastPushTo(anna));
        assertEquals(Arrays.asList("Eins", "Zwei"), messages(room().getView()));

        // Leaving the room stops its live messages, so ben's next post leaves the server's push
        // count unchanged.
        activity.onBackPressed();
        Device.settle();
        int pushes = AppTestRunner.server().pushes().size();
        say(ben, -1, "Drei");
        assertEquals(pushes, AppTestRunner.server().pushes().size());

        Chats.tap(activity, "Astrologie");
        // Reopening loads Eins, Zwei and Drei from the server, and Zwei, which already came by
        // push, appears only once.
        assertEquals(3, count());
        assertEquals(Arrays.asList("Zwei", "Drei"), last(2));
        // Pausing and stopping the activity also ends the live messages. Resuming it reloads the
        // room, which picks up Vier.
        Accounts.controller.pause().stop();
        Device.settle();
        say(ben, -1, "Vier");
        assertEquals(pushes, AppTestRunner.server().pushes().size());
        Accounts.controller.start().resume();
        Device.settle();
        assertEquals(4, count());
        assertEquals(Arrays.asList("Drei", "Vier"), last(2));
    }

    private int count() {
        return ((RecyclerView) room().getView().findViewById(R.id.messagesList)).getAdapter().getItemCount();
    }

    /** The newest messages shown, at the bottom of the room. */
    private List<String> last(int n) {
        List<String> shown = messages(room().getView());
        // Throws IndexOutOfBoundsException if fewer than n messages are shown.
        return shown.subList(shown.size() - n, shown.size());
    }
}
