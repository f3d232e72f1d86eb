// Stand-in for the social SDK's TextPatterns (the SDK is not served by any registry).
package im.getsocial.sdk.ui.activities.common.text;

import java.util.regex.Pattern;

public final class TextPatterns {
    /** "#" and the letters, digits and underscores after it, when no such character stands before it. */
    public static final Pattern HASHTAG = Pattern.compile("(?<![\\p{L}\\p{N}_])#[\\p{L}\\p{N}_]+");

    private TextPatterns() {
    }
}
