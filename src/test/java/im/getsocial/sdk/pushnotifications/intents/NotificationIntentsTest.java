/*
 * Checks how NotificationIntents moves a parsed notification through an Intent or a
 * CheckpointStorage, how it searches Intent extras for a nested gs_data payload, and how the
 * notification channel is named. Storing and reading work the same way for both holders: a stored
 * notification can be read once. The channel check sets the default locale before creating the
 * channel and restores it afterwards.
 */
package im.getsocial.sdk.pushnotifications.intents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import im.getsocial.sdk.internal.util.CheckpointStorage;
import im.getsocial.sdk.pushnotifications.intents.payload.NotificationPayload;
import im.getsocial.sdk.pushnotifications.intents.payload.ParsedNotification;

import org.json.simple.parser.ParseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationIntentsTest {
    /**
     * The "ap" object holds "g_nid", which becomes the notification id read back as "42".
     */
    private static final String PAYLOAD = "{\"id\":\"n1\",\"type\":1,\"ts\":100,\"uid\":\"u1\",\"ap\":{\"g_nid\":\"42\"}}";

    @Test
    public void aStoredNotificationIsReadOnce() throws ParseException {
        ParsedNotification notification = (ParsedNotification) NotificationPayload.parse(PAYLOAD);
        Intent intent = new Intent();
        NotificationIntents.putNotification(intent, notification);
        // Both sides are compared as JSON, since the read-back object need not be the same
        // instance.
        assertEquals(notification.toJson(), NotificationIntents.getNotification(intent).toJson());
        // A second read gives null, so reading removes the notification from the intent.
        assertNull(NotificationIntents.getNotification(intent));

        CheckpointStorage storage = new CheckpointStorage();
        // CheckpointStorage follows the same store-then-read-once rule as the intent.
        NotificationIntents.putNotification(storage, notification);
        assertEquals("42", NotificationIntents.getNotification(storage).getNotificationId());
        assertNull(NotificationIntents.getNotification(storage));
    }

    @Test
    public void getSocialDataIsFoundAmongTheExtras() throws ParseException {
        // An intent with no extras gives null rather than an exception.
        assertNull(NotificationIntents.findGetSocialData(new Intent()));

        // Extras of several kinds are present, but only "data" holds a gs_data payload, nested
        // under "message".
        Intent intent = new Intent().putExtra("note", "Hallo Welt").putExtra("count", 3).putExtra("from", "409871234567")
                .putExtra("data", "{\"message\":{\"gs_data\":" + PAYLOAD + "}}");
        // With the payload found, the other extras cause no exception.
        assertEquals("42", ((ParsedNotification) NotificationIntents.findGetSocialData(intent)).getNotificationId());

        // A JSON object without gs_data, and a string of digits, are each tried as the only extra.
        for (String value : new String[]{"{\"a\":1}", "409871234567"}) {
            try {
                // Here a lone extra with no payload throws ParseException instead of giving null.
                NotificationIntents.findGetSocialData(new Intent().putExtra("note", value));
                fail(value);
            } catch (ParseException expected) {
                // no extra holds GetSocial data
            }
        }
    }

    @Test
    public void theChannelIsNamedInTheDeviceLanguage() {
        // The default locale is saved so the finally block can restore it for later tests.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // The channel name is chosen from the default locale at creation time, so the locale
            // must be set first.
            NotificationChannelSetup.createChannel();
        } finally {
            Locale.setDefault(locale);
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up by its fixed id and must carry the German name.
        assertEquals("Soziale", manager.getNotificationChannel("getsocial_channel_id").getName().toString());
    }
}
