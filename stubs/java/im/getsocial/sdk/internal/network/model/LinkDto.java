// Stand-in for the social SDK's link of a post as its server sends it (the SDK is not served by
// any registry).
package im.getsocial.sdk.internal.network.model;

public class LinkDto {
    public String title;
    public String imageUrl;
}
