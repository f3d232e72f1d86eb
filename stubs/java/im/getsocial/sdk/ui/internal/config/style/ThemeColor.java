// Stand-in for the social SDK's ThemeColor (the SDK is not served by any registry): a colour of
// the SDK's UI theme.
package im.getsocial.sdk.ui.internal.config.style;

public final class ThemeColor {
    private final int argb;

    public ThemeColor(int argb) {
        this.argb = argb;
    }

    public int getArgb() {
        return argb;
    }
}
