// Stand-in for the social SDK's UI elements of its theme (the SDK is not served by any registry):
// the SDK's default theme.
package im.getsocial.sdk.ui.internal.config;

import im.getsocial.sdk.ui.internal.config.style.AspectRatio;
import im.getsocial.sdk.ui.internal.config.style.ThemeColor;

public final class Elements {
    private final Element mediaContent = new Element(new AspectRatio(16.0 / 9.0), null, null);
    private final Element linkText = new Element(null, UiComponent.LINK_TEXT_STYLE, null);
    private final Element highlight = new Element(null, null, new ThemeColor(0x331565C0));

    public Element getMediaContent() {
        return mediaContent;
    }

    public Element getLinkText() {
        return linkText;
    }

    public Element getHighlight() {
        return highlight;
    }
}
