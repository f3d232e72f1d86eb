// Stand-in for the social SDK's GetSocial (invites and referrals are a service, not served by
// any registry; no server here): keeps the invite channel plugins and answers the referral data
// from the invite link that opened the app (see invites.InviteService).
package im.getsocial.sdk;

import android.os.Handler;
import android.os.Looper;

import im.getsocial.sdk.invites.FetchReferralDataCallback;
import im.getsocial.sdk.invites.InviteChannelPlugin;
import im.getsocial.sdk.invites.InviteService;

public final class GetSocial {
    private GetSocial() {
    }

    public static boolean registerInviteChannelPlugin(String channelId, InviteChannelPlugin plugin) {
        InviteService.register(channelId, plugin);
        return true;
    }

    /** No effect: the invites view of this stand-in speaks German only. */
    public static boolean setLanguage(String languageCode) {
        return true;
    }

    /** Answers on the main thread: the link parameters, or null when no invite link opened the app. */
    public static void getReferralData(final FetchReferralDataCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(InviteService.openingReferralData());
            }
        });
    }
}
