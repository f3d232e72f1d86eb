// Stand-in for the social SDK's FetchReferralDataCallback (the SDK is not served by any
// registry): the answer of GetSocial.getReferralData; null when no invite link opened the app.
package im.getsocial.sdk.invites;

import android.support.annotation.Nullable;

import im.getsocial.sdk.GetSocialException;

public interface FetchReferralDataCallback {
    void onSuccess(@Nullable ReferralData referralData);

    void onFailure(GetSocialException exception);
}
