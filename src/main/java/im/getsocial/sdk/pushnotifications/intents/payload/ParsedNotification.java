/*
 * Turns a decoded notification JSON object into a Notification and keeps the SDK's state for it.
 * The JSON is copied, optional localized text and title overwrite their fields in the copy, and
 * the copy is stored as the string that toJson returns, so a reparse yields the localized values.
 * The read, handled and shown flags are set once by their mark methods, and nothing here clears
 * them.
 */
package im.getsocial.sdk.pushnotifications.intents.payload;

import im.getsocial.sdk.pushnotifications.Notification;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ParsedNotification extends NotificationPayload {
  /**
   * Action types that hasSupportedActionType accepts; type 0, used when a payload has no actions,
   * is not among them.
   */
  private final static List<Integer> supportedActionTypes = Arrays.asList(2, 1, 3);

  private final String json;
  private final String userId;
  private final Map<String, String> extras;
  private final Notification notification;
  private boolean read = false;
  private boolean handled = false;
  private boolean shown = false;

  ParsedNotification(JSONObject data, String localizedText, String localizedTitle) {
    // Working on a copy leaves the caller's object unchanged when the localized values are put in.
    JSONObject dataCopy = new JSONObject(data);

    if (localizedText != null) {
      dataCopy.put("text", localizedText);
    }
    if (localizedTitle != null) {
      dataCopy.put("title", localizedTitle);
    }
    json = JSONObject.toJSONString(dataCopy);

    // A localized value wins over the payload field; the fields are read from the original data,
    // which still holds the unlocalized values.
    final String text = localizedText == null ? (String) data.get("text") : localizedText;
    final String title = localizedTitle == null ? (String) data.get("title") : localizedTitle;

    userId = (String) data.get("uid");

    // The "ap" value becomes the extras only when it is a JSON object; any other value, or none,
    // leaves an empty map, so getExtras and getNotificationId never see null.
    Map<String, String> rawExtras = null;
    final Object rawExtrasObject = data.get("ap");
    if (rawExtrasObject instanceof JSONObject) {
      rawExtras = new HashMap<>((JSONObject) rawExtrasObject);
    }

    extras = rawExtras != null ? rawExtras : new HashMap<String, String>();

    // Only the first entry of "a" is used: its "t" gives the action type and its "d" the action
    // data. A missing or empty array gives type 0 and empty data.
    final JSONArray actions = (JSONArray) data.get("a");
    final boolean noActions = actions == null || actions.isEmpty();
    final int actionType = noActions ? 0 : ((Number) ((JSONObject) actions.get(0)).get("t")).intValue();
    final Map<String, String> actionData = noActions ? new HashMap<String, String>() : new HashMap<>((JSONObject) ((JSONObject) actions.get(0)).get("d"));

    // "type" and "ts" must be present as numbers; if either is absent, unboxing throws from the
    // constructor.
    int type = ((Number) data.get("type")).intValue();
    String id = (String) data.get("id");
    long createdAt = ((Number) data.get("ts")).longValue();
    // emptyIfNull turns a missing title or text into "", so the Notification never holds null for
    // either.
    notification = new Notification(id, false, type, createdAt, emptyIfNull(title), emptyIfNull(text), actionType, actionData);
  }

  public final Map<String, String> getExtras() {
    return extras;
  }

  @Override
  public final boolean isEmpty() {
    return false;
  }

  public final Notification getNotification() {
    return notification;
  }

  public final boolean isRead() {
    return read;
  }

  public final void markRead() {
    read = true;
  }

  public final boolean isHandled() {
    return handled;
  }

  public final void markHandled() {
    handled = true;
  }

  public final boolean isShown() {
    return shown;
  }

  public final void markShown() {
    shown = true;
  }

  public final String toJson() {
    return json;
  }

  public final boolean hasSupportedActionType() {
    return supportedActionTypes.contains(notification.getActionType());
  }

  public final boolean belongsToUser(String userId) {
    return this.userId.equals(userId);
  }

  private static String emptyIfNull(String value) {
    return value == null ? "" : value;
  }

  public final String getNotificationId() {
    // The notification id comes from the "g_nid" key in extras, not from "id", and is null when
    // that key is absent.
    return extras.get("g_nid");
  }
}
