/*
 * Tests how the member lists are built from the server answers: the order of the cards, the ad
 * tiles and the invite tile, the section headings of the favorites, the tab badge, and the "neu"
 * marker. Each test uses member to build member objects with every field the lists read. It passes
 * them through answer, which feeds a hand-made reply to the app's own getMembers call. rows then
 * turns a list into short tokens. Static AstroloverApp settings (linkRepeat, mySorting,
 * myLastSearch) are set before an answer or reload, since those steps read them.
 */
package de.velnonia.astrolover.Search;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.BadgeTabLayout;

import host.AppTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** The rules of the member lists: sorting, ad and invite tiles, section headers, the "neu" badge. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class ListRulesTest {

    /** A member as getResults.php and getFavorites.php send it; the pairs replace the defaults. */
    private static JSONObject member(String name, String starmatch, String since, Object... pairs) throws Exception {
        // The userId is the name's hash masked to 16 bits, so each name always gives the same
        // non-negative id; memberSince becomes New Year's noon of the given year, e.g. "2020"
        // gives "2020-01-01 12:00:00".
        JSONObject m = new JSONObject().put("userId", name.hashCode() & 0xffff).put("benutzername", name)
                .put("starmatch", starmatch).put("memberSince", since + "-01-01 12:00:00").put("38", new JSONArray());
        for (String key : "geschlecht status e3f2 e3f3 e3f15 amazonLinkNr fbLink esoterik esoAusser ueberMich".split(" ")) {
            m.put(key, "");
        }
        for (String key : ("fbId sonne mond merkur venus mars jupiter saturn uranus neptun pluto mondknoten aszendent tag monat "
                + "isFavoritLove isFavoritFriend isLoveMatch isFriendMatch").split(" ")) {
            m.put(key, 0);
        }
        m.put("jahr", 1990).put("isLove", 1).put("isFriend", 1).put("horoskopStimmt", -1).put("isWritable", 1);
        // pairs alternate key and value and are put after the defaults, so they override them; for
        // example "isLove", 0 hides a member from the love list.
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** Asks for the list as the app does and hands the app this answer in place of the server's. */
    private static void answer(String type, Object... elements) {
        // A "favorites" answer stands in for getFavorites.php, and any other type for
        // getResults.php; the request happens inside getMembers, whose callback reloads the search
        // menu.
        Accounts.answering(type.equals("favorites") ? "getFavorites.php" : "getResults.php",
                new JSONArray(java.util.Arrays.asList(elements)).toString(),
                () -> AstroloverApp.activity.getMembers(() -> AstroloverApp.searchMenu.reload(), type, ""));
    }

    /** The list as names, link addresses, "+" for the invite tile and "#n" for heading n. */
    private static String rows(List<Member> list) {
        StringBuilder rows = new StringBuilder();
        for (Member m : list) {
            // A heading takes precedence over a link, and the link "friends" marks the invite
            // tile; a row with neither shows its name.
            rows.append(m.heading > 0 ? "#" + m.heading : "friends".equals(m.link) ? "+" : m.link != null ? m.link : m.benutzername)
                    .append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void searchResultsAreSortedWithAdTilesEveryLinkRepeatRowsAndTheInviteTileLast() throws Exception {
        Screens.start();
        // With linkRepeat 2 an ad tile follows every second member.
        AstroloverApp.linkRepeat = 2;
        String pic = AppTestRunner.server().baseUrl().replace("android9", "userFotos/ad.jpg");
        Object[] answer = {member("A", "§3|1*1|3", "2020"), member("B", "§1|3*3|1", "2021"),
                member("C", "§1|1*1|1", "2019"), member("D", "§1|1*2|0", "2018", "isFavoritLove", 1),
                member("E", "§2|0*1|1", "2017", "isFriend", 0), member("F", "§1|1*1|1", "2016", "isLove", 0),
                new JSONObject().put("link", "https://ad.example/1").put("pic", pic),
                new JSONObject().put("link", "https://ad.example/2").put("pic", pic)};
        answer("search", answer);
        // D (isFavoritLove 1) and F (isLove 0) are left out of the love list; the two links fill
        // the ad slots in the order they arrived.
        assertEquals("E A https://ad.example/1 C https://ad.example/2 B +", rows(AstroloverApp.searchResultLove));
        // E (isFriend 0) is left out of the friends list; the five members need three ad slots, so
        // the third one reuses the first link.
        assertEquals("D B https://ad.example/1 C https://ad.example/2 F https://ad.example/1 A +", rows(AstroloverApp.searchResultFriends));

        // Sorting by "zeit" orders by memberSince, newest first (B 2021, A 2020, C 2019 ...);
        // linkRepeat 0 adds no ad tiles.
        AstroloverApp.mySorting = "zeit";
        AstroloverApp.linkRepeat = 0;
        answer("search", answer);
        assertEquals("B A C E +", rows(AstroloverApp.searchResultLove));
        assertEquals("B A C D F +", rows(AstroloverApp.searchResultFriends));

        // a later answer with fewer links than before
        AstroloverApp.linkRepeat = 2;
        // Only one link is left (answer[6]), so the single ad slot after B and A takes it.
        answer("search", answer[0], answer[1], answer[2], answer[6]);
        assertEquals("B A https://ad.example/1 C +", rows(AstroloverApp.searchResultLove));
    }

    @Test
    public void aTabBadgeAboveNinetyNineCountsOn() {
        Screens.start();
        BadgeTabLayout tabs = AstroloverApp.searchMenu.getView().findViewById(R.id.tab_layout);
        // The badge starts at 150 and is raised to 151, and any count above 99 shows as "99+".
        tabs.with(0).hasBadge().badgeCount(150).build();
        tabs.with(0).increase().build();
        assertEquals("99+", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_badge)).getText().toString());
    }

    @Test
    public void likesGetTheirSectionHeadingsMatchesFirst() throws Exception {
        Screens.start();
        answer("favorites");
        // An empty answer leaves only headings 1 to 4 in the love list.
        assertEquals("#1 #2 #3 #4", rows(AstroloverApp.favoritesLove));
        answer("favorites", member("A", "§3|1*1|1", "2020", "isFriend", 0), member("C", "§1|1*3|1", "2020", "isLove", 0),
                member("B", "§1|3*1|1", "2020", "isFriend", 0, "isLoveMatch", 1), member("D", "§3|1*1|3", "2020", "isLove", 0));
        // B's isLoveMatch puts it under heading 1 and A goes under heading 3; headings 2 and 4
        // appear only where the section before them has no member.
        assertEquals("#1 B #3 A", rows(AstroloverApp.favoritesLove));
        // C and D want only friendship, so the friends list has no match, and heading 2 stays.
        assertEquals("#1 #2 #3 C D", rows(AstroloverApp.favoritesFriends));
        answer("favorites", member("B", "§1|3*1|1", "2020", "isFriend", 0, "isLoveMatch", 1));
        assertEquals("#1 B #3 #4", rows(AstroloverApp.favoritesLove));
    }

    @Test
    public void theNeuBadgeShowsNewMembersAndThoseWhoJoinedSinceTheLastSearch() throws Exception {
        Screens.start();
        // The default memberSince built from "" is replaced by dates 1, 10 and 90 days back.
        answer("search", member("N1", "§1|1*1|1", "", "memberSince", daysAgo(1)),
                member("N2", "§1|1*1|1", "", "memberSince", daysAgo(10)),
                member("N3", "§1|1*1|1", "", "memberSince", daysAgo(90)));
        AstroloverApp.myLastSearch = new GregorianCalendar();
        AstroloverApp.myLastSearch.add(GregorianCalendar.DATE, -20);
        AstroloverApp.searchMenu.reload();
        RecyclerView love = Screens.search("love");
        // The visibility values are View.VISIBLE (0) and View.GONE (8): with the last search 20
        // days back, N1 and N2 joined after it, while N3 did not.
        assertEquals("0 0 8", neu(love, "N1") + " " + neu(love, "N2") + " " + neu(love, "N3"));
        // The last search moves to 5 days back, so N2 (10 days) no longer counts as new.
        AstroloverApp.myLastSearch.add(GregorianCalendar.DATE, 15);
        AstroloverApp.searchMenu.reload();
        assertEquals("0 8 8", neu(love, "N1") + " " + neu(love, "N2") + " " + neu(love, "N3"));
    }

    private static int neu(RecyclerView list, String name) {
        return Screens.card(list, name).neu.getVisibility();
    }

    private static String daysAgo(int days) {
        GregorianCalendar date = new GregorianCalendar();
        date.add(GregorianCalendar.DATE, -days);
        // Uses the same pattern as the memberSince field that member writes; Locale.ROOT keeps the
        // digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(date.getTime());
    }
}
