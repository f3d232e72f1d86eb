// Stand-in for the social SDK's UiComponent (the SDK is not served by any registry): the UI theme
// in use, its named text styles and the screen's density.
package im.getsocial.sdk.ui.internal.config;

import android.content.res.Resources;

import im.getsocial.sdk.ui.internal.config.style.TextStyle;
import im.getsocial.sdk.ui.internal.config.style.ThemeColor;

import java.util.Collections;
import java.util.Map;

public final class UiComponent {
    static final String LINK_TEXT_STYLE = "LinkText";
    private static final UiComponent INSTANCE = new UiComponent();

    private final UiConfig uiConfig = new UiConfig();
    private final Map<String, TextStyle> textStyles =
            Collections.singletonMap(LINK_TEXT_STYLE, new TextStyle(new ThemeColor(0xFF1565C0)));

    private UiComponent() {
    }

    public static UiComponent getInstance() {
        return INSTANCE;
    }

    public UiConfig getUiConfig() {
        return uiConfig;
    }

    public TextStyle resolveTextStyle(String name) {
        return textStyles.get(name);
    }

    public int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
