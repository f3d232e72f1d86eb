// Stand-in for the social SDK's InvitePackage (the SDK is not served by any registry): the invite
// text and the invite link that a channel sends.
package im.getsocial.sdk.invites;

public class InvitePackage {
    private final String text;
    private final String referralUrl;

    public InvitePackage(String text, String referralUrl) {
        this.text = text;
        this.referralUrl = referralUrl;
    }

    public String getText() {
        return text;
    }

    public String getReferralUrl() {
        return referralUrl;
    }
}
