// Stand-in for the social SDK's MultiTextView (the SDK is not served by any registry): a text
// view for a count and its word.
package im.getsocial.sdk.ui.internal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MultiTextView extends TextView {
    public MultiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
