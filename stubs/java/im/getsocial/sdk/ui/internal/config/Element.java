// Stand-in for the social SDK's UI element of its theme (the SDK is not served by any registry):
// what the theme sets for one element; the rest is null.
package im.getsocial.sdk.ui.internal.config;

import im.getsocial.sdk.ui.internal.config.style.AspectRatio;
import im.getsocial.sdk.ui.internal.config.style.ThemeColor;

public final class Element {
    private final AspectRatio style;
    private final String textStyle;
    private final ThemeColor backgroundColor;

    Element(AspectRatio style, String textStyle, ThemeColor backgroundColor) {
        this.style = style;
        this.textStyle = textStyle;
        this.backgroundColor = backgroundColor;
    }

    public AspectRatio getStyle() {
        return style;
    }

    /** The name of a text style, see UiComponent.resolveTextStyle. */
    public String getTextStyle() {
        return textStyle;
    }

    public ThemeColor getBackgroundColor() {
        return backgroundColor;
    }
}
