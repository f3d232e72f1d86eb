/*
 * Stand-in for the app's server: the PHP scripts under /android9/ that AstroloverApp.baseUrl points at
 * (shared/API.md), which are not part of this project. A small HTTP server on 127.0.0.1 that keeps its
 * state in memory for as long as it runs and answers every script from what earlier calls stored:
 * accounts, birth charts (approximate positions from mean orbital elements), search, likes and
 * matches, aspects, photos under /userFotos/, link tiles, private chats, public rooms and party counts. Push
 * delivery (Google's service) is not rebuilt: the messages it would push are only kept.
 *
 * Alone:   java stubs/server/astroserver/AstroServer.java [port] [serverVersion]
 * In-process: AstroServer.start(0) (free port), then baseUrl() for de.velnonia.astrolover.baseUrl.
 * The server's app version (default 28, "version":"old" for lower app versions) comes from the
 * second argument, the system property astroserver.version or setVersion(int).
 */
package astroserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * All state lives in the fields of one instance, and every request passes through the synchronized
 * handle, so requests run one at a time and the synchronized accessors below never see a half-done
 * change. Likes, blocks and reply subscriptions are plain strings built from member ids, so a
 * change to one key format must be made at every place that builds or searches such a key.
 */
public class AstroServer {

    /** Public rooms in the order of AstroloverApp.spiritList; room i has id -(i+1). */
    static final String[] TOPICS = {"Astrologie", "Astralreisen", "Aura Soma", "Bachblüten", "Bioenergetik", "Buddhismus",
            "Chakren", "Channeling", "Christentum", "Feng Shui", "Hand lesen", "Heilsteine", "Hinduismus", "Homöopathie",
            "Hypnose", "Islam", "Judentum", "Kampfsport", "Meditation", "Pendeln", "Reiki", "Reinkarnation", "Satsang",
            "Schamanismus", "Tantra", "Tarot", "Traumdeutung", "Ufos", "Wahrsagerei", "Yoga"};
    /**
     * An extra public room outside TOPICS: roomName and roomDescription accept it, but
     * getPublicChats lists only the TOPICS rooms.
     */
    static final int FEEDBACK_ROOM = -1000;
    /**
     * The index order is shared by the array chart returns, the member keys computeChart writes,
     * LOVE_SET and FRIEND_SET, and aspect, which treats indexes 1 (mond) and 11 (aszendent) at 0
     * as unknown.
     */
    static final String[] PLANETS = {"sonne", "mond", "merkur", "venus", "mars", "jupiter", "saturn", "uranus", "neptun",
            "pluto", "mondknoten", "aszendent"};
    /**
     * Parallel to PLANETS; getAspects uses these for the rows of its table.
     */
    static final String[] PLANET_NAMES = {"Sonne", "Mond", "Merkur", "Venus", "Mars", "Jupiter", "Saturn", "Uranus",
            "Neptun", "Pluto", "Mondknoten", "Aszendent"};
    /** Planets compared for love (Sonne, Mond, Venus, Mars, Aszendent) and friendship (Sonne, Mond, Merkur, Jupiter, Saturn). */
    static final int[] LOVE_SET = {0, 1, 3, 4, 11};
    static final int[] FRIEND_SET = {0, 1, 2, 5, 6};
    /**
     * ASPECT_NAMES, ASPECT_ANGLES, ASPECT_ORBS and ASPECT_HARMONIOUS are parallel arrays indexed
     * by the aspect number that aspect returns.
     */
    static final String[] ASPECT_NAMES = {"Konjunktion", "Sextil", "Quadrat", "Trigon", "Opposition"};
    static final double[] ASPECT_ANGLES = {0, 60, 90, 120, 180};
    /**
     * The ranges these orbs give (0..8, 54..66, 82..98, 112..128, 172..180 degrees) do not
     * overlap, so at most one aspect fits a distance and the search order in aspect does not
     * change its result.
     */
    static final double[] ASPECT_ORBS = {8, 6, 8, 8, 8};
    /**
     * Picks the counter slot in aspectCounts and the row colour and label in getAspects.
     */
    static final boolean[] ASPECT_HARMONIOUS = {true, true, false, true, false};
    /** The profile keys login.php answers besides token, version, linkRepeat, userId, planets and pictures. */
    static final String[] PROFILE_KEYS = ("benutzername email geschlecht stunde jahr monat tag minute geburtsort wohnort "
            + "memberSince lastLogin loveWant loveGender loveAgeFrom loveAgeTo loveKm friendsWant friendsGender friendsAgeFrom "
            + "friendsAgeTo friendsKm sortierung horoskopStimmt coins esoterik esoAusser aboutMe allTextAccess benutzernameChanged "
            + "receiveMessagesFromAll mitTon").split(" ");
    /**
     * login.php sends these keys as JSON numbers through toInt with fallback 0, so a stored "-1"
     * for stunde goes out as -1; every other profile key goes out as the stored string.
     */
    static final Set<String> INT_KEYS = new HashSet<String>(Arrays.asList(("stunde jahr monat tag minute loveAgeFrom loveAgeTo "
            + "loveKm friendsAgeFrom friendsAgeTo friendsKm horoskopStimmt coins").split(" ")));
    /**
     * Copied unchanged by updateSettingsSearch.php; wohnort can also arrive as homeTown, which
     * updateSettings maps to the same key.
     */
    static final String[] SEARCH_KEYS = ("loveWant loveGender loveAgeFrom loveAgeTo loveKm friendsWant friendsGender "
            + "friendsAgeFrom friendsAgeTo friendsKm sortierung wohnort").split(" ");
    /**
     * Seeded into lastLogin and benutzernameChanged until a search or a name change writes a real
     * time.
     */
    static final String NEVER = "0000-00-00 00:00:00";
    /** Link tiles appended to the plain search answer: the page and the colour of its picture, served as /links/<i>.png. */
    static final String[][] LINKS = {{"http://www.horoskop-autor.example/", "3F51B5"}, {"http://www.facebook.com/examplepage/", "E91E63"}};

    /**
     * A registered account; f holds every profile value as a string, including firebaseId and the
     * planet positions, while the login token is kept apart in token and created at the first
     * login.
     */
    static class Member {
        int id;
        boolean deleted;
        String token;
        /**
         * Insertion order is kept, so member() returns the keys in the order newMember seeded
         * them.
         */
        final Map<String, String> f = new LinkedHashMap<String, String>();
        /**
         * Photo slot n (1..6) lives at index n-1 as the full picture URL; "" marks an empty slot,
         * which pics and photo skip.
         */
        final String[] pics = {"", "", "", "", "", ""};
    }

    static class Msg {
        int id, von, an;        // an > 0: private chat partner, an <= 0: public room
        String text, zeit, type;
        /**
         * Only changed by getChat and setRead; getChats and getUnreadCount count the messages
         * where it is still false.
         */
        boolean read;
    }

