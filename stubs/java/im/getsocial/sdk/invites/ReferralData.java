// Stand-in for the social SDK's ReferralData (the SDK is not served by any registry): what the
// invite link that opened the app carried.
package im.getsocial.sdk.invites;

public class ReferralData {
    private final LinkParams linkParams;

    ReferralData(LinkParams linkParams) {
        this.linkParams = linkParams;
    }

    public LinkParams getLinkParams() {
        return linkParams;
    }
}
