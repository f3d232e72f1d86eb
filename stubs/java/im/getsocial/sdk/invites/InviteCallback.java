// Stand-in for the social SDK's InviteCallback (the SDK is not served by any registry): how a
// channel plugin reports the outcome of one invite.
package im.getsocial.sdk.invites;

public interface InviteCallback {
    void onComplete();

    void onCancel();

    void onError(Throwable throwable);
}
