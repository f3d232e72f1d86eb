/*
 * Adds Facebook as a GetSocial invite channel. It turns the invite package into a link share, with
 * the referral URL as the link and the invite text as the quote, and shows Facebook's share dialog
 * on the given activity. Facebook's success, cancel and error results are passed one to one to the
 * invite callback.
 */
package de.velnonia.astrolover;

import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import im.getsocial.sdk.invites.InviteCallback;
import im.getsocial.sdk.invites.InviteChannel;
import im.getsocial.sdk.invites.InviteChannelPlugin;
import im.getsocial.sdk.invites.InvitePackage;

/**
 * The "facebook" channel of the invite screen: shares the invite link with Facebook's share
 * dialog and reports its outcome to the invite callback.
 */
public class FacebookSharePlugin extends InviteChannelPlugin {

    private MainActivity activity;
    /**
     * Results reach the registered callback only if the activity forwards its onActivityResult to
     * this same manager, as the Facebook SDK requires.
     */
    private CallbackManager callbackManager;

    public FacebookSharePlugin(MainActivity activity, CallbackManager callbackManager) {
        this.activity = activity;
        this.callbackManager = callbackManager;
    }

    @Override
    public boolean isAvailableForDevice(InviteChannel channel) {
        // The channel is offered only when the share dialog can show link content on this device.
        return ShareDialog.canShow(ShareLinkContent.class);
    }

    @Override
    public void presentChannelInterface(InviteChannel channel, InvitePackage invitePackage, final InviteCallback callback) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(invitePackage.getReferralUrl()))
                .setQuote(invitePackage.getText())
                .build();

        // Each presentation builds a new dialog and registers a new callback, so each result goes
        // to that invite's own callback.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onComplete();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
        shareDialog.show(content);
    }
}
