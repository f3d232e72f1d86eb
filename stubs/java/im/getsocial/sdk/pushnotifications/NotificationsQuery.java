// Stand-in for the social SDK's NotificationsQuery (the SDK is not served by any registry).
package im.getsocial.sdk.pushnotifications;

import im.getsocial.sdk.pushnotifications.intents.payload.NotificationsQueryParameters;

public final class NotificationsQuery {
    final NotificationsQueryParameters parameters = new NotificationsQueryParameters();
}
