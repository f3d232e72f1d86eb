// Stand-in for the social SDK's NotificationsCountQuery (the SDK is not served by any registry).
package im.getsocial.sdk.pushnotifications;

import im.getsocial.sdk.pushnotifications.intents.payload.NotificationsQueryParameters;

public final class NotificationsCountQuery {
    final NotificationsQueryParameters parameters = new NotificationsQueryParameters();
}
