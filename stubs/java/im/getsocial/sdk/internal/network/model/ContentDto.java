// Stand-in for the social SDK's post content as its server sends and takes it (the SDK is not
// served by any registry).
package im.getsocial.sdk.internal.network.model;

public class ContentDto {
    public String text;
    public String imageUrl;
    public String videoUrl;
    public String language;
    public String buttonTitle;
    public String buttonAction;
    public LinkDto link;
}
