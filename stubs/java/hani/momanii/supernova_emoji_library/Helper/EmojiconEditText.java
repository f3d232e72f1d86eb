// Stand-in for SuperNova emoji's EmojiconEditText (not served by any registry): a plain EditText;
// the platform's own font draws the emoji, whatever setUseSystemDefault says.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No effect: the platform draws the emoji either way. */
    public void setUseSystemDefault(boolean useSystemDefault) {
    }
}
