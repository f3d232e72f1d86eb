// Stand-in for the social SDK's SilentNotification (the SDK is not served by any registry): a
// push payload that shows nothing.
package im.getsocial.sdk.pushnotifications.intents.payload;

public final class SilentNotification extends NotificationPayload {
    @Override
    public boolean isEmpty() {
        return true;
    }
}
