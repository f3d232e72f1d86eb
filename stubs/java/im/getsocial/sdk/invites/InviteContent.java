// Stand-in for the social SDK's InviteContent (the SDK is not served by any registry): the type
// of custom invite texts; the app declares a field of it and never fills it.
package im.getsocial.sdk.invites;

public final class InviteContent {
    private InviteContent() {
    }
}
