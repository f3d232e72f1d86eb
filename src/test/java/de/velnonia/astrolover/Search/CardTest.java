/*
 * Checks a search result card and the dialogs it opens: the photo viewer, the profile data with
 * its report form, the astromatch table, and the partner and personality horoscopes. The
 * horoscopes have read-aloud buttons and locked sections that show blurred or shortened text.
 * Screens registers members and runs searches, and the test server records what the app posts.
 * dialog() and page() find the open dialog fragments and the horoscope pages.
 */
package de.velnonia.astrolover.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class CardTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The window of the dialog fragment shown under this tag. */
    private static View dialog(String tag) {
        // Returns null when no fragment has the tag or its dialog is no longer showing, so a
        // closed dialog can be checked with assertNull.
        DialogFragment dialog = (DialogFragment) AstroloverApp.activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null || !dialog.getDialog().isShowing() ? null : dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Registers Annabella, born 3.2.1992, and posts her spiritual settings and about-me text,
     * which the profile data dialog shows.
     */
    private static int annabella() {
        int anna = Screens.member("Annabella", "tag", "3", "monat", "2", "jahr", "1992");
        Accounts.post("updateSettingsSpirituell.php", Accounts.fields("userId", String.valueOf(anna),
                "esoterik", "jnj" + "nnnnnnnnnnnnnnnnnnnnnnnnnnn", "esoAusser", "Runen", "aboutMe", "Ich liebe Sterne."));
        return anna;
    }

    @Test
    public void theCardOpensPhotosProfileDataReportAndAstromatch() {
        int anna = annabella();
        Screens.photo(anna, 1);
        Screens.photo(anna, 2);
        MainActivity activity = Screens.start();
        // Before searching, the user ticks the first interest on the interests screen and saves
        // it.
        activity.findViewById(R.id.link4).performClick();
        Device.settle();
        View interests = AstroloverApp.activeFragment.getView();
        ((CheckBox) ((ViewGroup) interests.findViewById(R.id.spirit_list)).getChildAt(0)).setChecked(true);
        Screens.tap(interests.findViewById(R.id.button));
        MemberRecyclerViewAdapter.ViewHolder card = Screens.card(Screens.search("love"), "Annabella");

        // A short tap on the photo pager: down and up at one point 50 ms apart. The idling
        // afterwards lets the photo viewer dialog open.
        long t = SystemClock.uptimeMillis();
        card.pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        card.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup viewer = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The viewer pages through the two photos registered above.
        assertEquals(2, ((ViewPager) viewer.getChildAt(0)).getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        Screens.tap(card.button3);
        // button3 opens the profile data dialog under the tag "Dialog Fragment".
        View data = dialog("Dialog Fragment");
        assertEquals("Profildaten", text(data, R.id.banner));
        // Four fields are joined into one string, so a single assertion shows them all.
        assertEquals("weiblich Berlin, Deutschland Ich liebe Sterne. Runen", text(data, R.id.gender) + " "
                + text(data, R.id.place) + " " + text(data, R.id.aboutMe) + " " + text(data, R.id.esoAusser));
        CheckBox astrologie = data.findViewById(R.id.check1), auraSoma = data.findViewById(R.id.check3);
        // Astrologie is shown, ticked and bold; Aura Soma is shown in normal type; the second
        // entry is hidden.
        assertTrue(astrologie.isShown() && astrologie.isChecked() && astrologie.getTypeface().getStyle() == Typeface.BOLD);
        assertTrue(auraSoma.isShown() && auraSoma.getTypeface().getStyle() == Typeface.NORMAL);
        assertFalse(data.findViewById(R.id.check2).isShown());
        // The first row of the planet table: her sun in Wassermann at 13°53'.
        assertEquals("Sonne Wassermann 13°53'", text(data, R.id.cell1_1) + " " + text(data, R.id.cell1_2) + " "
                + text(data, R.id.cell1_3));
        assertEquals("Uranus", text(data, R.id.cell8_1));

        Screens.tap(data.findViewById(R.id.report));
        View report = dialog("Report Fragment");
        assertEquals("Profil melden", text(report, R.id.banner));
        ((CheckBox) report.findViewById(R.id.reason1)).setChecked(true);
        ((EditText) report.findViewById(R.id.info)).setText("Falsches Foto");
        Screens.tap(report.findViewById(R.id.button));
        // The first report the server received. Ticking reason1 sends fake as "ja", content stays
        // null, and the typed text goes as message.
        Map<String, String> sent = AppTestRunner.server().reports().get(0);
        assertEquals(anna + " " + AstroloverApp.userId + " ja null Falsches Foto", sent.get("userId") + " "
                + sent.get("senderId") + " " + sent.get("fake") + " " + sent.get("content") + " " + sent.get("message"));
        // Sending closes the report dialog.
        assertNull(dialog("Report Fragment"));

        // Tapping the card's percentage text opens the harmony table.
        Screens.tap(card.mContentView);
        View table = dialog("Harmonie Tabelle");
        assertEquals("Astromatch: 73%", text(table, R.id.starmatch));
        String html = shadowOf((WebView) table.findViewById(R.id.tabelle)).getLastLoadData().data;
        // The table header cuts the name to its first six letters and a dot, so Annabella becomes
        // Annabe.
        assertTrue(html, html.contains("<th>Annabe.</th>") && html.contains("Harmonische Aspekte: 8,"));
    }

    /**
     * The resource id the image view's drawable was created from.
     */
    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The page (PartnerHoroskopFragment 0, PersoenlichkeitsHoroskopFragment 1) of the horoscope dialog. */
    private static Fragment page(Fragment horoscope, Class<?> type) {
        for (Fragment f : horoscope.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Fails with the wanted page's class name when the dialog holds no such page.
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void thePartnerHoroscopeShowsItsTextsLockedPartsReadAloudAndHelpOnce() {
        annabella();
        Screens.start();
        MemberRecyclerViewAdapter.ViewHolder card = Screens.card(Screens.search("love"), "Annabella");
        // The first opening of a horoscope puts a help dialog on top; tapping it lets the
        // horoscope through.
        Screens.tap(card.button2);
        DialogFragment help = (DialogFragment) AstroloverApp.searchMenu.getChildFragmentManager()
                .findFragmentByTag("Help Fragment");
        assertTrue(help.getDialog().isShowing());
        Screens.tap(help.getView());
        Fragment menu = AstroloverApp.searchMenu.getChildFragmentManager().findFragmentByTag("Dialog Fragment");
        TabLayout tabs = menu.getView().findViewById(R.id.tab_layout);
        assertEquals("Partnerschaft Persönlichkeit", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        Fragment partner = page(menu, PartnerHoroskopFragment.class);
        View page = partner.getView();
        assertEquals("Der Zauberer (Du) mit der Seele eines Lehrers und der Revolutionär mit der Seele eines Wissenschaftlers",
                text(page, R.id.head));
        assertEquals("Beziehung\nDein Sternzeichen ist Skorpion, das von Annabella ist Wassermann", text(page, R.id.head1));
        // The relationship text is the sunSunParship entry keyed by both sun signs' short forms,
        // the user's first: sko-was.
        assertEquals(AstroloverApp.sunSunParship.get("sko-was"), text(page, R.id.content1));
        assertTrue(text(page, R.id.content1).startsWith("Skorpion und Wassermann als Paar"));
        assertEquals(R.drawable.herz_grau, icon(page, R.id.heart2));
        assertEquals(R.drawable.herz_rot, icon(page, R.id.heart2_2));
        assertEquals("Gefühle:\nDein Mond steht in Zwillinge, der von Annabella in Wassermann", text(page, R.id.head2));
        String feelings = AstroloverApp.moonMoonParship.get("zwi-was");
        // Locked texts show their first half and three dots: a 400-character text shows 200
        // characters plus "...".
        assertEquals(feelings.substring(0, feelings.length() / 2) + "...", text(page, R.id.content2));
        assertTrue(page.findViewById(R.id.content2blur).isShown() && page.findViewById(R.id.friendsBlur2).isShown());
        assertEquals("Sexualität:\nDein Mars in Waage, die Venus von Annabella in Steinbock", text(page, R.id.head3));
        TextView sex = page.findViewById(R.id.content3);
        assertTrue(sex.getText().toString().startsWith("Steinbock und Waage in der Erotik"));
        // The sexuality text is blurred by a mask filter, and the friends text is shown as well.
        assertTrue(sex.getPaint().getMaskFilter() != null && page.findViewById(R.id.contentFriends).isShown());
        assertFalse(page.findViewById(R.id.heart3_2).isShown());

        // The fragment's TextToSpeech is read from its private tts field, so the shadow can report
        // what was spoken.
        ShadowTextToSpeech tts = shadowOf((TextToSpeech) ReflectionHelpers.getField(partner, "tts"));
        // The play button toggles. The first tap speaks the text and shows stop; the second stops
        // speech and shows play again.
        Screens.tap(page.findViewById(R.id.button1));
        assertEquals(text(page, R.id.content1), tts.getLastSpokenText());
        assertEquals(R.drawable.ic_stop, icon(page, R.id.button1));
        Screens.tap(page.findViewById(R.id.button1));
        assertTrue(tts.isStopped());
        assertEquals(R.drawable.ic_play, icon(page, R.id.button1));
        Screens.tap(page.findViewById(R.id.button3));
        // For the locked section, button3 speaks the friends text, not the blurred content.
        assertEquals(text(page, R.id.contentFriends), tts.getLastSpokenText());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);   // the engine is ready, and reports the end on its thread
        // The utterance id "3" matches button3.
        Device.onServiceThread(() -> tts.getUtteranceProgressListener().onDone("3"));
        assertEquals(R.drawable.ic_stop, icon(page, R.id.button3));   // the views change on the main thread
        Device.settle();
        assertEquals(R.drawable.ic_play, icon(page, R.id.button3));

        // Tapping the blur closes the horoscope, shuts the speech engine down and offers to invite
        // friends.
        Screens.tap(page.findViewById(R.id.friendsBlur));
        assertFalse(((DialogFragment) menu).getDialog() != null && ((DialogFragment) menu).getDialog().isShowing());
        assertTrue(tts.isShutdown());
        assertEquals("Freunde Einladen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Screens.tap(card.button2);
        // Opened a second time, the horoscope skips the help dialog.
        assertNull(AstroloverApp.searchMenu.getChildFragmentManager().findFragmentByTag("Help Fragment"));
    }

    /** Registers the user of Screens.start() ahead of the start; returns its Firebase uid. */
    private static String registerMe() {
        String me = Accounts.uid(Accounts.phoneCredential(Screens.ME));
        Accounts.register(me, "benutzername", "Maximilian");
        return me;
    }

    @Test
    public void thePersonalityHoroscopeShowsAFriendAndSavesTheOwnPercent() {
        int carlos = Screens.member("Carlos", "geschlecht", "m");
        // Carlos's percent is saved by member id; the user's, below, is saved by Firebase uid.
        Accounts.post("saveHoroskopPercent.php", Accounts.fields("userId", String.valueOf(carlos), "percent", "80"));
        String me = registerMe();
        Accounts.post("saveHoroskopPercent.php", Accounts.fields("firebaseId", me, "percent", "40"));
        MainActivity activity = Screens.start();

        MemberRecyclerViewAdapter.ViewHolder card = Screens.card(Screens.search("friend"), "Carlos");
        // button1 opens the personality horoscope, where button2 opened the partner one.
        Screens.tap(card.button1);
        Fragment horoscope = activity.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        assertEquals("Persönlichkeitshoroskop", text(horoscope.getView(), R.id.banner));
        Fragment personality = page(horoscope, PersoenlichkeitsHoroskopFragment.class);
        View page = personality.getView();
        assertEquals("Carlos gibt an, das Horoskop stimmt zu 80%.", text(page, R.id.horoskopStimmt));
        assertEquals("Der Bodenständige mit der Seele eines Vaters hinter der Maske eines Kritikers", text(page, R.id.head));
        assertEquals("Persönlichkeit:\nDie Sonne steht in Stier, der Mond in Steinbock", text(page, R.id.head1));
        assertEquals(AstroloverApp.sunMoonPerson.get("sti-ste"), text(page, R.id.content1));
        assertTrue(text(page, R.id.content1).startsWith("Sonne im Stier, Mond im Steinbock."));
        assertEquals("Außenwirkung:\nDie Sonne steht in Stier, der Aszendent in Jungfrau", text(page, R.id.head2));
        String outside = AstroloverApp.sunAcPerson.get("Stier Aszendent Jungfrau");
        assertEquals(outside.substring(0, outside.length() / 2) + "...", text(page, R.id.content2));
        assertEquals("Sexualität:\nDer Mars in Fische", text(page, R.id.head3));
        // The sexuality text is cut harder here, to its first 12 characters plus "...".
        assertEquals(AstroloverApp.marsSex.get("Fische").substring(0, 12) + "...", text(page, R.id.content3));
        // For another member, the percent slider is hidden and the friends text is shown.
        assertTrue(page.findViewById(R.id.contentFriends).isShown() && !page.findViewById(R.id.prozent).isShown());
        Screens.tap(page.findViewById(R.id.button));
        // The harmony table opened from the horoscope shows the same percentage as the card.
        assertEquals("Astromatch: " + card.mContentView.getText(), text(dialog("Harmonie Tabelle"), R.id.starmatch));
        dialog("Harmonie Tabelle").findViewById(R.id.close).performClick();
        ShadowTextToSpeech tts = shadowOf((TextToSpeech) ReflectionHelpers.getField(personality, "tts"));
        Screens.tap(page.findViewById(R.id.button1));
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);   // the engine is ready, and reports the end on its thread
        Device.onServiceThread(() -> tts.getUtteranceProgressListener().onDone("1"));
        assertEquals(R.drawable.ic_stop, icon(page, R.id.button1));   // the views change on the main thread
        Device.settle();
        assertEquals(R.drawable.ic_play, icon(page, R.id.button1));
        Screens.tap(horoscope.getView().findViewById(R.id.close));
        assertTrue(tts.isShutdown());
        // Closing shuts down the speech engines of both the page and the horoscope dialog itself.
        assertTrue(shadowOf((TextToSpeech) ReflectionHelpers.getField(horoscope, "tts")).isShutdown());

        // closed with the back key, the horoscope is gone as well
        Screens.tap(card.button1);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog Fragment")).getDialog().onBackPressed();
        // Pressing back in the reopened horoscope removes its fragment altogether.
        Device.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Dialog Fragment"));

        // link1 opens the user's own profile; its button1 shows the user's own personality
        // horoscope.
        activity.findViewById(R.id.link1).performClick();
        Device.settle();
        Screens.tap(AstroloverApp.activeFragment.getView().findViewById(R.id.button1));
        horoscope = activity.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        page = page(horoscope, PersoenlichkeitsHoroskopFragment.class).getView();
        assertEquals("Maximilian gibt an, das Horoskop stimmt zu 40%.", text(page, R.id.horoskopStimmt));
        // On the user's own horoscope the percent slider shows, starting at the saved 40.
        assertTrue(page.findViewById(R.id.prozent).isShown());
        assertEquals("40 %", text(page, R.id.result));
        SeekBar slider = page.findViewById(R.id.rangeSeekbar);
        // Touches the track at 70% of its width between the paddings, so the slider jumps to 70.
        float x = slider.getPaddingLeft() + 0.7f * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("70 %", text(page, R.id.result));
        Screens.tap(horoscope.getView().findViewById(R.id.close));
        // Closing the dialog saves the new percent as horoskopStimmt on the server.
        assertEquals("70", AppTestRunner.server().memberOf(me).get("horoskopStimmt"));
    }

    @Test
    public void aRecommendationUnlocksTheWholeHoroscopeTexts() {
        registerMe();
        String anna = Accounts.uid(Accounts.phoneCredential("+4915100000011"));
        Accounts.register(anna, "benutzername", "Annabella", "tag", "3", "monat", "2", "jahr", "1992");
        // A message from Annabella to the user unlocks the horoscope texts on her card, as the
        // assertions below show.
        Accounts.post("sendMessage.php", Accounts.fields("benutzernameEmpfaenger", "Maximilian", "firebaseId", anna,
                "nachricht", "Danke für die Empfehlung!"));
        Screens.start();
        Screens.tap(Screens.card(Screens.search("love"), "Annabella").button2);
        Fragment menu = AstroloverApp.searchMenu.getChildFragmentManager().findFragmentByTag("Dialog Fragment");
        Fragment partner = page(menu, PartnerHoroskopFragment.class);
        View page = partner.getView();
        // The feelings text now appears whole, not cut to half.
        assertEquals(AstroloverApp.moonMoonParship.get("zwi-was"), text(page, R.id.content2));
        TextView sex = page.findViewById(R.id.content3);
        assertTrue(sex.getPaint().getMaskFilter() == null && !page.findViewById(R.id.contentFriends).isShown());
        assertFalse(page.findViewById(R.id.content2blur).isShown() || page.findViewById(R.id.friendsBlur).isShown());
        Screens.tap(page.findViewById(R.id.button3));
        ShadowTextToSpeech tts = shadowOf((TextToSpeech) ReflectionHelpers.getField(partner, "tts"));
        // With the section unlocked, button3 reads the sexuality text itself.
        assertEquals(sex.getText().toString(), tts.getLastSpokenText());

        // Switching to the personality tab stops the speech started on the partner page.
        Screens.tab(menu.getView().findViewById(R.id.tab_layout), menu.getView().findViewById(R.id.my_tab_pager_horoskop), 1);
        assertTrue(tts.isStopped());
        page = page(menu, PersoenlichkeitsHoroskopFragment.class).getView();
        assertTrue(page.isShown());
        assertEquals(AstroloverApp.sunAcPerson.get("Wassermann Aszendent Zwillinge"), text(page, R.id.content2));
        // The personality page shows the full ascendant and Venus texts too.
        assertEquals(AstroloverApp.venusSex.get("Steinbock"), text(page, R.id.content3));
        assertFalse(page.findViewById(R.id.contentFriends).isShown());
    }
}
