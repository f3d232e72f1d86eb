// Stand-in for the social SDK's UiConfig (the SDK is not served by any registry): its UI theme.
package im.getsocial.sdk.ui.internal.config;

public final class UiConfig {
    private final Elements elements = new Elements();

    public Elements getElements() {
        return elements;
    }
}
