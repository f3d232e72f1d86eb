/*
 * Lets code in other packages read the parameters field of the two notification query types, which
 * it reaches from inside this package; the class cannot be instantiated.
 */
package im.getsocial.sdk.pushnotifications;

import im.getsocial.sdk.pushnotifications.intents.payload.NotificationsQueryParameters;

public final class NotificationsQueryAccess {
  private NotificationsQueryAccess() {
  }

  public static NotificationsQueryParameters fromQuery(NotificationsQuery query) {
    return query.parameters;
  }

  public static NotificationsQueryParameters fromCountQuery(NotificationsCountQuery query) {
    return query.parameters;
  }
}