    private final HttpServer http;
    /**
     * The lowest app version that login.php answers "ok"; the system property is read again by
     * reset.
     */
    private int version = Integer.getInteger("astroserver.version", 28);
    /**
     * Keyed by id in creation order, so searches and favourites list members by ascending id;
     * deleted members keep their row with deleted set, so old messages and ids still resolve.
     */
    private final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
    /**
     * Appended in id order and only shrunk by deleteChat; getChats, getPublicChats and the
     * newest-first lists in getChat and getPublicChat rely on this order.
     */
    private final List<Msg> msgs = new ArrayList<Msg>();
    private final Set<String> likes = new LinkedHashSet<String>();       // "from>to:love" / "from>to:friend"
    private final Set<String> blocks = new HashSet<String>();            // "blocker>blocked"
    private final Map<Integer, Set<Integer>> listeners = new HashMap<Integer, Set<Integer>>(); // room -> users
    private final Set<String> notifyOnReply = new HashSet<String>();     // "user>room"
    /**
     * Each entry is one push that would have been delivered, built by push(); nothing is sent.
     */
    private final List<Map<String, String>> pushes = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    /**
     * Uploaded JPEG bytes keyed by the file name "<userId>_<slot>.jpg", which is also the last
     * part of the URL stored in Member.pics.
     */
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    /**
     * Both counters start at 1, so id 0 never names a member or message, and the toInt fallback 0
     * used in lookups finds nothing.
     */
    private int nextId = 1, nextMsg = 1;
    /**
     * Called only through now(), which only runs inside the synchronized request and accessor
     * paths, so the formatter is never used by two threads at once; it formats in the JVM's
     * default time zone.
     */
    private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);

    private AstroServer(int port) throws IOException {
        // Binds to the loopback address only, so the server cannot be reached from other hosts.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // One context for "/" sends every path to handle, which does all routing itself.
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static AstroServer start(int port) throws IOException {
        return new AstroServer(port);
    }

    public static void main(String[] args) throws IOException {
        // Without arguments the server listens on 8080; a non-numeric port argument throws
        // NumberFormatException out of main.
        AstroServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) server.setVersion(Integer.parseInt(args[1]));
        System.out.println("AstroServer listening on port " + server.port() + ": " + server.baseUrl());
    }

    public int port() {
        // Read from the bound socket, so after start(0) this is the port the system picked, not 0.
        return http.getAddress().getPort();
    }

    /** The value for AstroloverApp.baseUrl (system property de.velnonia.astrolover.baseUrl). */
    public String baseUrl() {
        return root() + "/android9";
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets everything, as a newly started server: for tests that each begin from nothing. */
    public synchronized void reset() {
        // Reading the property again drops any setVersion from an earlier test.
        version = Integer.getInteger("astroserver.version", 28);
        members.clear();
        msgs.clear();
        likes.clear();
        blocks.clear();
        listeners.clear();
        notifyOnReply.clear();
        pushes.clear();
        reports.clear();
        photos.clear();
        // Ids restart at 1, so each test can predict the ids of the members it registers.
        nextId = 1;
        nextMsg = 1;
    }

    /** App versions below this one are answered "version":"old" by login.php. */
    public synchronized void setVersion(int version) {
        this.version = version;
    }

    /** A copy of a member's stored fields (login keys, planets, pic1..pic6, userId, deleted), or null. */
    public synchronized Map<String, String> member(int userId) {
        Member m = members.get(userId);
        if (m == null) return null;
        // The copy starts from f, so userId, deleted and pic1..pic6 are added only to the returned
        // map and changes to it never reach the member.
        Map<String, String> copy = new LinkedHashMap<String, String>(m.f);
        copy.put("userId", String.valueOf(m.id));
        copy.put("deleted", m.deleted ? "1" : "0");
        for (int i = 0; i < 6; i++) copy.put("pic" + (i + 1), m.pics[i]);
        return copy;
    }

    /** Like member(int) for the member registered under this Firebase uid, or null. */
    public synchronized Map<String, String> memberOf(String firebaseId) {
        // byFirebase skips deleted members, and deleteMember blanks the firebaseId, so a deleted
        // member gives null here although member(id) still returns it.
        Member m = byFirebase(firebaseId);
        return m == null ? null : member(m.id);
    }

    /** All stored chat messages, oldest first: id, von, an (partner id, or room id <= 0), nachricht, zeit, gelesen, type. */
    public synchronized List<Map<String, String>> messages() {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Msg m : msgs) {
            // Values go out as strings, gelesen as "1" or "0", matching the fields listed above.
            out.add(map("id", "" + m.id, "von", "" + m.von, "an", "" + m.an, "nachricht", m.text, "zeit", m.zeit,
                    "gelesen", m.read ? "1" : "0", "type", m.type));
        }
        return out;
    }

    /** The push messages the server would have sent: to (user id), token, and the data keys id, title, text, message, image. */
    public synchronized List<Map<String, String>> pushes() {
        // A new list, so the caller may change it freely; the maps in it are the stored ones.
        return new ArrayList<Map<String, String>>(pushes);
    }

    /** Likes as "fromId>toId:love" or "fromId>toId:friend". */
    public synchronized List<String> likes() {
        return new ArrayList<String>(likes);
    }

    /** The reports received by report.php, with their fields. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<Map<String, String>>(reports);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // The whole body is read before routing because uploadPic needs the raw bytes and every
        // other script parses them as a form.
        byte[] body = readAll(ex.getRequestBody());
        int status = 200;
        String contentType = "text/plain; charset=utf-8";
        byte[] out;
        try {
            String answer = null;
            // Photos are served by file name; a name that was never uploaded or was deleted gives
            // null and so a 404.
            if (path.startsWith("/userFotos/")) {
                out = photos.get(path.substring("/userFotos/".length()));
                contentType = "image/jpeg";
            } else if (path.startsWith("/links/")) {
                // Every non-digit is stripped, so "/links/1.png" reads index 1; no digits or an
                // index beyond LINKS throws a RuntimeException, which the catch below turns into a
                // 500.
                out = linkPicture(LINKS[Integer.parseInt(path.replaceAll("\\D", ""))][1]);
                contentType = "image/png";
            } else {
                // Paths outside /android9/, /userFotos/ and /links/ leave answer null and end in a
                // 404.
                if (path.startsWith("/android9/")) {
                    String ctype = ex.getRequestHeaders().getFirst("Content-Type");
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    answer = answer(path.substring("/android9/".length()), body, ctype == null ? "" : ctype, auth);
                    // Only getAspects answers HTML; every other script keeps the plain-text type.
                    if (path.endsWith("getAspects.php")) contentType = "text/html; charset=utf-8";
                }
                out = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
            }
            // Any null answer, from an unknown script or a missing photo, becomes a 404 with a
            // short text.
            if (out == null) {
                status = 404;
                out = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            // A RuntimeException from any script becomes a 500 carrying the exception text;
            // changes the script made before it threw stay in place.
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        // HttpExchange reads a length of 0 as a chunked body of unknown length, so an empty answer
        // such as getAspects without a caller must be sent with -1, which means no body.
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private String answer(String script, byte[] body, String ctype, String auth) {
        // Checked before parseForm because this body is multipart, not URL-encoded form text.
        if (script.equals("uploadPic.php")) return uploadPic(body, ctype);
        // Every other script reads the body as an URL-encoded form; for a key sent twice the last
        // value wins.
        Map<String, String> p = parseForm(new String(body, StandardCharsets.UTF_8));
        switch (script) {
            case "login.php": return login(p);
            case "updateFirebaseToken.php": return updateFirebaseToken(p);
            case "updateSettingsBasic.php": return updateSettingsBasic(p);
            // The third argument of caller names the form field that may carry the caller's own id
            // when no firebaseId is sent; null means only firebaseId or the Authorization token
            // count.
            case "updateSettingsSearch.php": return updateSettings(caller(p, auth, "userId"), p, SEARCH_KEYS);
            case "updateSettingsSpirituell.php":
                return updateSettings(caller(p, auth, "userId"), p, new String[]{"esoterik", "esoAusser", "aboutMe"});
            case "deleteMember.php": return deleteMember(p);
            case "getResults.php": return getResults(caller(p, auth, null), p);
            case "getFavorites.php": return getFavorites(caller(p, auth, null), p);
            case "favorit.php": return favorit(caller(p, auth, "userId"), p);
            case "getAspects.php": return getAspects(caller(p, auth, null), p);
            case "saveHoroskopPercent.php": return saveHoroskopPercent(caller(p, auth, "userId"), p);
            case "report.php": return report(p);
            case "getPartyCount.php": return getPartyCount(caller(p, auth, null), p);
            case "deletePic.php": return deletePic(p);
            case "sendMessage.php": return sendMessage(p, auth);
            case "getChats.php": return getChats(caller(p, auth, "userId"));
            case "getChat.php": return getChat(caller(p, auth, null), p);
            case "setRead.php": return setRead(p);
            case "deleteChat.php": return deleteChat(caller(p, auth, "userId"), p);
            case "getUnreadCount.php": return getUnreadCount(caller(p, auth, "userId"));
            case "getPublicChats.php": return getPublicChats();
            case "getPublicChat.php": return getPublicChat(p);
            case "removePublicChatListener.php": return removePublicChatListener(p);
            // An unknown script name gives null, which handle answers with 404.
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private String login(Map<String, String> p) {
        Member m = byFirebase(p.get("firebaseId"));
        // "0" when the firebaseId is missing, unknown or belongs to a deleted member.
        if (m == null) return "0";
        copy(p, m, "fbId", "fbId");
        copy(p, m, "ssid", "ssid");
        copy(p, m, "firebaseToken", "firebaseToken");
        // The token is made once and kept for later logins, so repeated logins answer the same
        // astroToken until reset.
        if (m.token == null) m.token = UUID.randomUUID().toString();
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("astroToken", m.token);
        // A missing or non-numeric app version counts as 0; with the default server version 28,
        // app version 27 gets "old" and 28 or higher gets "ok".
        o.put("version", toInt(p.get("version"), 0) < version ? "old" : "ok");
        o.put("linkRepeat", "10");
        o.put("userId", String.valueOf(m.id));
        putPlanets(o, m);
        // newMember seeds every PROFILE_KEYS entry, so none of these reads is null for a
        // registered member.
        for (String k : PROFILE_KEYS) o.put(k, INT_KEYS.contains(k) ? (Object) toInt(m.f.get(k), 0) : m.f.get(k));
        for (int i = 0; i < 6; i++) o.put("pic" + (i + 1), m.pics[i]);
        return json(o);
    }

    private String updateFirebaseToken(Map<String, String> p) {
        // Unlike login, this changes nothing but firebaseToken.
        Member m = byFirebase(p.get("firebaseId"));
        if (m == null) return "0";
        copy(p, m, "firebaseToken", "firebaseToken");
        return "1";
    }

    /** Registration (answers the new user id) and the basic settings of the side menu (answers "1"). */
    private String updateSettingsBasic(Map<String, String> p) {
        String firebaseId = p.get("firebaseId");
        // The German texts are the whole answer body; the success answers are the new id or "1".
        if (firebaseId == null || firebaseId.isEmpty()) return "Keine Anmeldung gefunden.";
        boolean registration = "registration".equals(p.get("from"));
        Member m = byFirebase(firebaseId);
        // Only a request with from=registration may create a member; any other request for an
        // unknown firebaseId stops here.
        if (m == null && !registration) return "Dein Profil wurde nicht gefunden.";
        // The name is trimmed before the check; a request without benutzername keeps the stored
        // name.
        String name = p.get("benutzername") == null ? null : p.get("benutzername").trim();
        if (name != null) {
            // byName ignores case and deleted members, so "anna" collides with an existing "Anna",
            // while the caller re-sending their own name passes because other is then m.
            Member other = byName(name);
            if (other != null && other != m) return "Der Benutzername " + name + " ist bereits vergeben.";
        }
        if (m == null) {
            // The four-character minimum is checked only on registration; a later rename of an
            // existing member has no length check.
            if (name == null || name.length() < 4) return "Bitte gib einen Benutzernamen mit mindestens 4 Zeichen an.";
            m = newMember(firebaseId);
        }
        // Only keys present in the form are copied, unchecked; a present empty value overwrites
        // the stored one.
        for (String k : new String[]{"fbId", "email", "geschlecht", "tag", "monat", "jahr", "stunde", "minute",
                "receiveMessagesFromAll", "mitTon", "firebaseToken", "tel1", "tel2", "tel3"}) {
            copy(p, m, k, k);
        }
        // The app's ort and homeTown are stored under geburtsort and wohnort, the names login.php
        // answers.
        copy(p, m, "ort", "geburtsort");
        copy(p, m, "homeTown", "wohnort");
        if (registration) copy(p, m, "empfohlen", "empfohlen");
        if (name != null && !name.equals(m.f.get("benutzername"))) {
            // benutzername is never null because newMember seeds "", so replacing the "" of a new
            // member sets no change time; only a rename of a non-empty name does.
            if (!m.f.get("benutzername").isEmpty()) m.f.put("benutzernameChanged", now());
            m.f.put("benutzername", name);
        }
        // The chart is recomputed on every save, so the stored planets always follow the latest
        // date, time and geburtsort.
        computeChart(m);
        return registration ? String.valueOf(m.id) : "1";
    }

    /** updateSettingsSearch.php and updateSettingsSpirituell.php: the given keys, named as login.php answers them. */
    private String updateSettings(Member m, Map<String, String> p, String[] keys) {
        if (m == null) return "0";
        for (String k : keys) copy(p, m, k, k);
        // SEARCH_KEYS already holds wohnort, so the search form can send the home town under
        // either name.
        if (p.containsKey("homeTown")) copy(p, m, "homeTown", "wohnort");
        return "1";
    }

    private String deleteMember(Map<String, String> p) {
        Member m = byFirebase(p.get("firebaseId"));
        if (m == null) return "0";
        // The row stays so messages and id lookups still resolve; blanking firebaseId lets the
        // same uid register again, which creates a new member with a new id.
        m.deleted = true;
        m.f.put("firebaseId", "");
        // Removes likes on both sides: for id 5 the prefix "5>" and the infix ">5:" do not match
        // "51>7:love" or "7>51:love".
        for (Iterator<String> it = likes.iterator(); it.hasNext(); ) {
            String l = it.next();
            if (l.startsWith(m.id + ">") || l.contains(">" + m.id + ":")) it.remove();
        }
        // The member leaves every room it listens to; its messages, blocks and reply subscriptions
        // are kept.
        for (Set<Integer> room : listeners.values()) room.remove(m.id);
        return "1";
    }

    private Member newMember(String firebaseId) {
        Member m = new Member();
        m.id = nextId++;
        // stunde -1 marks an unknown birth hour, for which chart leaves Mond and Aszendent at 0;
        // seeding every key lets other code call methods on m.f.get results without null checks.
        String[] defaults = {"firebaseId", firebaseId, "fbId", "", "benutzername", "", "email", "", "geschlecht", "",
                "tag", "1", "monat", "1", "jahr", "1990", "stunde", "-1", "minute", "0", "geburtsort", "", "wohnort", "",
                "memberSince", now(), "lastLogin", NEVER, "loveWant", "0", "loveGender", "", "loveAgeFrom", "18",
                "loveAgeTo", "99", "loveKm", "100", "friendsWant", "0", "friendsGender", "", "friendsAgeFrom", "18",
                "friendsAgeTo", "99", "friendsKm", "100", "sortierung", "harmonie", "horoskopStimmt", "-1", "coins", "0",
                "esoterik", "nnnnnnnnnnnnnnnnnnnnnnnnnnnnnn", "esoAusser", "", "aboutMe", "", "allTextAccess", "0",
                "benutzernameChanged", NEVER, "receiveMessagesFromAll", "1", "mitTon", "1", "firebaseToken", "", "ssid", ""};
        // The array alternates key and value.
        for (int i = 0; i < defaults.length; i += 2) m.f.put(defaults[i], defaults[i + 1]);
        members.put(m.id, m);
        return m;
    }

    // ---------------------------------------------------------------- search, likes, aspects

    private String getResults(Member c, Map<String, String> p) {
        List<Object> out = new ArrayList<Object>();
        // Without a known caller the answer is an empty list, not an error.
        if (c == null) return json(out);
        // Stored for the next login answer; the order of this list does not depend on it.
        copy(p, c, "sortierung", "sortierung");
        // A single profile by id, with pictures under "38" and no search filter; an unknown or
        // deleted id gives [].
        if (p.containsKey("userId")) {               // one member's profile
            Member m = members.get(toInt(p.get("userId"), 0));
            if (m != null && !m.deleted) out.add(memberJson(c, m, "38", false));
            return json(out);
        }
        String name = p.get("benutzername"), ssid = p.get("ssid");
        for (Member m : members.values()) {
            // The caller, deleted members and members with an empty name never appear in any list.
            if (m == c || m.deleted || m.f.get("benutzername").isEmpty()) continue;
            if (name != null) {
                // Case-insensitive substring match, so "ann" finds "Johanna"; search settings are
                // ignored here and pictures go under "37".
                if (m.f.get("benutzername").toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT))) {
                    out.add(memberJson(c, m, "37", false));
                }
            } else if (ssid != null) {
                // the party list keeps to c's searches, ages included, but not to the radius (the app's party hint)
                if (!ssid.isEmpty() && ssid.equals(m.f.get("ssid"))) {
                    // isLove and isFriend from memberJson, which also count likes, are replaced by
                    // fitsAges, so only the caller's search settings decide; a row fitting neither
                    // is dropped.
                    Map<String, Object> o = memberJson(c, m, "38", false);
                    o.put("isLove", fitsAges(c, m, "love") ? 1 : 0);
                    o.put("isFriend", fitsAges(c, m, "friends") ? 1 : 0);
                    if (o.get("isLove").equals(1) || o.get("isFriend").equals(1)) out.add(o);
                }
            } else {
                // With ranges true, memberJson applies age and distance and ignores likes, so a
                // row stays only when it fits one of the caller's searches.
                Map<String, Object> o = memberJson(c, m, "38", true);
                if (o.get("isLove").equals(1) || o.get("isFriend").equals(1)) out.add(o);
            }
        }
        if (name == null && ssid == null) {
            // Only the plain search updates lastLogin and adds the link tiles, which follow the
            // member rows and carry only link and pic.
            c.f.put("lastLogin", now());   // the last search drives the "neu" badge
            for (int i = 0; i < LINKS.length; i++) {
                Map<String, Object> o = new LinkedHashMap<String, Object>();
                o.put("link", LINKS[i][0]);
                // The picture URL points back at this server's own /links/ path with the actual
                // port.
                o.put("pic", root() + "/links/" + i + ".png");
                out.add(o);
            }
        }
        if (name == null && ssid != null) {           // the app shows the party list as it gets it: highest Astromatch first
            // Collections.sort is stable, so members with equal scores keep their id order; link
            // tiles are never in a party list, so every row here has a starmatch.
            Collections.sort(out, new Comparator<Object>() {
                public int compare(Object a, Object b) {
                    // b is compared before a, so the highest score comes first.
                    return Double.compare(shownScore(b), shownScore(a));
                }
            });
        }
        return json(out);
    }

    /** The Astromatch a party row shows: the love score on a love row, the friend score otherwise. */
    @SuppressWarnings("unchecked")
    private static double shownScore(Object row) {
        Map<String, Object> o = (Map<String, Object>) row;
        // starmatch has the form "§lh|lt*fh|ft"; dropping the first character and splitting on |
        // and * gives love harmonious, love tense, friend harmonious, friend tense.
        String[] n = ((String) o.get("starmatch")).substring(1).split("[|*]");
        int i = o.get("isLove").equals(1) ? 0 : 2;
        double h = Double.parseDouble(n[i]), s = Double.parseDouble(n[i + 1]);
        // For "§3|1*2|2" a love row shows round(100 * 3 / 4) = 75 and a friend row 50; a pair
        // without aspects shows 0.
        return h + s == 0 ? 0 : Math.round(100 * h / (h + s));
    }

    private String getFavorites(Member c, Map<String, String> p) {
        List<Object> out = new ArrayList<Object>();
        if (c == null) return json(out);
        copy(p, c, "sortierung", "sortierung");
        for (Member m : members.values()) {
            // Every non-deleted member the caller liked in either kind is listed, in id order.
            if (m.deleted || !(liked(c, m, "love") || liked(c, m, "friend"))) continue;
            Map<String, Object> o = memberJson(c, m, "38", false);
            // These overwrite memberJson's values, so here isLove and isFriend mean only the
            // caller's own likes; a match needs likes in both directions of the same kind.
            o.put("isLove", liked(c, m, "love") ? 1 : 0);
            o.put("isFriend", liked(c, m, "friend") ? 1 : 0);
            o.put("isLoveMatch", liked(c, m, "love") && liked(m, c, "love") ? 1 : 0);
            o.put("isFriendMatch", liked(c, m, "friend") && liked(m, c, "friend") ? 1 : 0);
            out.add(o);
        }
        return json(out);
    }

    /** "1" like added, "2" like added and the other liked back (match), "-1" like removed. Without action it toggles. */
    private String favorit(Member c, Map<String, String> p) {
        Member m = members.get(toInt(p.get("favorit"), 0));
        // "0" for an unknown or deleted target or a like of oneself.
        if (c == null || m == null || m.deleted || m == c) return "0";
        // Any isLove value other than "1" makes it a friend like.
        String kind = "1".equals(p.get("isLove")) ? "love" : "friend";
        String key = c.id + ">" + m.id + ":" + kind;
        String action = p.get("action");
        if (action == null) action = likes.contains(key) ? "delete" : "add";
        if (action.equals("delete")) {
            // When the named kind is absent the other kind is removed instead: with "3>5:love"
            // stored, a delete sent with isLove 0 still removes the love like; the answer is "-1"
            // even if nothing was removed.
            if (!likes.remove(key)) likes.remove(c.id + ">" + m.id + ":" + (kind.equals("love") ? "friend" : "love"));
            return "-1";
        }
        // The set ignores a repeated add; "2" means the target already liked the caller in the
        // same kind.
        likes.add(key);
        return liked(m, c, kind) ? "2" : "1";
    }

    private Map<String, Object> memberJson(Member c, Member m, String picsKey, boolean ranges) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("memberSince", m.f.get("memberSince"));
        o.put(picsKey, pics(m));
        o.put("userId", m.id);
        // The caller's chart is always the first argument, so i runs over the caller's planets and
        // j over m's.
        int[] love = aspectCounts(planets(c), planets(m), LOVE_SET), friend = aspectCounts(planets(c), planets(m), FRIEND_SET);
        // The format that shownScore parses back: "§" then love harmonious|tense, "*", friend
        // harmonious|tense.
        o.put("starmatch", "§" + love[0] + "|" + love[1] + "*" + friend[0] + "|" + friend[1]);
        o.put("benutzername", m.f.get("benutzername"));
        o.put("geschlecht", m.f.get("geschlecht"));
        o.put("status", "standard");
        o.put("e3f2", "");
        o.put("e3f3", "");
        o.put("e3f15", m.f.get("wohnort"));
        o.put("amazonLinkNr", "");
        // Sent as a number; an empty or non-numeric fbId becomes 0.
        o.put("fbId", toLong(m.f.get("fbId")));
        o.put("fbLink", "");
        putPlanets(o, m);
        o.put("tag", toInt(m.f.get("tag"), 1));
        o.put("monat", toInt(m.f.get("monat"), 1));
        o.put("jahr", toInt(m.f.get("jahr"), 1990));
        o.put("esoterik", m.f.get("esoterik"));
        o.put("esoAusser", m.f.get("esoAusser"));
        // Without ranges a like in either direction also sets the flag; for example m liked the
        // caller as love, the caller wants no love, and isLove is still 1; with ranges only the
        // caller's search counts.
        o.put("isLove", fits(c, m, "love", ranges) || (!ranges && (liked(c, m, "love") || liked(m, c, "love"))) ? 1 : 0);
        o.put("isFriend", fits(c, m, "friends", ranges) || (!ranges && (liked(c, m, "friend") || liked(m, c, "friend"))) ? 1 : 0);
        o.put("horoskopStimmt", toInt(m.f.get("horoskopStimmt"), -1));
        o.put("isWritable", writable(c, m) ? 1 : 0);
        o.put("ueberMich", m.f.get("aboutMe"));
        o.put("isFavoritLove", liked(c, m, "love") ? 1 : 0);
        o.put("isFavoritFriend", liked(c, m, "friend") ? 1 : 0);
        // 1 when the caller liked m in either kind.
        o.put("isLike", liked(c, m, "love") || liked(c, m, "friend") ? 1 : 0);
        return o;
    }

    /** Whether m is what c searches as kind "love" or "friends": wanted, gender, and with ranges age and km between home towns. */
    private boolean fits(Member c, Member m, String kind, boolean ranges) {
        // kind is "love" or "friends" to build keys such as loveWant and friendsAgeFrom, unlike
        // the "friend" used in like keys.
        if (!"1".equals(c.f.get(kind + "Want"))) return false;
        String gender = c.f.get(kind + "Gender");
        // Only "m" and "w" restrict; any other value, "" included, accepts every gender.
        if ((gender.equals("m") || gender.equals("w")) && !gender.equals(m.f.get("geschlecht"))) return false;
        if (!ranges) return true;
        int age = age(m);
        // An unparsable birth date gives age -1, which fails any AgeFrom of 0 or more; unparsable
        // limits default to 0 and 200.
        if (age < toInt(c.f.get(kind + "AgeFrom"), 0) || age > toInt(c.f.get(kind + "AgeTo"), 200)) return false;
        int km = toInt(c.f.get(kind + "Km"), 0);
        double distance = km(c.f.get("wohnort"), m.f.get("wohnort"));
        // A limit of 0 or less means no radius, and a missing coordinate on either side passes;
        // with loveKm 100, homes 150 km apart fail.
        return km <= 0 || Double.isNaN(distance) || distance <= km;
    }

    /** Whether m is what c searches as kind, ages included, the distance left out. */
    private boolean fitsAges(Member c, Member m, String kind) {
        int age = age(m);
        return fits(c, m, kind, false) && age >= toInt(c.f.get(kind + "AgeFrom"), 0) && age <= toInt(c.f.get(kind + "AgeTo"), 200);
    }

    private boolean liked(Member a, Member b, String kind) {
        return likes.contains(a.id + ">" + b.id + ":" + kind);
    }

    /** c may write to m unless m blocked c: m takes messages from all, they matched, or m wrote to c. */
    private boolean writable(Member c, Member m) {
        // A block is checked first, so it overrides receiveMessagesFromAll and matches.
        if (blocks.contains(m.id + ">" + c.id)) return false;
        if ("1".equals(m.f.get("receiveMessagesFromAll"))) return true;
        if ((liked(c, m, "love") && liked(m, c, "love")) || (liked(c, m, "friend") && liked(m, c, "friend"))) return true;
        // One earlier message from m to c is enough, even if c never answered.
        for (Msg x : msgs) if (x.von == m.id && x.an == c.id) return true;
        return false;
    }

    private String getAspects(Member c, Map<String, String> p) {
        // An empty answer, sent by handle as a 200 without body.
        if (c == null) return "";
        double[] other = new double[12];
        // Missing planet fields read 0, which aspect treats as unknown only for mond and
        // aszendent.
        for (int i = 0; i < 12; i++) other[i] = toDouble(p.get(PLANETS[i]));
        int[] set = "1".equals(p.get("isFriend")) ? FRIEND_SET : LOVE_SET;
        double[] mine = planets(c);
        // The header cell §username is written as it stands; nothing here replaces it.
        StringBuilder sb = new StringBuilder("<table><tr><th>Du</th><th>Aspekt</th><th>§username</th></tr>");
        int harmonious = 0, tense = 0;
        // Every pair of the set is tested, i == j included, so a set of five planets gives up to
        // 25 rows.
        for (int i : set) {
            for (int j : set) {
                int a = aspect(mine, other, i, j);
                if (a < 0) continue;
                if (ASPECT_HARMONIOUS[a]) harmonious++; else tense++;
                sb.append("<tr style=\"color:").append(ASPECT_HARMONIOUS[a] ? "#2e7d32" : "#c62828").append("\"><td>")
                        .append(PLANET_NAMES[i]).append("</td><td>").append(ASPECT_NAMES[a])
                        .append(ASPECT_HARMONIOUS[a] ? " (harmonisch)" : " (spannungsreich)").append("</td><td>")
                        .append(PLANET_NAMES[j]).append("</td></tr>");
            }
        }
        // These totals equal aspectCounts for the same charts and set, since both run the same
        // pair loop over aspect.
        return sb.append("</table><p>Harmonische Aspekte: ").append(harmonious).append(", spannungsreiche Aspekte: ")
                .append(tense).append("</p>").toString();
    }

    /** {harmonious, tense} aspects between the planets of set in chart a and in chart b. */
    static int[] aspectCounts(double[] a, double[] b, int[] set) {
        int[] n = new int[2];
        for (int i : set) {
            for (int j : set) {
                int k = aspect(a, b, i, j);
                // Slot 0 counts harmonious, slot 1 tense aspects; the five-planet sets give at
                // most 25 in all.
                if (k >= 0) n[ASPECT_HARMONIOUS[k] ? 0 : 1]++;
            }
        }
        return n;
    }

    /** The aspect index between planet i of a and planet j of b, or -1; Mond and Aszendent at 0 are unknown. */
    static int aspect(double[] a, double[] b, int i, int j) {
        // chart leaves Mond and Aszendent at 0 when the birth hour is unknown, so 0 there means no
        // value; any other planet at exactly 0 still counts.
        if ((a[i] == 0 && (i == 1 || i == 11)) || (b[j] == 0 && (j == 1 || j == 11))) return -1;
        // norm maps the difference into 0..360 and the fold gives the shorter arc, 0..180: 10 and
        // 305 give -295, norm 65, which is within 6 of 60 and so a Sextil (1).
        double d = Math.abs(norm(a[i] - b[j]));
        if (d > 180) d = 360 - d;
        // The first aspect whose orb holds the distance wins, for example 85 degrees gives Quadrat
        // (2); 20 degrees fits none and gives -1.
        for (int k = 0; k < ASPECT_ANGLES.length; k++) if (Math.abs(d - ASPECT_ANGLES[k]) <= ASPECT_ORBS[k]) return k;
        return -1;
    }

    private String saveHoroskopPercent(Member c, Map<String, String> p) {
        if (c == null || !p.containsKey("percent")) return "0";
        // A non-numeric percent is stored as -1, the same value as not answered.
        c.f.put("horoskopStimmt", String.valueOf(toInt(p.get("percent"), -1)));
        return "1";
    }

    private String report(Map<String, String> p) {
        // Every form field is kept as sent, plus the receive time; any input answers "1".
        Map<String, String> r = new LinkedHashMap<String, String>(p);
        r.put("zeit", now());
        reports.add(r);
        return "1";
    }

    private String getPartyCount(Member c, Map<String, String> p) {
        if (c == null) return "";
        String ssid = p.get("ssid") == null ? "" : p.get("ssid");
        // The caller's ssid is stored even when empty, which takes the caller out of every party
        // count.
        c.f.put("ssid", ssid);
        if (ssid.isEmpty()) return "";
        int n = 0;
        // The count includes the caller, so two members sharing ssid "x" both get "2".
        for (Member m : members.values()) if (!m.deleted && ssid.equals(m.f.get("ssid"))) n++;
        return String.valueOf(n);
    }

    // ---------------------------------------------------------------- photos

    private static final Pattern PIC_NAME = Pattern.compile("(\\d+)_([1-6])\\.jpg");

    /** Multipart upload from FotoFragment: part "file" (the JPEG) and text part "name" ("<userId>_<slot>.jpg"). */
    private String uploadPic(byte[] body, String ctype) {
        // Part contents are ISO-8859-1 strings, so each byte maps to one char and back unchanged
        // when stored below.
        Map<String, String[]> parts = multipart(body, ctype);
        String[] file = parts.get("file");
        if (file == null) return "0";
        // The name part is turned back into UTF-8 text and trimmed; without it the file's own
        // filename is used, and a missing one leaves name null and the answer "0".
        String name = parts.containsKey("name") ? utf8(parts.get("name")[1]).trim() : file[0];
        Matcher mt = name == null ? null : PIC_NAME.matcher(name);
        // The name must match PIC_NAME as a whole: "12_3.jpg" is member 12, slot 3.
        Member m = mt != null && mt.matches() ? members.get(Integer.parseInt(mt.group(1))) : null;
        if (m == null || m.deleted) return "0";
        // A second upload under the same name replaces the stored bytes.
        photos.put(name, file[1].getBytes(StandardCharsets.ISO_8859_1));
        // Slot 1..6 becomes index 0..5; the URL uses this server's own address.
        m.pics[Integer.parseInt(mt.group(2)) - 1] = root() + "/userFotos/" + name;
        return "1";
    }

    private String deletePic(Map<String, String> p) {
        String name = p.get("pic");
        Matcher mt = name == null ? null : PIC_NAME.matcher(name);
        // Names not of the form "<userId>_<slot>.jpg" answer "0" and remove nothing.
        if (mt == null || !mt.matches()) return "0";
        photos.remove(name);
        Member m = members.get(Integer.parseInt(mt.group(1)));
        // The slot is cleared whenever the member row exists, deleted or not.
        if (m != null) m.pics[Integer.parseInt(mt.group(2)) - 1] = "";
        return "1";
    }

    // ---------------------------------------------------------------- chats

    /** The five forms of API.md section 4, told apart by their fields. */
    private String sendMessage(Map<String, String> p, String auth) {
        String text = p.get("nachricht") == null ? "" : p.get("nachricht");
        // The checks run in a fixed order, so any request with benutzernameEmpfaenger is form B
        // whatever other fields it carries.
        if (p.containsKey("benutzernameEmpfaenger")) {              // B: new member -> recommender
            Member s = caller(p, auth, null), r = byName(p.get("benutzernameEmpfaenger"));
            if (s == null || r == null || text.isEmpty()) return "0";
            // Each such message raises the recipient's allTextAccess by one, for example "0" to
            // "1".
            r.f.put("allTextAccess", String.valueOf(toInt(r.f.get("allTextAccess"), 0) + 1));
            privateMessage(s, r, text, "");
            return "1";
        }
        if (!p.containsKey("firebaseId") && p.containsKey("benutzername")) { // A: recommender -> new member
            // Form A carries no firebaseId: the sender is found by name and the recipient by
            // userId.
            Member s = byName(p.get("benutzername")), r = members.get(toInt(p.get("userId"), 0));
            if (s == null || r == null || r.deleted || text.isEmpty()) return "0";
            privateMessage(s, r, text, "");
            return "1";
        }
        Member s = caller(p, auth, null);
        int to = toInt(p.get("userId"), 0);
        if (s == null || text.isEmpty()) return "0";
        // A missing userId reads 0, so the message goes to room 0, which roomName rejects, giving
        // "0".
        if (to <= 0) return publicMessage(s, to, text, "1".equals(p.get("notification")));   // E
        Member r = members.get(to);
        if (r == null || r.deleted || r == s) return "0";
        String type = p.get("type") == null ? "" : p.get("type");
        if (text.equals("new_match") && !p.containsKey("astromatch")) {   // C: match notice, pushed only
            // The match notice is not stored as a message; only its push is kept, titled
            // "new_match_" plus the type.
            push(r, s.id, "new_match_" + type, "Du hast einen neuen Match mit " + s.f.get("benutzername") + "!", "", photo(s));
            return "1";
        }
        // "blocker>blocked": "block" when the recipient blocked the sender, answered before the
        // writability check.
        if (blocks.contains(r.id + ">" + s.id)) return "block";          // D: private message
        if (!writable(s, r)) return "0";
        privateMessage(s, r, text, type);
        return "1";
    }

    private void privateMessage(Member s, Member r, String text, String type) {
        Msg m = addMsg(s.id, r.id, text, type);
        // The push carries the stored message id, tying it to the message in msgs.
        push(r, s.id, String.valueOf(m.id), s.f.get("benutzername") + ": " + text, text, photo(s));
    }

    private String publicMessage(Member s, int room, String text, boolean notify) {
        // An unknown room answers "0" before anything is stored.
        if (roomName(room) == null) return "0";
        addMsg(s.id, room, text, "");
        for (Iterator<String> it = notifyOnReply.iterator(); it.hasNext(); ) {
            String n = it.next();
            int u = Integer.parseInt(n.substring(0, n.indexOf('>')));
            // Each subscriber of this room other than the sender gets one push and is removed, so
            // a subscription yields at most one reply push; the sender's own subscription stays.
            if (n.endsWith(">" + room) && u != s.id && members.containsKey(u)) {
                push(members.get(u), room, "PublicChat", "Neue Antwort im Thema " + roomName(room), text, photo(s));
                it.remove();
            }
        }
        // Added after the loop, so the sender is not notified of their own message.
        if (notify) notifyOnReply.add(s.id + ">" + room);
        Set<Integer> present = listeners.get(room);
        if (present != null) {
            for (int u : present) {
                // Listeners get a push with the sender's id and the room id as title and stay
                // listening; ids sent by getPublicChat that name no member are skipped.
                if (u != s.id && members.containsKey(u)) push(members.get(u), s.id, "PublicChat", String.valueOf(room), text, photo(s));
            }
        }
        return "1";
    }

    private Msg addMsg(int von, int an, String text, String type) {
        Msg m = new Msg();
        m.id = nextMsg++;
        m.von = von;
        m.an = an;
        m.text = text;
        m.type = type;
        // zeit has one-second precision, so messages in the same second share a time and only
        // their list order tells them apart.
        m.zeit = now();
        msgs.add(m);
        return m;
    }

    private void push(Member to, int id, String title, String text, String message, String image) {
        // token is "" for a member who never sent a firebaseToken.
        pushes.add(map("to", "" + to.id, "token", to.f.get("firebaseToken"), "id", "" + id, "title", title,
                "text", text, "message", message, "image", image));
    }

    private String getChats(Member c) {
        List<Object> out = new ArrayList<Object>();
        if (c == null) return json(out);
        Map<Integer, Msg> last = new LinkedHashMap<Integer, Msg>();
        for (Msg m : msgs) {
            // Public messages (an <= 0) and messages not involving the caller are skipped.
            if (m.an <= 0 || (m.von != c.id && m.an != c.id)) continue;
            int partner = m.von == c.id ? m.an : m.von;
            last.remove(partner);
            // Removing before putting moves the partner to the end, so partners are ordered by
            // their latest message: messages with 2, then 3, then 2 give the order 3, 2.
            last.put(partner, m);
        }
        for (Map.Entry<Integer, Msg> e : last.entrySet()) {
            // Deleted members keep their row, so the lookup succeeds and the row is marked
            // "exuser".
            Member partner = members.get(e.getKey());
            int unread = 0;
            boolean love = liked(c, partner, "love") || liked(partner, c, "love");
            for (Msg m : msgs) {
                if (m.von == partner.id && m.an == c.id && !m.read) unread++;
                // A love like in either direction, or any message of type "love" between the two,
                // marks the chat as love.
                if (((m.von == partner.id && m.an == c.id) || (m.von == c.id && m.an == partner.id)) && "love".equals(m.type)) love = true;
            }
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("id", String.valueOf(partner.id));
            o.put("foto", photo(partner));
            o.put("benutzername", partner.f.get("benutzername"));
            o.put("ungelesen", String.valueOf(unread));
            // The id of whoever sent the latest message, caller or partner.
            o.put("lastId", String.valueOf(e.getValue().von));
            o.put("lastMessage", e.getValue().text);
            o.put("status", partner.deleted ? "exuser" : "standard");
            o.put("isLove", love ? 1 : 0);
            o.put("last", e.getValue().zeit);
            out.add(o);
        }
        return json(out);
    }

    private String getChat(Member c, Map<String, String> p) {
        int partner = toInt(p.get("userId"), 0);
        if (c == null) return "[]";
        // Only the partner's block hides the chat; the caller's own block of the partner does not.
        if (blocks.contains(partner + ">" + c.id)) return "block";
        List<Msg> conv = new ArrayList<Msg>();
        for (Msg m : msgs) {
            // Inserting at the front builds the list newest first, the order page expects.
            if ((m.von == c.id && m.an == partner) || (m.von == partner && m.an == c.id)) conv.add(0, m);
            // All of the partner's messages to the caller become read, not only those on the
            // returned page.
            if (m.von == partner && m.an == c.id) m.read = true;
        }
        List<Object> out = new ArrayList<Object>();
        for (Msg m : page(conv, p)) {
            out.add(map("zeit", m.zeit, "von", m.von, "nachricht", m.text, "gelesen", m.read ? "1" : "0"));
        }
        return json(out);
    }

    private String setRead(Map<String, String> p) {
        for (Msg m : msgs) {
            // The first message with this id is marked, whoever asks; an unknown id answers "0".
            if (String.valueOf(m.id).equals(p.get("messageId"))) {
                m.read = true;
                return "1";
            }
        }
        return "0";
    }

    /** Deletes the chat for both sides; block "1" also stops the other's messages. */
    private String deleteChat(Member c, Map<String, String> p) {
        int other = toInt(p.get("userId2"), 0);
        if (c == null || other <= 0) return "0";
        for (Iterator<Msg> it = msgs.iterator(); it.hasNext(); ) {
            Msg m = it.next();
            // The conversation disappears in both directions, for the other member too.
            if ((m.von == c.id && m.an == other) || (m.von == other && m.an == c.id)) it.remove();
        }
        // No shown call removes a block again except reset.
        if ("1".equals(p.get("block"))) blocks.add(c.id + ">" + other);
        return "1";
    }

    private String getUnreadCount(Member c) {
        int n = 0;
        if (c != null) {
            // Public messages have an <= 0, so they never count as unread.
            for (Msg m : msgs) if (m.an == c.id && !m.read) n++;
        }
        return String.valueOf(n);
    }

    private String getPublicChats() {
        List<Object> out = new ArrayList<Object>();
        for (int i = 0; i < TOPICS.length; i++) {
            String last = "";
            // msgs is in time order, so the last hit is the newest message; a room without
            // messages sends "".
            for (Msg m : msgs) if (m.an == -(i + 1)) last = m.zeit;
            out.add(map("id", String.valueOf(-(i + 1)), "name", TOPICS[i], "description", roomDescription(-(i + 1)), "last", last));
        }
        return json(out);
    }

    private String getPublicChat(Map<String, String> p) {
        // A missing chatId reads 1, which roomName rejects, giving "[]".
        int room = toInt(p.get("chatId"), 1), user = toInt(p.get("userId"), 0);
        if (roomName(room) == null) return "[]";
        if (user > 0) {
            // Opening a room with a userId subscribes it to pushes for that room until
            // removePublicChatListener.
            if (!listeners.containsKey(room)) listeners.put(room, new LinkedHashSet<Integer>());
            listeners.get(room).add(user);
        }
        List<Msg> room0 = new ArrayList<Msg>();
        for (Msg m : msgs) if (m.an == room) room0.add(0, m);
        List<Object> out = new ArrayList<Object>();
        // The first row is a header with the room's name and description; the messages follow,
        // newest first.
        out.add(map("name", roomName(room), "description", roomDescription(room)));
        for (Msg m : page(room0, p)) {
            Member s = members.get(m.von);
            out.add(map("zeit", m.zeit, "von", String.valueOf(m.von), "benutzername", s == null ? "" : s.f.get("benutzername"),
                    "foto", s == null ? "" : photo(s), "nachricht", m.text));
        }
        return json(out);
    }

    private String removePublicChatListener(Map<String, String> p) {
        int user = toInt(p.get("userId"), 0);
        // The user leaves every room, not just one.
        for (Set<Integer> room : listeners.values()) room.remove(user);
        return "1";
    }

    static String roomName(int room) {
        if (room == FEEDBACK_ROOM) return "Feedback an AstroLover";
        // Room -1 is TOPICS[0] and -30 is TOPICS[29]; 0, positive ids, -31 and below give null,
        // except -1000.
        return room < 0 && room >= -TOPICS.length ? TOPICS[-room - 1] : null;
    }

    static String roomDescription(int room) {
        // An unknown room would give the text "null" here, so callers check roomName first.
        return room == FEEDBACK_ROOM ? "Lob, Kritik, Wünsche, Bugs..." : "Tausche Dich hier über " + roomName(room) + " aus";
    }

    /** Page loadNr (from 0) of messagesPerLoad (default 50) entries of a newest-first list. */
    private static List<Msg> page(List<Msg> list, Map<String, String> p) {
        // With 50 per load, loadNr 1 covers entries 50..99; a messagesPerLoad of 0 or less becomes
        // 1 and a negative loadNr becomes 0.
        int per = Math.max(1, toInt(p.get("messagesPerLoad"), 50)), from = Math.max(0, toInt(p.get("loadNr"), 0)) * per;
        // subList is a view of list, read right away by the caller.
        return from >= list.size() ? new ArrayList<Msg>() : list.subList(from, Math.min(list.size(), from + per));
    }

    // ---------------------------------------------------------------- the chart

    /** Computes the 12 positions from birth date, time and place; Mond and Aszendent are 0 without a birth hour. */
    private void computeChart(Member m) {
        int hour = toInt(m.f.get("stunde"), -1);
        // With four or more comma parts the last two are latitude and longitude:
        // "Berlin,Deutschland,52.52,13.40" gives 52.52 and 13.40.
        String[] place = m.f.get("geburtsort").split(",");
        double lat = 51.0, lon = 10.0;           // without coordinates: the middle of Germany
        if (place.length >= 4) {
            lat = toDouble(place[place.length - 2]);
            lon = toDouble(place[place.length - 1]);
        }
        double[] pos = chart(toInt(m.f.get("jahr"), 1990), toInt(m.f.get("monat"), 1), toInt(m.f.get("tag"), 1),
                hour, toInt(m.f.get("minute"), 0), lat, lon);
        // Rounded to four decimals, for example 123.456789 is stored as "123.4568".
        for (int i = 0; i < 12; i++) m.f.put(PLANETS[i], String.valueOf(Math.round(pos[i] * 10000) / 10000.0));
    }

    /** Mean Keplerian elements and their rates per century (JPL approximate elements, 1800-2050): a, e, I, L, long. peri., long. node. */
    static final double[][] ELEMENTS = {
            {0.38709927, 0.20563593, 7.00497902, 252.25032350, 77.45779628, 48.33076593},
            {0.00000037, 0.00001906, -0.00594749, 149472.67411175, 0.16047689, -0.12534081},
            {0.72333566, 0.00677672, 3.39467605, 181.97909950, 131.60246718, 76.67984255},
            {0.00000390, -0.00004107, -0.00078890, 58517.81538729, 0.00268329, -0.27769418},
            {1.00000261, 0.01671123, -0.00001531, 100.46457166, 102.93768193, 0.0},
            {0.00000562, -0.00004392, -0.01294668, 35999.37244981, 0.32327364, 0.0},
            {1.52371034, 0.09339410, 1.84969142, -4.55343205, -23.94362959, 49.55953891},
            {0.00001847, 0.00007882, -0.00813131, 19140.30268499, 0.44441088, -0.29257343},
            {5.20288700, 0.04838624, 1.30439695, 34.39644051, 14.72847983, 100.47390909},
            {-0.00011607, -0.00013253, -0.00183714, 3034.74612775, 0.21252668, 0.20469106},
            {9.53667594, 0.05386179, 2.48599187, 49.95424423, 92.59887831, 113.66242448},
            {-0.00125060, -0.00050991, 0.00193609, 1222.49362201, -0.41897216, -0.28867794},
            {19.18916464, 0.04725744, 0.77263783, 313.23810451, 170.95427630, 74.01692503},
            {-0.00196176, -0.00004397, -0.00242939, 428.48202785, 0.40805281, 0.04240589},
            {30.06992276, 0.00859048, 1.77004347, -55.12002969, 44.96476227, 131.78422574},
            {0.00026291, 0.00005105, 0.00035372, 218.45945325, -0.32241464, -0.00508664},
            {39.48211675, 0.24882730, 17.14001206, 238.92903833, 224.06891629, 110.30393684},
            {-0.00031596, 0.00005170, 0.00004818, 145.20780515, -0.04062942, -0.01183482}};
    /** Which ELEMENTS body gives merkur, venus, mars, jupiter, saturn, uranus, neptun, pluto (2 = Earth). */
    static final int[] BODY = {0, 1, 3, 4, 5, 6, 7, 8};

    /**
     * Ecliptic longitudes of date (degrees) in the order of PLANETS. The local birth time is turned into UT
     * with the zone that the longitude suggests (lon / 15 hours, rounded); an unknown hour (-1) uses 12:00.
     */
    static double[] chart(int year, int month, int day, int hour, int minute, double lat, double lon) {
        // The zone is guessed from longitude: at 13.4 east, round(0.89) is 1, so a 14:30 birth
        // becomes 13.5 UT.
        double ut = (hour < 0 ? 12 : hour + minute / 60.0) - Math.round(lon / 15);
        // julianDay gives 0h UT of the date; the UT hours are added as a fraction of a day.
        double jd = julianDay(year, month, day) + ut / 24.0;
        // t counts Julian centuries from JD 2451545.0; about 1.397 degrees per century of
        // precession turn the J2000 longitudes into longitudes of date.
        double t = (jd - 2451545.0) / 36525.0, precession = 1.396971 * t;
        double[] earth = helio(2, t), pos = new double[12];
        // Seen from Earth the Sun lies opposite Earth's heliocentric position, hence the negated
        // coordinates.
        pos[0] = norm(Math.toDegrees(Math.atan2(-earth[1], -earth[0])) + precession);
        for (int i = 0; i < BODY.length; i++) {
            double[] h = helio(BODY[i], t);
            // The geocentric direction is planet minus Earth; only x and y are used, so the result
            // is the ecliptic longitude.
            pos[i + 2] = norm(Math.toDegrees(Math.atan2(h[1] - earth[1], h[0] - earth[0])) + precession);
        }
        // Without a birth hour Mond stays 0, which aspect then treats as unknown.
        pos[1] = hour < 0 ? 0 : moon(t);
        // The mean lunar node, moving backwards by about 1934 degrees per century.
        pos[10] = norm(125.0445479 - 1934.1362891 * t);
        // Without a birth hour the Aszendent keeps the 0 it has from the new array.
        if (hour >= 0) {
            // Greenwich mean sidereal time in degrees plus east longitude gives the local sidereal
            // time, used as RAMC.
            double ramc = Math.toRadians(norm(280.46061837 + 360.98564736629 * (jd - 2451545.0) + lon));
            double eps = Math.toRadians(23.4392911 - 0.0130042 * t);
            // The ascendant from RAMC, obliquity eps and latitude, taken into 0..360 by atan2 and
            // norm.
            pos[11] = norm(Math.toDegrees(Math.atan2(Math.cos(ramc),
                    -(Math.sin(ramc) * Math.cos(eps) + Math.tan(Math.toRadians(lat)) * Math.sin(eps)))));
        }
        return pos;
    }

    static double julianDay(int y, int m, int d) {
        // January and February count as months 13 and 14 of the year before.
        if (m <= 2) {
            y--;
            m += 12;
        }
        int a = y / 100, b = 2 - a + a / 4;
        // For the first of January of 2000 this gives 2451544.5, so noon UT that day is 2451545.0
        // and t is 0.
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5;
    }

    /** Heliocentric ecliptic x, y (J2000) of ELEMENTS body k at t centuries from J2000. */
    static double[] helio(int k, double t) {
        double[] e0 = ELEMENTS[2 * k], r = ELEMENTS[2 * k + 1];
        double a = e0[0] + r[0] * t, e = e0[1] + r[1] * t, inc = Math.toRadians(e0[2] + r[2] * t);
        double l = e0[3] + r[3] * t, peri = e0[4] + r[4] * t, node = e0[5] + r[5] * t;
        // Mean anomaly is L minus the longitude of perihelion; the argument of perihelion is that
        // longitude minus the node.
        double mean = Math.toRadians(norm(l - peri)), w = Math.toRadians(peri - node), o = Math.toRadians(node);
        double ecc = mean;
        // Ten Newton steps on Kepler's equation E - e sin E = M, starting from E = M.
        for (int i = 0; i < 10; i++) ecc = ecc - (ecc - e * Math.sin(ecc) - mean) / (1 - e * Math.cos(ecc));
        // Position in the orbital plane, with x pointing to perihelion.
        double x1 = a * (Math.cos(ecc) - e), y1 = a * Math.sqrt(1 - e * e) * Math.sin(ecc);
        // The rotation by argument of perihelion, inclination and node into ecliptic coordinates;
        // z is not computed.
        double x = (Math.cos(w) * Math.cos(o) - Math.sin(w) * Math.sin(o) * Math.cos(inc)) * x1
                + (-Math.sin(w) * Math.cos(o) - Math.cos(w) * Math.sin(o) * Math.cos(inc)) * y1;
        double y = (Math.cos(w) * Math.sin(o) + Math.sin(w) * Math.cos(o) * Math.cos(inc)) * x1
                + (-Math.sin(w) * Math.sin(o) + Math.cos(w) * Math.cos(o) * Math.cos(inc)) * y1;
        return new double[]{x, y};
    }

    /** The Moon's longitude of date from its mean elements and the largest periodic terms. */
    static double moon(double t) {
        // Mean longitude L, elongation d, the Sun's anomaly m, the Moon's anomaly mm and argument
        // of latitude f, all growing linearly with t.
        double l = 218.3164477 + 481267.88123421 * t, d = Math.toRadians(297.8501921 + 445267.1114034 * t);
        double m = Math.toRadians(357.5291092 + 35999.0502909 * t), mm = Math.toRadians(134.9633964 + 477198.8675055 * t);
        double f = Math.toRadians(93.2720950 + 483202.0175233 * t);
        // The sum adds the largest periodic terms in longitude, in degrees, to the mean longitude.
        return norm(l + 6.288774 * Math.sin(mm) + 1.274027 * Math.sin(2 * d - mm) + 0.658314 * Math.sin(2 * d)
                + 0.213618 * Math.sin(2 * mm) - 0.185116 * Math.sin(m) - 0.114332 * Math.sin(2 * f)
                + 0.058793 * Math.sin(2 * d - 2 * mm) + 0.057066 * Math.sin(2 * d - m - mm)
                + 0.053322 * Math.sin(2 * d + mm) + 0.045758 * Math.sin(2 * d - m));
    }

    static double norm(double deg) {
        // Java's % keeps the sign, so -30 % 360 is -30 and becomes 330.
        double d = deg % 360;
        return d < 0 ? d + 360 : d;
    }

    // ---------------------------------------------------------------- helpers

    /** A link tile's picture: a plain placeholder, one solid colour (RRGGBB). */
    private static byte[] linkPicture(String colour) throws IOException {
        BufferedImage image = new BufferedImage(360, 120, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[360 * 120];
        // The hex text is the pixel value itself, so "3F51B5" fills every pixel with 0x3F51B5.
        Arrays.fill(pixels, Integer.parseInt(colour, 16));
        image.setRGB(0, 0, 360, 120, pixels, 0, 360);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String root() {
        // Uses the bound port, so URLs built from it stay right after start(0).
        return "http://127.0.0.1:" + port();
    }

    private String now() {
        return time.format(new Date());
    }

    /** The member a request comes from: firebaseId, else the own-id field named, else the Authorization token. */
    private Member caller(Map<String, String> p, String auth, String ownIdKey) {
        Member m = null;
        // When firebaseId is sent it alone picks the member and the own-id field is not consulted;
        // an unknown firebaseId falls through to the token.
        if (p.containsKey("firebaseId")) m = byFirebase(p.get("firebaseId"));
        else if (ownIdKey != null && p.containsKey(ownIdKey)) m = members.get(toInt(p.get(ownIdKey), 0));
        if (m == null && auth != null && !auth.isEmpty()) {
            // Tokens are random UUIDs, so at most one member carries a given token in practice;
            // the loop keeps the last match.
            for (Member x : members.values()) if (auth.equals(x.token)) m = x;
        }
        // A deleted member is never a caller, however it was found.
        return m == null || m.deleted ? null : m;
    }

    private Member byFirebase(String firebaseId) {
        if (firebaseId == null || firebaseId.isEmpty()) return null;
        // Deleted members are skipped, so at most one live member answers to a firebaseId.
        for (Member m : members.values()) if (!m.deleted && firebaseId.equals(m.f.get("firebaseId"))) return m;
        return null;
    }

    private Member byName(String name) {
        if (name == null) return null;
        // Only the searched name is trimmed; names are stored trimmed by updateSettingsBasic.
        for (Member m : members.values()) if (!m.deleted && m.f.get("benutzername").equalsIgnoreCase(name.trim())) return m;
        return null;
    }

    private static void copy(Map<String, String> p, Member m, String from, String to) {
        // Only keys present in the form are copied; a present empty value overwrites.
        if (p.containsKey(from)) m.f.put(to, p.get(from));
    }

    private static double[] planets(Member m) {
        double[] d = new double[12];
        for (int i = 0; i < 12; i++) d[i] = toDouble(m.f.get(PLANETS[i]));
        return d;
    }

    private static void putPlanets(Map<String, Object> o, Member m) {
        for (String k : PLANETS) o.put(k, toDouble(m.f.get(k)));
    }

    private static List<String> pics(Member m) {
        List<String> list = new ArrayList<String>();
        for (String p : m.pics) if (!p.isEmpty()) list.add(p);
        return list;
    }

    private static String photo(Member m) {
        List<String> list = pics(m);
        // The first non-empty slot, not necessarily slot 1; "" when there are no photos.
        return list.isEmpty() ? "" : list.get(0);
    }

    private static int age(Member m) {
        try {
            // A missing year reads 0; an invalid date such as month 13 throws and gives -1.
            LocalDate birth = LocalDate.of(toInt(m.f.get("jahr"), 0), toInt(m.f.get("monat"), 1), toInt(m.f.get("tag"), 1));
            // Whole years, so a birthday not yet reached this year is not counted.
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Great-circle km between two "city,country,lat,lon" places, NaN when one has no coordinates. */
    static double km(String a, String b) {
        String[] p = a == null ? new String[0] : a.split(","), q = b == null ? new String[0] : b.split(",");
        // A place needs at least four comma parts for coordinates; otherwise the distance is NaN,
        // which fits passes.
        if (p.length < 4 || q.length < 4) return Double.NaN;
        double la1 = Math.toRadians(toDouble(p[p.length - 2])), lo1 = Math.toRadians(toDouble(p[p.length - 1]));
        double la2 = Math.toRadians(toDouble(q[q.length - 2])), lo2 = Math.toRadians(toDouble(q[q.length - 1]));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
        // Haversine distance with an Earth radius of 6371 km; min(1, ..) keeps rounding from
        // pushing asin past 1.
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static int toInt(String s, int fallback) {
        try {
            // Parsed as double and cast, so "12.9" gives 12 and values beyond int range clamp to
            // its limits; null or non-numeric input gives the fallback.
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static long toLong(String s) {
        try {
            // An empty or non-numeric value, null included, gives 0.
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double toDouble(String s) {
        try {
            // null or non-numeric input gives 0.
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty key are skipped; "+" decodes to a space.
            if (eq <= 0) continue;
            try {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // A malformed percent escape keeps the raw text of that pair.
                p.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return p;
    }

    /** Parts of a multipart/form-data body: name -> {filename or null, content as ISO-8859-1 text}. */
    static Map<String, String[]> multipart(byte[] body, String ctype) {
        Map<String, String[]> parts = new HashMap<String, String[]>();
        int b = ctype.indexOf("boundary=");
        if (b < 0) return parts;
        // The boundary follows "boundary=" up to the next ';', without quotes; each part starts
        // with "--" and the boundary.
        String delim = "--" + ctype.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int pos = s.indexOf(delim);
        // Stops at the closing delimiter, which ends in "--", or when no further delimiter
        // follows.
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int next = s.indexOf("\r\n" + delim, pos + delim.length());
            if (next < 0) break;
            // Skips the delimiter and its CRLF; the content ends before the CRLF that precedes the
            // next delimiter.
            String part = s.substring(pos + delim.length() + 2, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                String headers = part.substring(0, headerEnd);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                // Parts without a name header are ignored; for a name sent twice the last part
                // wins.
                if (name.find()) parts.put(name.group(1), new String[]{file.find() ? file.group(1) : null, part.substring(headerEnd + 4)});
            }
            // Skipping the CRLF leaves pos on the next delimiter.
            pos = next + 2;
        }
        return parts;
    }

    private static String utf8(String iso) {
        // Turns text sent as UTF-8 back from the char-per-byte form multipart produced.
        return new String(iso.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until the stream reports end (-1).
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<String, V>();
        // Arguments alternate key and value; values keep their type, so Integers go out as JSON
        // numbers and Strings as JSON strings.
        for (int i = 0; i < kv.length; i += 2) {
            @SuppressWarnings("unchecked") V v = (V) kv[i + 1];
            m.put((String) kv[i], v);
        }
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        // Numbers and Booleans are written bare through toString, so a double such as 123.4568
        // goes out as written.
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                // Keys are always written as JSON strings, whatever their type.
                sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            // An empty map leaves sb empty and gives "{}"; an empty collection likewise gives
            // "[]".
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof Collection) {
            for (Object x : (Collection<?>) o) sb.append(sb.length() == 0 ? "[" : ",").append(json(x));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        // Any other object is written as its toString text in quotes.
        sb.append('"');
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
