// Stand-in for the social SDK's InviteLinkStore (the SDK is not served by any registry): the
// invite link shared by the SDK.
package im.getsocial.sdk.invites;

public final class InviteLinkStore {
    private static volatile String inviteLink;

    private InviteLinkStore() {
    }

    public static void setInviteLink(String link) {
        inviteLink = link;
    }
}
