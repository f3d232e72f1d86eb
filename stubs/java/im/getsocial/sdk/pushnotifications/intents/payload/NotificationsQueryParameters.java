// Stand-in for the social SDK's NotificationsQueryParameters (the SDK is not served by any
// registry): the parameters a notifications query holds; none is read here.
package im.getsocial.sdk.pushnotifications.intents.payload;

public final class NotificationsQueryParameters {
}
