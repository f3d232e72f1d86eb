/*
 * Stores a ParsedNotification as JSON under one fixed key, the Notification class name, in either
 * an Intent extra or CheckpointStorage. Each getter removes the entry after reading it, so a
 * notification is read back only once and a second call returns null. A parse failure gives null
 * rather than an exception. findGetSocialData works differently: it scans the string extras of an
 * incoming intent for a GetSocial payload and throws when none is found.
 */
package im.getsocial.sdk.pushnotifications.intents;

import android.content.Intent;
import android.os.Bundle;

import im.getsocial.sdk.internal.util.CheckpointStorage;
import im.getsocial.sdk.internal.util.logging.Logger;
import im.getsocial.sdk.internal.util.logging.LoggerFactory;
import im.getsocial.sdk.pushnotifications.Notification;
import im.getsocial.sdk.pushnotifications.intents.payload.NotificationPayload;
import im.getsocial.sdk.pushnotifications.intents.payload.ParsedNotification;

import org.json.simple.parser.ParseException;

public final class NotificationIntents {
  private static final Logger logger =
      LoggerFactory.getLogger(NotificationIntents.class);
  private static final String extraKey = Notification.class.getName();

  private NotificationIntents() {
  }

  public static void putNotification(Intent intent, ParsedNotification notification) {
    intent.putExtra(extraKey, notification.toJson());
  }

  public static ParsedNotification getNotification(Intent intent) {
    if (!intent.hasExtra(extraKey)) {
      return null;
    }

    String json = intent.getStringExtra(extraKey);
    // Removed before parsing, so the entry is used up even when its JSON fails to parse.
    intent.removeExtra(extraKey);

    return parseNotification(json);
  }

  public static void putNotification(CheckpointStorage extraData, ParsedNotification notification) {
    extraData.putString(extraKey, notification.toJson());
  }

  public static ParsedNotification getNotification(CheckpointStorage extraData) {
    if (!extraData.contains(extraKey)) {
      return null;
    }
    String payloadData = extraData.getString(extraKey);
    extraData.remove(extraKey);

    return parseNotification(payloadData);
  }

  private static ParsedNotification parseNotification(String json) {
    try {
      // The stored text comes from ParsedNotification.toJson; only ParseException is turned into
      // null.
      return (ParsedNotification) NotificationPayload.parse(json);
    } catch (ParseException exception) {
      return null;
    }
  }

  public static NotificationPayload findGetSocialData(Intent intent) throws ParseException {
    Bundle extras = intent.getExtras();
    // No extras gives null, while extras with no payload throw, so callers can tell these two
    // cases apart.
    if (extras == null) {
      return null;
    }

    // Returns the first string extra that parseStrict accepts. Values that are not strings are
    // skipped, and a string that fails to parse is only logged before the loop moves on.
    for (String key : extras.keySet()) {
      Object value = extras.get(key);
      if (value instanceof String) {
        String json = (String) value;
        try {
          return NotificationPayload.parseStrict(json);
        } catch (ParseException exception) {
          logger.debug(key + " does not contain GetSocialNotification, it is " + json);
        }
      }
    }
    throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION, "Can not find GetSocial data in " + extras);
  }
}
