// Stand-in for the social SDK's InviteChannel (the SDK is not served by any registry): a way of
// sending an invite, e.g. "facebook".
package im.getsocial.sdk.invites;

public class InviteChannel {
    private final String channelId;
    private final String channelName;

    public InviteChannel(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
