// Stand-in for the social SDK's mention as its server sends it (the SDK is not served by any
// registry).
package im.getsocial.sdk.internal.network.model;

public class MentionDto {
    public String userId;
    public String type;
    public int startIndex;
    public int endIndex;
}
