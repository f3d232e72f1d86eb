// Stand-in for the social SDK's ClickFeedback (the SDK is not served by any registry): a view
// dims while it is pressed.
package im.getsocial.sdk.ui.internal.helpers;

import android.view.MotionEvent;
import android.view.View;

public final class ClickFeedback {
    private ClickFeedback() {
    }

    public static void apply(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                return false;
            }
        });
    }
}
