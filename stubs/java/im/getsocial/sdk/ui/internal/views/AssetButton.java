// Stand-in for the social SDK's AssetButton (the SDK is not served by any registry): a button
// with a title.
package im.getsocial.sdk.ui.internal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AssetButton extends Button {
    public AssetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
