/*
 * Robolectric tests of the search screen: the cards of the love and friend lists, pull-to-refresh
 * and the up button, the sorting question, the picture tile, the name search tab, the settings,
 * and the invite tile's Facebook share. Each test creates members on the test server with
 * Screens.member, where field pairs override the defaults. It then starts the app as the user from
 * Screens.start and drives the views. Finally it reads cards through the Screens helpers and
 * checks the values the server stored. The 4000dp height lets a list lay out all rows at once; the
 * pull test narrows it to 640dp so the list can scroll.
 */
package de.velnonia.astrolover.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class SearchTest {

    /**
     * The resource id the ImageView's drawable was created from, as recorded by Robolectric's
     * shadow.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchTabShowsTheWantedMembersAsCards() {
        // Annabella, born 3 February, shows the Wassermann sign and gets two uploaded photos for
        // her card pager.
        int annabella = Screens.member("Annabella", "tag", "3", "monat", "2", "jahr", "1992");
        Screens.photo(annabella, 1);
        Screens.photo(annabella, 2);
        // A stunde of -1 leaves Berta without a birth time, which her card shows with the "ca."
        // marker.
        Screens.member("Berta", "stunde", "-1", "tag", "20", "monat", "8", "jahr", "1988");
        Screens.member("Carlos", "geschlecht", "m");
        Screens.member("Dorothea", "jahr", "1950");
        Screens.member("Erna", "homeTown", "München,Deutschland,48.14,11.58");
        // Carlos is a man and Dorothea is far past loveAgeTo 60, so both appear only in the
        // friends list; Erna lives in München, about 500 km from Berlin, beyond both loveKm 100
        // and friendsKm 300, so she appears in neither.
        MainActivity activity = Screens.start("loveAgeTo", "60", "loveKm", "100", "friendsKm", "300");

        String screen = Device.screen(activity);
        assertTrue(screen, screen.contains("Partnerschaft") && screen.contains("Freundschaft"));
        RecyclerView love = Screens.search("love");
        assertEquals("Annabella, " + Screens.age(1992, 2, 3) + "; Berta, " + Screens.age(1988, 8, 20) + "; +", Screens.names(love));
        MemberRecyclerViewAdapter.ViewHolder anna = Screens.card(love, "Annabella");
        assertEquals(R.drawable.ic_wassermann, icon(anna.signIcon));
        assertEquals("73%", anna.mContentView.getText().toString());
        assertEquals("super gut", anna.categorie.getText().toString());
        assertEquals(View.GONE, anna.ca.getVisibility());
        assertEquals(View.VISIBLE, anna.neu.getVisibility());
        // Two photos give two pager pages; the dots follow them, with foto3 hidden and foto1
        // selected on the first page.
        assertEquals(2, anna.pager.getAdapter().getCount());
        assertTrue(anna.foto2.isShown() && !anna.foto3.isShown() && anna.foto1.isSelected());
        anna.pager.setCurrentItem(1);
        assertTrue(anna.foto2.isSelected() && !anna.foto1.isSelected());
        MemberRecyclerViewAdapter.ViewHolder berta = Screens.card(love, "Berta");
        assertEquals(R.drawable.ic_loese, icon(berta.signIcon));
        assertEquals("25% sehr wenig", berta.mContentView.getText() + " " + berta.categorie.getText());
        assertTrue(berta.ca.isShown());
        // Berta has no photos, so her dots are hidden.
        assertFalse(berta.foto1.isShown());
        // Tapping "ca." shows the explanation of the missing birth time.
        Screens.tap(berta.ca);
        assertTrue(Device.screen(activity).contains("Den mit ca. markierten Profilen fehlt die Angabe der Geburts-Uhrzeit"));

        assertEquals("Carlos, " + Screens.age(1990, 5, 15) + "; Annabella, " + Screens.age(1992, 2, 3) + "; Berta, " + Screens.age(1988, 8, 20)
                + "; Dorothea, " + Screens.age(1950, 5, 15) + "; +", Screens.names(Screens.search("friend")));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pullToRefreshShowsNewMembersAndUpGoesToTheTop() {
        Screens.member("Annabella", "tag", "3", "monat", "2", "jahr", "1992");
        Screens.member("Berta", "tag", "20", "monat", "8", "jahr", "1988");
        MainActivity activity = Screens.start();
        RecyclerView love = Screens.search("love");
        LinearLayoutManager layout = (LinearLayoutManager) love.getLayoutManager();
        // In a 640dp list, scrolling to row 2 leaves the top row off screen.
        Screens.row(love, 2);
        Device.settle();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        // The sorting question is showing; the negative button closes it and keeps the sorting.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Device.screen(activity).contains("Sortierung auf Beitrittsdatum ändern"));
        Screens.tap(question.getButton(AlertDialog.BUTTON_NEGATIVE));

        // The up button returns the list to row 0, and Screens.row(love, 0) lays it out before the
        // check.
        Screens.tap(activity.findViewById(R.id.up));
        Screens.row(love, 0);
        assertEquals(0, layout.findFirstVisibleItemPosition());

        // Clara joins after the list was loaded, so only a refresh can show her.
        Screens.member("Clara", "tag", "1", "monat", "11", "jahr", "1986");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) love.getParent();
        long t = SystemClock.uptimeMillis();
        // A drag from y 100 to 1300 in steps of 100 pulls the spinner far enough to start a
        // refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 1300; y += 100) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1300, 0));
        assertTrue(pull.isRefreshing());
        // the spinner calls its listener when its animation has run; Robolectric does not draw it
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // Lets the reload started by the listener finish, which ends the spinner.
        Device.settle();
        assertFalse(pull.isRefreshing());
        // the rows that moved show no invite button of the tile that was there before
        assertEquals("Clara, " + Screens.age(1986, 11, 1) + "; Annabella, " + Screens.age(1992, 2, 3) + "; Berta, "
                + Screens.age(1988, 8, 20) + "; +", Screens.names(love));
        // The refresh did not open a new sorting question.
        assertEquals(question, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theSortingQuestionSwitchesToTheJoinDate() throws InterruptedException {
        Screens.member("Annabella", "tag", "3", "monat", "2", "jahr", "1992");
        // The pause gives Berta a later join time than Annabella.
        Thread.sleep(1000);
        Screens.member("Berta", "tag", "20", "monat", "8", "jahr", "1988");
        Screens.start();
        assertTrue(Screens.names(Screens.search("love")).startsWith("Annabella"));

        // Accepting the sorting question sorts by join date, newest first, and stores "zeit" as
        // the member's sortierung on the server.
        Screens.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Screens.names(Screens.search("love")).startsWith("Berta"));
        assertEquals("zeit", AppTestRunner.server().memberOf(AstroloverApp.firebaseUser.getUid()).get("sortierung"));
    }

    @Test
    public void aPictureTileAmongTheCardsOpensItsLink() {
        for (int i = 1; i <= 11; i++) {
            Screens.member("Frau" + i);
        }
        MainActivity activity = Screens.start();
        RecyclerView love = Screens.search("love");
        // 11 members plus one picture tile plus the invite tile give 13 rows.
        assertEquals(13, love.getAdapter().getItemCount());
        // The picture tile sits at position 10, after the first ten members.
        MemberRecyclerViewAdapter.ViewHolder tile = Screens.row(love, 10);
        ImageView picture = tile.itemView.findViewById(R.id.add);
        assertTrue(picture.isShown() && !tile.itemView.findViewById(R.id.card).isShown());
        // The picture loads in the background, so the looper runs in 50 ms steps until the
        // drawable is set.
        Device.waitUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return picture.getDrawable() != null;
        });
        Screens.tap(picture);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.horoskop-autor.example/", open.getAction() + " " + open.getData());
    }

    @Test
    public void theNameSearchShowsTheMembersOfThatName() {
        Screens.member("Annabella", "tag", "3", "monat", "2", "jahr", "1992");
        Screens.member("Johannes", "geschlecht", "m");
        Screens.member("Carlos", "geschlecht", "m");
        MainActivity activity = Screens.start();
        // Tab 2 holds the name search.
        Screens.tab(activity.findViewById(R.id.tab_layout), activity.findViewById(R.id.my_tab_pager), 2);
        View page = null;
        for (Fragment f : AstroloverApp.searchMenu.getChildFragmentManager().getFragments()) {
            // Keeps the view of the last UsernameSearch fragment found.
            page = f instanceof UsernameSearch ? f.getView() : page;
        }
        EditText name = page.findViewById(R.id.username);
        name.setText("xyz");
        Screens.tap(page.findViewById(R.id.search));
        View info = page.findViewById(R.id.info);
        // No name contains "xyz", so the info text shows.
        assertTrue(info.isShown());

        name.setText("ann");
        Screens.tap(page.findViewById(R.id.search));
        RecyclerView list = page.findViewById(R.id.list);
        // "ann" matches Annabella and Johannes but not Carlos; the invite tile is absent from this
        // list.
        assertEquals("Annabella, " + Screens.age(1992, 2, 3) + "; Johannes, " + Screens.age(1990, 5, 15) + "; ", Screens.names(list));
        MemberRecyclerViewAdapter.ViewHolder anna = Screens.card(list, "Annabella");
        // Annabella is a woman and gets the love marker, while Johannes, a man, gets the friend
        // marker.
        assertTrue(anna.love.isShown() && !anna.friend.isShown());
        assertEquals("73%", anna.mContentView.getText().toString());
        MemberRecyclerViewAdapter.ViewHolder johannes = Screens.card(list, "Johannes");
        assertTrue(johannes.friend.isShown() && !johannes.love.isShown());
        assertFalse(info.isShown());
    }

    @Test
    public void aSavedSettingShowsInTheNextSearch() {
        Screens.member("Annabella", "tag", "3", "monat", "2", "jahr", "1992");
        Screens.member("Carlos", "geschlecht", "m");
        MainActivity activity = Screens.start();
        // The settings button is looked up in the same window as the love list.
        Screens.tap(Screens.search("love").getRootView().findViewById(R.id.settings));
        View settings = AstroloverApp.activeFragment.getView();
        CheckBox love = settings.findViewById(R.id.love);
        assertTrue(love.isShown() && love.isChecked());
        love.setChecked(false);
        Screens.tap(settings.findViewById(R.id.button));

        // Unchecking love and saving stores loveWant "0" and removes the Partnerschaft tab.
        assertEquals("0", AppTestRunner.server().memberOf(AstroloverApp.firebaseUser.getUid()).get("loveWant"));
        String screen = Device.screen(activity);
        assertFalse(screen, screen.contains("Partnerschaft"));
        assertTrue(screen, screen.contains("Freundschaft"));
        assertEquals("Carlos, " + Screens.age(1990, 5, 15) + "; Annabella, " + Screens.age(1992, 2, 3) + "; +",
                Screens.names(Screens.search("friend")));
    }

    @Test
    public void theInviteTileOpensTheInvitesViewWhoseFacebookChannelShares() {
        MainActivity activity = Screens.start();
        // a device grants this permission of the manifest at installation
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // The friends view is the invite tile's button.
        Screens.tap(activity.findViewById(R.id.friends));
        AlertDialog invites = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Freunde Einladen", shadowOf(invites).getTitle().toString());
        assertEquals("[Facebook, Andere Apps]", Arrays.toString(shadowOf(invites).getItems()));
        // Item 0 is Facebook, which starts FacebookActivity with an invite link carrying the
        // user's name, Maximilian.
        shadowOf(invites).clickOnItem(0);
        Device.settle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("https://de.velnonia.astrolover.gsc.im/invite?username=Maximilian",
                share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));

        // the share dialog closed without sharing: its answer reaches the invite callback
        shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(share, null, new FacebookOperationCanceledException()));
        // The cancelled share is logged under the GetSocial tag.
        assertEquals("Invitation with referral data via FACEBOOK was cancelled", ShadowLog.getLogsForTag("GetSocial").get(0).msg);
    }
}
