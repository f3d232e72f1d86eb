/*
 * Tests how incoming push payloads become notifications and what tapping them opens. A payload is
 * either taken from the server's record with lastPushTo or built directly as a field map with
 * push, and then handed to the app with deliver. notice reads the result back from Robolectric's
 * NotificationManager shadow by notification id, which is the sender's or the room's id. tap
 * replays a notification's saved content intent into the running activity through the controller,
 * as a tap on the device would.
 */
package de.velnonia.astrolover.Chat;

import static de.velnonia.astrolover.Chat.Chats.click;
import static de.velnonia.astrolover.Chat.Chats.deliver;
import static de.velnonia.astrolover.Chat.Chats.lastPushTo;
import static de.velnonia.astrolover.Chat.Chats.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Search.MatchDialog;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class PushMessagesTest {
    private MainActivity activity;
    private int ben, tom, anna;

    /** Ben and Tom registered, Anna signed in with these settings (Ben first: the chats mark themselves "1"). */
    private void start(String... annaPairs) {
        ben = Accounts.member("+4915100000002", "benutzername", "Ben2", "geschlecht", "m");
        tom = Accounts.member("+4915100000001", "benutzername", "Tom1", "geschlecht", "m");
        activity = Accounts.startLoggedIn("+4915100000009", annaPairs);
        // Assumes anna gets the id right after tom's.
        anna = tom + 1;
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The shown text and channel of the notification with this id ("" when there is none). */
    private static String notice(int id) {
        Notification n = Shadows.shadowOf(manager()).getNotification(id);
        // Appending the channel id lets one string check both the text and which channel, with or
        // without sound, was used.
        return n == null ? "" : n.extras.getCharSequence(Notification.EXTRA_TEXT) + " @" + n.getChannelId();
    }

    private static Map<String, String> push(String... pairs) {
        return Accounts.fields(pairs);
    }

    /** Taps the notification with this id: the device hands its intent to the running activity. */
    private void tap(int id) {
        // Throws NullPointerException if no notification has this id.
        Intent intent = Shadows.shadowOf(Shadows.shadowOf(manager()).getNotification(id).contentIntent).getSavedIntent();
        Accounts.controller.newIntent(intent);
        Device.settle();
    }

    @Test
    public void eachKindOfPushGivesItsNotificationOnTheChannelWithSound() {
        start();
        say(tom, anna, "Hallo Anna");
        deliver(lastPushTo(anna));
        assertEquals("Tom1: Hallo Anna @nachrichtenUrgent", notice(tom));

        // Sent as ben with the text new_match and type love, this makes the server push a match
        // notice to anna.
        Accounts.post("sendMessage.php", Accounts.fields("firebaseId", Chats.firebaseId(ben), "userId", "" + anna,
                "nachricht", "new_match", "type", "love"));
        deliver(lastPushTo(anna));
        assertEquals("Du hast einen neuen Match mit Ben2! @nachrichtenUrgent", notice(ben));

        deliver(push("id", "" + tom, "title", "GoToProfile", "text", "", "message", "Tom1 hat Dein Profil besucht"));
        assertEquals("Tom1 hat Dein Profil besucht @nachrichtenUrgent", notice(tom));
        // For a newsletter, the notification shows the text field and not the link carried in
        // message.
        deliver(push("id", "0", "title", "Newsletter", "text", "Neues im Juni", "message", "https://example.org/juni.html"));
        assertEquals("Neues im Juni @nachrichtenUrgent", notice(0));
        deliver(push("id", "" + ben, "title", "NeueMitglieder", "text", "", "message", "Neue Mitglieder in Deiner Nähe"));
        assertEquals("Neue Mitglieder in Deiner Nähe @nachrichtenUrgent", notice(ben));

        // A status update, a push without an id and this PublicChat push with text -1 must each
        // leave the number of notifications unchanged.
        int shown = Shadows.shadowOf(manager()).size();
        deliver(push("id", "" + tom, "title", "Status", "text", "online", "message", ""));
        deliver(push("title", "Hallo", "text", "ohne Absender", "message", "?"));
        deliver(push("id", "" + tom, "title", "PublicChat", "text", "-1", "message", "im Raum"));
        assertEquals(shown, Shadows.shadowOf(manager()).size());
    }

    @Test
    public void withoutSoundANotificationGoesToTheQuietChannel() {
        // With mitTon set to 0, notifications go to the nachrichtenLow channel instead of
        // nachrichtenUrgent.
        start("mitTon", "0");
        say(tom, anna, "Hallo Anna");
        deliver(lastPushTo(anna));
        assertEquals("Tom1: Hallo Anna @nachrichtenLow", notice(tom));
    }

    @Test
    public void aMessageForTheOpenChatShowsThereAndIsMarkedRead() {
        start();
        say(tom, anna, "Hallo Anna");
        click(activity.findViewById(R.id.button3layout));
        click(Chats.row(activity, "Tom1"));

        say(tom, anna, "Bist Du da?");
        deliver(lastPushTo(anna));

        List<String> shown = Chats.messages(AstroloverApp.activeFragment.getView());
        assertEquals("Bist Du da?", shown.get(shown.size() - 1));
        // While the chat with tom is open, his new message is shown there and no notification is
        // posted.
        assertEquals("", notice(tom));
        // Both of tom's messages are marked gelesen "1" on the server: the greeting when the chat
        // opened and the new one when it arrived.
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(AppTestRunner.server().messages().get(0).get("gelesen"),
                AppTestRunner.server().messages().get(1).get("gelesen")));

        // Once the activity is paused and stopped, the same kind of message gives a notification
        // again.
        Accounts.controller.pause().stop();
        say(tom, anna, "Hallo?");
        deliver(lastPushTo(anna));
        assertEquals("Tom1: Hallo? @nachrichtenUrgent", notice(tom));
    }

    @Test
    public void tappingANotificationOpensItsChatRoomProfileNewestMembersOrNewsletter() {
        start();
        say(tom, anna, "Hallo Anna");
        deliver(lastPushTo(anna));
        say(ben, anna, "Hi Anna");
        deliver(lastPushTo(anna));
        // Tapping ben's and then tom's notification switches to each partner's chat in turn.
        tap(ben);
        assertEquals(ben, ((ChatFragment) AstroloverApp.activeFragment).id);
        tap(tom);
        assertEquals(tom, ((ChatFragment) AstroloverApp.activeFragment).id);

        // The PublicChat notification uses room id -1 as its id, which tap uses next.
        deliver(push("id", "-1", "title", "PublicChat", "text", "Neue Antwort im Thema Astrologie", "message", "Ja"));
        tap(-1);
        assertEquals(-1, ((PublicChatFragment) AstroloverApp.activeFragment).id);

        // a profile visit's profile has no type: its category opens no table
        deliver(push("id", "" + tom, "title", "GoToProfile", "text", "", "message", "Tom1 hat Dein Profil besucht"));
        tap(tom);
        ShowProfileFragment visitor = (ShowProfileFragment) AstroloverApp.activeFragment;
        View category = visitor.getView().findViewById(R.id.categorie);
        // The category still has a click listener, but clicking it must leave the profile resumed
        // and add no Harmonie Tabelle fragment.
        assertTrue(category.hasOnClickListeners());
        click(category);
        assertTrue(visitor.isResumed() && activity.getSupportFragmentManager().findFragmentByTag("Harmonie Tabelle") == null);

        // A match push opens the profile with its header shown and the MatchDialog on top of it.
        deliver(push("id", "" + ben, "title", "new_match_love", "text", "Du hast einen neuen Match mit Ben2!"));
        tap(ben);
        assertTrue(AstroloverApp.activeFragment instanceof ShowProfileFragment);
        assertTrue(AstroloverApp.activeFragment.getView().findViewById(R.id.head).isShown());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Match Fragment") instanceof MatchDialog);

        deliver(push("id", "0", "title", "NeueMitglieder", "message", "Neue Mitglieder"));
        tap(0);
        assertTrue(AstroloverApp.searchMenu.isVisible() && activity.findViewById(R.id.selected1).isShown());
        // Opening the newest members also stores zeit as anna's search order on the server.
        assertEquals("zeit", AppTestRunner.server().member(anna).get("sortierung"));

        deliver(push("id", "0", "title", "Newsletter", "text", "Neues im Juni", "message", "https://example.org/juni.html"));
        tap(0);
        Newsletter newsletter = (Newsletter) activity.getSupportFragmentManager().findFragmentByTag("Newsletter");
        WebView page = newsletter.getView().findViewById(R.id.webview);
        // The newsletter's WebView loads the URL taken from the message field.
        assertEquals("https://example.org/juni.html", Shadows.shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aNotificationTappedBeforeTheAppRunsOpensItsChatOnceSignedIn() {
        ben = Accounts.member("+4915100000002", "benutzername", "Ben2", "geschlecht", "m");
        // This push is delivered before the app is started and anna signed in, so its tap can only
        // come back as the launch intent.
        deliver(push("id", "" + ben, "title", "7", "text", "Ben2: Hallo", "message", "Hallo", "image", ""));
        Intent tapped = Shadows.shadowOf(Shadows.shadowOf(manager()).getNotification(ben).contentIntent).getSavedIntent();

        // After sign-in, the app opens ben's chat from the intent it was launched with.
        activity = Accounts.startLoggedIn(tapped, "+4915100000009");

        assertEquals(ben, ((ChatFragment) AstroloverApp.activeFragment).id);
    }
}
