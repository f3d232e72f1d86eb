package im.getsocial.sdk.pushnotifications.intents.payload;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Base type of both parse results: SilentNotification or ParsedNotification.
 */
public abstract class NotificationPayload {


  /**
   * Lenient form: the whole JSON is the payload, with no gs_data lookup.
   */
  public static NotificationPayload parse(String json) throws ParseException {
    return create((JSONObject) new JSONParser().parse(json), null, null);
  }

  private static NotificationPayload create(JSONObject dataObject, String localizedText, String localizedTitle) {
    Object isSilentNotificationObject = dataObject.get("s");

    // Any non-zero numeric "s" marks the payload silent; a missing, zero or non-numeric value
    // gives a ParsedNotification.
    if (isSilentNotificationObject instanceof Number && ((Number) isSilentNotificationObject).intValue() != 0) {
      return new SilentNotification();
    } else {
      return new ParsedNotification(dataObject, localizedText, localizedTitle);
    }
  }

  /**
   * Extract the sub-map where gs_data is mapped to from the original msg tree.
   * This just expects a key called gs_data somewhere in the map object hierarchy and just returns the value to it if found.
   * @param messageDataMap the msg map to parse
   * @return the sub-map, null if not found.
   */
  private static JSONObject findPayloadMap(JSONObject messageDataMap) {
    if (messageDataMap.containsKey("gs_data")) {
      return (JSONObject) messageDataMap.get("gs_data");
    }

    // Depth-first search. At each level gs_data is checked before any nested map, and the first
    // match in iteration order wins.
    for (Object msgValue : messageDataMap.values()) {
      if (msgValue instanceof JSONObject) {
        JSONObject subMap = findPayloadMap((JSONObject) msgValue);
        if (subMap != null) {
          return subMap;
        }
      }
    }
    return null;
  }

  public static NotificationPayload parseStrict(String json) throws ParseException {
    Object parsed = new JSONParser().parse(json);
    if (!(parsed instanceof JSONObject)) {
      throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
    }
    JSONObject payloadMap = findPayloadMap((JSONObject) parsed);
    if (payloadMap == null) {
      throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
    }
    return create(payloadMap, null, null);
  }

  public abstract boolean isEmpty();
}
