// Stand-in for the social SDK's text style of its UI theme (the SDK is not served by any
// registry).
package im.getsocial.sdk.ui.internal.config.style;

public final class TextStyle {
    private final ThemeColor textColor;

    public TextStyle(ThemeColor textColor) {
        this.textColor = textColor;
    }

    public ThemeColor getTextColor() {
        return textColor;
    }
}
