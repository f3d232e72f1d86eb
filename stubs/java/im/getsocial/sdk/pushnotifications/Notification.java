// Stand-in for the social SDK's Notification (the SDK is not served by any registry): one push
// notification; the SDK files read only its action type.
package im.getsocial.sdk.pushnotifications;

import java.util.Map;

public class Notification {
    private final int actionType;

    public Notification(String id, boolean read, int type, long createdAt, String title, String text, int actionType, Map<String, String> actionData) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }
}
