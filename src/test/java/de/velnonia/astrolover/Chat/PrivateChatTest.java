/*
 * Tests the private one-to-one chat screen. Each test calls start, which creates members on the
 * test server, signs anna in and opens the chats tab. The test then clicks a member's row to open
 * a ChatFragment and checks its views and what the server stored. The Chats helpers post messages,
 * click views and read the shown message list, and Accounts creates members and replaces single
 * server answers. Device.settle runs pending work after navigation such as onBackPressed, so the
 * asserts that follow see the new screen.
 */
package de.velnonia.astrolover.Chat;

import static de.velnonia.astrolover.Chat.Chats.click;
import static de.velnonia.astrolover.Chat.Chats.messages;
import static de.velnonia.astrolover.Chat.Chats.row;
import static de.velnonia.astrolover.Chat.Chats.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import astroserver.AstroServer;

import com.sun.net.httpserver.HttpServer;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class PrivateChatTest {
    private MainActivity activity;
    /**
     * These ids are set by start, so every test calls start before it uses them.
     */
    private int ben, tom, anna;

    /**
     * Ben and Tom registered, Anna signed in, Tom's greeting to her and her chats tab open. Ben comes first: the chat
     * marks own messages with the author id "1", which a partner with the user id 1 would share.
     */
    private void start(String... annaPairs) {
        ben = Accounts.member("+4915100000002", "benutzername", "Ben2", "geschlecht", "m");
        tom = Accounts.member("+4915100000001", "benutzername", "Tom1", "geschlecht", "m",
                "esoterik", "jnnnnnnnnnnnnnnnnnnnnnnnnnnnnn");
        activity = Accounts.startLoggedIn("+4915100000009", annaPairs);
        // anna is not created through Accounts.member, so her id is read back from the app once
        // she is signed in.
        anna = Integer.parseInt(AstroloverApp.userId);
        // Tom's greeting is posted before the chats tab opens, so the tab has a Tom1 row to click.
        say(tom, anna, "Hallo Anna");
        click(activity.findViewById(R.id.button3layout));
    }

    private View chat() {
        // Reads the view of whatever fragment is active, so a chat must be open first, or the cast
        // throws ClassCastException.
        return ((ChatFragment) AstroloverApp.activeFragment).getView();
    }

    private EditText input() {
        return chat().findViewById(R.id.input);
    }

    @Test
    public void aChatOpensFromItsRowAndASentMessageShowsAtTheBottom() {
        start();
        click(row(activity, "Tom1"));
        // The row opens the chat with the one message that start posted.
        assertEquals(Arrays.asList("Hallo Anna"), messages(chat()));

        input().setText("Hallo Tom");
        click(chat().findViewById(R.id.send));

        assertEquals(Arrays.asList("Hallo Anna", "Hallo Tom"), messages(chat()));
        // Sending also clears the input.
        assertEquals("", input().getText().toString());
        // Server message 0 is Tom's greeting from start and message 1 is the one just sent, so
        // this index depends on the order of posting.
        Map<String, String> sent = AppTestRunner.server().messages().get(1);
        // The server stores ids as strings, hence the "" + int conversions.
        assertEquals(Arrays.asList("" + anna, "" + tom, "Hallo Tom"),
                Arrays.asList(sent.get("von"), sent.get("an"), sent.get("nachricht")));
    }

    @Test
    public void aMessageWithoutATimeShowsWithTheOthers() {
        start();
        // The canned getChat.php answer lists the message with a null zeit before the timed one,
        // and the click that loads the chat runs inside the lambda so that it meets this answer.
        Accounts.answering("getChat.php", "[{\"zeit\":null,\"von\":" + tom + ",\"nachricht\":\"Ohne Zeit\",\"gelesen\":\"1\"},"
                + "{\"zeit\":\"2026-12-01 10:00:00\",\"von\":" + tom + ",\"nachricht\":\"Hallo Anna\",\"gelesen\":\"1\"}]",
                () -> click(row(activity, "Tom1")));
        // The message without a time ends up after the timed one, although the answer listed it
        // first.
        assertEquals(Arrays.asList("Hallo Anna", "Ohne Zeit"), messages(chat()));
    }

    @Test
    public void olderMessagesLoadInPagesOfFiftyWhenScrolledUp() {
        start();
        // Together with the greeting from start, Tom's chat now holds 61 messages.
        for (int i = 1; i <= 60; i++) {
            say(tom, anna, "Nachricht " + i);
        }
        click(row(activity, "Tom1"));
        RecyclerView list = chat().findViewById(R.id.messagesList);
        // Only the newest 50 are loaded at first.
        assertEquals(50, list.getAdapter().getItemCount());
        assertEquals("Nachricht 60", messages(chat()).get(messages(chat()).size() - 1));

        // Position 49 is the last of the 50 loaded items, and reaching it loads the rest: 50 + 11
        // = 61.
        list.scrollToPosition(49);
        Device.settle();
        assertEquals(61, list.getAdapter().getItemCount());
        // All 61 are loaded by now, so scrolling to the end fetches nothing more.
        list.scrollToPosition(60);
        Device.settle();
        assertEquals(61, list.getAdapter().getItemCount());
        // Once all pages are in, the oldest message, the greeting from start, comes first.
        assertEquals("Hallo Anna", messages(chat()).get(0));
    }

    @Test
    public void aTickShowsOnOwnMessagesThePartnerHasRead() {
        start();
        click(row(activity, "Tom1"));
        input().setText("Hallo Tom");
        click(chat().findViewById(R.id.send));
        // A newly sent message has no read marker.
        assertFalse(seen("Hallo Tom"));

        // Fetching the chat with tom's firebaseId and anna as partner counts as tom reading it on
        // the server. Leaving and reopening the chat makes the app fetch the new state.
        Accounts.post("getChat.php", Accounts.fields("firebaseId", Chats.firebaseId(tom), "userId", "" + anna));
        activity.onBackPressed();
        Device.settle();
        click(row(activity, "Tom1"));

        assertTrue(seen("Hallo Tom"));
        // Tom's message gets no marker, because the tick shows only on anna's own messages.
        assertFalse(seen("Hallo Anna"));
    }

    @Test
    public void theDraftIsKeptWhenLeavingTheChatAndComingBack() {
        start();
        click(row(activity, "Tom1"));
        // The draft stays in the input and is not sent.
        input().setText("Lieber T");
        activity.onBackPressed();
        Device.settle();

        click(row(activity, "Tom1"));
        assertEquals("Lieber T", input().getText().toString());

        input().setText("Lieber Tom");
        click(chat().findViewById(R.id.send));
        activity.onBackPressed();
        Device.settle();
        click(row(activity, "Tom1"));
        // Once the draft has been sent it is no longer kept, so the reopened chat shows an empty
        // input.
        assertEquals("", input().getText().toString());
    }

    @Test
    public void theSuggestionButtonAndTheEmojiPanelFillTheInput() {
        // anna gets the same esoterik value that start gives tom, and the end of the suggestion
        // names the interest they share.
        start("esoterik", "jnnnnnnnnnnnnnnnnnnnnnnnnnnnnn");
        click(row(activity, "Tom1"));

        click(chat().findViewById(R.id.button));
        // If the prefix check fails, the message argument prints the actual input.
        assertTrue(input().getText().toString(), input().getText().toString().startsWith("Hey Tom1, "));
        assertTrue(input().getText().toString().endsWith("Wir interessieren uns beide für Astrologie. "));

        input().setText("Hallo ");
        // The cursor goes to 6, the end of "Hallo ", so the emoji lands at the end.
        input().setSelection(6);
        click(chat().findViewById(R.id.emoji));
        // The emoji panel is a PopupWindow, so it is found through Robolectric's shadow of the
        // application and not inside the chat view.
        View panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The emoji is a surrogate pair of two chars, and it is inserted at the cursor.
        click(Chats.text(panel, "\uD83D\uDE00"));
        assertEquals("Hallo \uD83D\uDE00", input().getText().toString());
    }

    @Test
    public void aChatWithAFormerOrABlockedMemberShowsANoticeAndTakesNoInput() {
        // udo is created before start and is kept only in this local variable, not in a field.
        int udo = Accounts.member("+4915100000003", "benutzername", "Udo3", "geschlecht", "m");
        start();
        say(udo, anna, "Servus");
        // Deleting udo after his message leaves anna with a chat whose partner is gone. reload and
        // settle refresh the chats list so that the row reflects it.
        Accounts.post("deleteMember.php", Accounts.fields("firebaseId", Chats.firebaseId(udo)));
        AstroloverApp.chatsMenu.reload();
        Device.settle();

        click(row(activity, "Udo3"));
        assertEquals("Dieses Mitglied ist leider nicht mehr erreichbar.", info());
        // The input is disabled and the send button is hidden.
        assertFalse(input().isEnabled());
        assertFalse(chat().findViewById(R.id.send).isShown());

        // getChats.php gives a member the operators blocked the status "gesperrt", which the stand-in never has:
        // the chat opens as a row with that status opens it
        AstroloverApp.activeFragment = ChatFragment.newInstance(tom, null, false, "", 0, "gesperrt");
        AstroloverApp.fragmentManager.beginTransaction().add(R.id.fragment_container, AstroloverApp.activeFragment)
                .addToBackStack(null).commit();
        Device.settle();
        assertEquals("Dieses Mitglied wurde gesperrt.", info());
        assertFalse(input().isEnabled());
    }

    @Test
    public void theServersBlockAndLimitAnswersCloseTheChat() throws Exception {
        start();
        // ben's message adds a Ben2 row, which the daily-limit case below clicks.
        say(ben, anna, "Hi");
        AstroloverApp.chatsMenu.reload();
        Device.settle();
        // tom deletes and blocks his chat with anna before she opens it.
        Accounts.post("deleteChat.php", Accounts.fields("userId", "" + tom, "userId2", "" + anna, "block", "1"));

        click(row(activity, "Tom1"));
        assertEquals("Nicht möglich: Der Benutzer hat den Chat gelöscht.", Chats.popup());
        // The chat does not open.
        assertFalse(AstroloverApp.activeFragment instanceof ChatFragment);

        // The stand-in sets no daily limit; its answer when one is reached is given here as API.md documents it.
        HttpServer http = server();
        // This context answers getChat.php with a fixed body. The finally block removes it so that
        // later requests reach the normal handler again.
        http.createContext("/android9/getChat.php", exchange -> {
            byte[] answer = "limit 5".getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        try {
            click(row(activity, "Ben2"));
        } finally {
            http.removeContext("/android9/getChat.php");
        }
        assertEquals("Nicht möglich: Du hast bereits Deine maximale Anzahl an Kontaktaufnahmen von 5 pro Tag erreicht.",
                Chats.popup());
        assertFalse(AstroloverApp.activeFragment instanceof ChatFragment);
    }

    private static HttpServer server() throws ReflectiveOperationException {
        // The HttpServer is read by reflection from AstroServer's declared field http, and
        // setAccessible lets the test read it whatever its access modifier.
        Field http = AstroServer.class.getDeclaredField("http");
        http.setAccessible(true);
        return (HttpServer) http.get(AppTestRunner.server());
    }

    private String info() {
        return ((TextView) chat().findViewById(R.id.info)).getText().toString();
    }

    /** Whether the own message with this text shows the read marker. */
    private boolean seen(String text) {
        View item = Chats.text(chat(), text);
        // Climbs from the text view to the direct child of the messages list, the message's row,
        // so that findViewById searches only that row.
        while (item.getParent() != chat().findViewById(R.id.messagesList)) {
            item = (View) item.getParent();
        }
        View marker = item.findViewById(R.id.seen);
        // A row without a seen view counts as not read.
        return marker != null && marker.isShown();
    }
}
