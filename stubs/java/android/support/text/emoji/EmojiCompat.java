// Stand-in for the support library's EmojiCompat (support-emoji is not served by any registry):
// the platform's own font draws the emoji, so no configuration needs loading.
package android.support.text.emoji;

public class EmojiCompat {
    private static final EmojiCompat INSTANCE = new EmojiCompat();

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        return INSTANCE;
    }

    public abstract static class Config {
        protected Config() {
        }
    }
}
