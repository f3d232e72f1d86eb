// Stand-in for the social SDK's tags query as its server takes it (the SDK is not served by any
// registry).
package im.getsocial.sdk.internal.network.model;

public class TagsQueryDto {
    public int limit;
    public String query;
    public String feedName;
}
