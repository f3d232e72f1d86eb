// Stand-in for the support library's FontRequestEmojiCompatConfig (support-emoji is not served
// by any registry): an EmojiCompat configuration naming a downloadable emoji font.
package android.support.text.emoji;

import android.content.Context;
import android.support.v4.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {
    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
    }
}
