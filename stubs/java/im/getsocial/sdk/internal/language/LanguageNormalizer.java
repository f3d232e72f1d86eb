// Stand-in for the social SDK's LanguageNormalizer (the SDK is not served by any registry): turns
// a language code or tag into one that LanguageUtils supports, e.g. "de-AT" into "de", "pt_BR"
// into "pt-br", "zh-TW" into "zh-Hant".
package im.getsocial.sdk.internal.language;

public final class LanguageNormalizer {
    private LanguageNormalizer() {
    }

    /** Throws IllegalArgumentException for a code no supported language matches. */
    public static String normalize(String language) {
        if (language == null) {
            throw new IllegalArgumentException("Language is null");
        }
        String tag = language.trim().replace('_', '-');
        int dash = tag.indexOf('-');
        String[] candidates = {tag, tag.toLowerCase(), dash < 0 ? tag : tag.substring(0, dash).toLowerCase()};
        for (String candidate : candidates) {
            if (LanguageUtils.isSupported(candidate)) {
                return candidate;
            }
            String group = LanguageUtils.getLanguageGroup(candidate);
            if (group != null) {
                return group;
            }
        }
        throw new IllegalArgumentException("Language " + language + " is not supported");
    }
}
