// Stand-in for the social SDK's InviteChannelPlugin (the SDK is not served by any registry): an
// invite channel that the app adds with GetSocial.registerInviteChannelPlugin.
package im.getsocial.sdk.invites;

public abstract class InviteChannelPlugin {
    public abstract boolean isAvailableForDevice(InviteChannel channel);

    public abstract void presentChannelInterface(InviteChannel channel, InvitePackage invitePackage, InviteCallback callback);
}
