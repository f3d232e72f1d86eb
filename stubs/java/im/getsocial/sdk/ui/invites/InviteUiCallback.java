// Stand-in for the social SDK's InviteUiCallback (the SDK is not served by any registry): the
// outcome of an invite sent from the invites view, with the channel's id.
package im.getsocial.sdk.ui.invites;

public interface InviteUiCallback {
    void onComplete(String channelId);

    void onCancel(String channelId);

    void onError(String channelId, Throwable error);
}
