/*
 * Robolectric tests of the star button (button5) on member cards. A like from the love search
 * removes the card and lists the member under "I Like" in the favorites. An unlike asks for
 * confirmation first. A like of someone who already liked back opens a match dialog with confetti
 * and sends a push. Each test creates members on the test server, starts the app logged in, taps
 * through the views, and then compares the server's recorded likes and the names the lists render.
 */
package de.velnonia.astrolover.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LikesTest {

    /** Lets the row's animation run to its end. */
    private static void animate() {
        // Runs the tasks posted for up to one second on the main looper and then calls
        // Device.settle, so a liked card has finished leaving its list before the list is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Device.settle();
    }

    @Test
    public void theStarLikesAndUnlikesUnderLikes() {
        // Screens.member returns the user id that appears in the server's like strings of the form
        // "liker>liked:type".
        int anna = Screens.member("Annabella", "tag", "3", "monat", "2", "jahr", "1992");
        int berta = Screens.member("Berta", "tag", "20", "monat", "8", "jahr", "1988");
        // Ages are computed from today's date with Screens.age, so the expected card text matches
        // on any day the test runs.
        String annabella = "Annabella, " + Screens.age(1992, 2, 3), bertaCard = "Berta, " + Screens.age(1988, 8, 20);
        MainActivity activity = Screens.start();
        // Read only after Screens.start, which logs the user in.
        String me = AstroloverApp.userId;
        RecyclerView love = Screens.search("love");
        Screens.tap(Screens.card(love, "Annabella").button5);
        animate();
        // The first tap records exactly one like, from the user to Annabella in the love list.
        assertEquals("[" + me + ">" + anna + ":love]", AppTestRunner.server().likes().toString());
        // Annabella's card has left the love list; "+" stands for the invite tile that
        // Screens.names adds for a visible invite button.
        assertEquals(bertaCard + "; +", Screens.names(love));
        Screens.tap(Screens.card(love, "Berta").button5);
        animate();
        // After both likes only the invite tile is left.
        assertEquals("+", Screens.names(love));

        // The favorites list shows the "Matches" heading with its empty text, then the "I Like"
        // heading with both liked members.
        Screens.tap(activity.findViewById(R.id.button2layout));
        RecyclerView likes = AstroloverApp.favoritesFragment.getView().findViewById(R.id.list);
        assertEquals("Matches; Du hast leider noch keine Matches.; I Like; " + annabella + "; " + bertaCard + "; ",
                Screens.names(likes));
        // Scrolling to row 4, the last card, moves the "I Like" heading out of place, so the
        // pinned header has to stand in for it.
        Screens.row(likes, 4);
        // Item decorations only draw during a draw pass, so the list is drawn onto a bitmap the
        // size of the list.
        likes.draw(new Canvas(Bitmap.createBitmap(likes.getWidth(), likes.getHeight(), Bitmap.Config.ARGB_8888)));
        // The decoration's private "header" view is the pinned section heading; it is read
        // reflectively.
        View pinned = ReflectionHelpers.getField(likes.getItemDecorationAt(0), "header");
        assertEquals("I Like", ((TextView) pinned.findViewById(R.id.text)).getText().toString());

        MemberRecyclerViewAdapter.ViewHolder liked = Screens.card(likes, "Annabella");
        // A liked member's star is drawn from star_light_blue2.
        assertEquals(R.drawable.star_light_blue2, shadowOf(liked.button5.getDrawable()).getCreatedFromResId());
        Screens.tap(liked.button5);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Möchtest Du wirklich diesen Like aufheben?", shadowOf(question).getMessage().toString());
        // The negative button keeps the like, so the server still holds both likes.
        Screens.tap(question.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(2, AppTestRunner.server().likes().size());
        Screens.tap(Screens.card(likes, "Annabella").button5);
        // The card is looked up again before the second tap, and this time the positive button
        // confirms the unlike.
        Screens.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        animate();
        assertEquals("[" + me + ">" + berta + ":love]", AppTestRunner.server().likes().toString());
        assertEquals("Matches; Du hast leider noch keine Matches.; I Like; " + bertaCard + "; ", Screens.names(likes));
    }

    @Test
    public void twoStarsTappedInQuickSuccessionTakeTheirTwoCards() {
        Screens.member("Annabella", "tag", "3", "monat", "2", "jahr", "1992");
        Screens.member("Berta", "tag", "20", "monat", "8", "jahr", "1988");
        Screens.start();
        RecyclerView love = Screens.search("love");
        MemberRecyclerViewAdapter.ViewHolder annabella = Screens.card(love, "Annabella"), berta = Screens.card(love, "Berta");
        // Both clicks go through without Device.settle between them, so the second tap comes
        // before the first like has finished.
        annabella.button5.performClick();
        berta.button5.performClick();
        // Waits until the server has recorded both likes before the removal animations are run.
        Device.waitUntil(() -> AppTestRunner.server().likes().size() == 2);
        animate();
        assertEquals("+", Screens.names(love));
    }

    @Test
    public void aLikeOfOneWhoLikedBackIsAMatch() {
        int anna = Screens.member("Annabella", "tag", "3", "monat", "2", "jahr", "1992");
        MainActivity activity = Screens.start();
        // Annabella likes the user through favorit.php (userId is the liker, favorit the liked),
        // so the user's own like becomes mutual.
        Accounts.post("favorit.php", Accounts.fields("userId", String.valueOf(anna), "favorit", AstroloverApp.userId,
                "isLove", "1", "type", "search"));
        Screens.tap(Screens.card(Screens.search("love"), "Annabella").button5);

        // The dialog opened last is the match dialog.
        Dialog match = ShadowDialog.getLatestDialog();
        assertEquals("Annabella", ((TextView) match.findViewById(R.id.name2)).getText().toString());
        assertEquals("Ihr gefallt Euch gegenseitig, also trau Dich und schreibe Annabella eine Nachricht! :)",
                ((TextView) match.findViewById(R.id.info)).getText().toString());
        assertTrue(((KonfettiView) activity.findViewById(R.id.viewKonfetti)).isActive());
        Screens.tap(match.findViewById(R.id.close));
        // The first push recorded by the server goes to Annabella, titled new_match_love.
        Map<String, String> push = AppTestRunner.server().pushes().get(0);
        assertEquals(String.valueOf(anna), push.get("to"));
        assertEquals("new_match_love", push.get("title"));

        Screens.tap(activity.findViewById(R.id.button2layout));
        // Annabella now stands under "Matches", and "I Like" shows its empty text.
        assertEquals("Matches; Annabella, " + Screens.age(1992, 2, 3) + "; I Like; Du hast noch niemanden geliked.; ",
                Screens.names(AstroloverApp.favoritesFragment.getView().findViewById(R.id.list)));
    }

    @Test
    public void aMatchOnTheProfileOfAMemberWithoutPhotos() {
        int anna = Screens.member("Annabella", "tag", "3", "monat", "2", "jahr", "1992");
        MainActivity activity = Screens.start();
        Accounts.post("favorit.php", Accounts.fields("userId", String.valueOf(anna), "favorit", AstroloverApp.userId,
                "isLove", "1", "type", "search"));
        // The extras are the ones a tapped match notification carries; the empty image stands for
        // a member without photos.
        Intent tap = new Intent(activity, MainActivity.class).putExtra("de.velnonia.astrolover.title", "new_match_love")
                .putExtra("de.velnonia.astrolover.senderId", anna).putExtra("de.velnonia.astrolover.image", "");
        // onNewIntent is protected, so it is called reflectively, as if a new intent had reached
        // the running activity.
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, tap));
        Device.settle();
        Screens.tap(AstroloverApp.activeFragment.getView().findViewById(R.id.button5));
        // The match dialog is found through its fragment tag.
        DialogFragment match = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Match Fragment");
        assertEquals("Annabella", ((TextView) match.getDialog().findViewById(R.id.name2)).getText().toString());
    }
}
