/*
 * Checks NotificationPayload.parse, which reads a notification JSON object into a
 * ParsedNotification or a SilentNotification, and parseStrict, which first has to find a gs_data
 * object somewhere inside a larger JSON document. Covered are the fields read, a toJson round
 * trip, defaults for missing actions and extras, the rule that picks a silent notification, and
 * the inputs parseStrict refuses.
 */
package im.getsocial.sdk.pushnotifications.intents.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.simple.parser.ParseException;
import org.junit.Test;

import java.util.Collections;

public class NotificationPayloadTest {
    /**
     * Besides the fields used elsewhere, it carries a title and an action list "a" whose first
     * entry has type 2 and data {"k":"v"}.
     */
    static final String PAYLOAD = "{\"id\":\"n1\",\"type\":1,\"ts\":100,\"uid\":\"u1\",\"title\":\"Neu\","
            + "\"ap\":{\"g_nid\":\"42\"},\"a\":[{\"t\":2,\"d\":{\"k\":\"v\"}}]}";

    @Test
    public void parseReadsTheNotificationFields() throws ParseException {
        ParsedNotification notification = (ParsedNotification) NotificationPayload.parse(PAYLOAD);
        assertFalse(notification.isEmpty());
        // The extras are the "ap" object as a map, and the notification id is its "g_nid" entry.
        assertEquals(Collections.singletonMap("g_nid", "42"), notification.getExtras());
        assertEquals("42", notification.getNotificationId());
        // The action type 2 comes from "t" of the first action in "a".
        assertEquals(2, notification.getNotification().getActionType());
        assertTrue(notification.hasSupportedActionType());
        // Ownership is decided by the "uid" field, so only "u1" matches.
        assertTrue(notification.belongsToUser("u1"));
        assertFalse(notification.belongsToUser("u2"));

        // Parsing toJson output again gives back the same id and owner.
        ParsedNotification copy = (ParsedNotification) NotificationPayload.parse(notification.toJson());
        assertEquals("42", copy.getNotificationId());
        assertTrue(copy.belongsToUser("u1"));
    }

    @Test
    public void missingActionsAndExtrasGiveTypeZeroAndNoId() throws ParseException {
        // "ap" is a string here, not an object, so the extras are empty and there is no id.
        ParsedNotification notification = (ParsedNotification) NotificationPayload.parse("{\"type\":1,\"ts\":5,\"ap\":\"x\"}");
        assertTrue(notification.getExtras().isEmpty());
        assertNull(notification.getNotificationId());
        // With no action list the action type defaults to 0, which is not a supported type.
        assertFalse(notification.hasSupportedActionType());
    }

    @Test
    public void aNonZeroNumberInSMakesItSilent() throws ParseException {
        // "s" set to a non-zero number gives a silent notification.
        assertTrue(NotificationPayload.parse("{\"s\":1}") instanceof SilentNotification);
        // "s" set to 0 still gives a regular notification.
        assertTrue(NotificationPayload.parse("{\"s\":0,\"type\":1,\"ts\":5}") instanceof ParsedNotification);
        // "s" given as the string "1" is not a number, so it is not silent.
        assertTrue(NotificationPayload.parse("{\"s\":\"1\",\"type\":1,\"ts\":5}") instanceof ParsedNotification);
    }

    @Test
    public void parseStrictFindsGsDataAtAnyDepth() throws ParseException {
        // gs_data is found two objects deep, next to an unrelated field.
        NotificationPayload payload = NotificationPayload.parseStrict("{\"x\":1,\"m\":{\"n\":{\"gs_data\":" + PAYLOAD + "}}}");
        assertEquals("42", ((ParsedNotification) payload).getNotificationId());
        // A gs_data holding a silent payload parses, but the result is empty.
        assertTrue(NotificationPayload.parseStrict("{\"gs_data\":{\"s\":2}}").isEmpty());

        // The bare payload has no gs_data key, the second string is cut-off JSON, and the third is
        // not JSON at all; each must throw.
        for (String json : new String[]{PAYLOAD, "{\"gs_data\":", "gs_data"}) {
            try {
                NotificationPayload.parseStrict(json);
                fail(json);
            } catch (ParseException expected) {
                // no payload, or no JSON
            }
        }
    }
}
