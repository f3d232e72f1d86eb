// Stand-in for the social SDK's ViewPaddingUtil (the SDK is not served by any registry).
package im.getsocial.sdk.ui.internal.views;

import android.view.View;

public final class ViewPaddingUtil {
    private ViewPaddingUtil() {
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }
}
