/*
 * Checks that LanguageResolver turns raw locale codes into supported languages and falls back to
 * English.
 */
package im.getsocial.sdk.internal.language.resolver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageResolverTest {

    @Test
    public void codesAreNormalisedToSupportedLanguages() {
        // A region the list lacks is dropped, leaving the base language.
        assertEquals("de", LanguageResolver.resolveLanguage("de-AT"));
        // An underscore becomes a hyphen and the region is lower-cased to match the supported
        // "pt-br".
        assertEquals("pt-br", LanguageResolver.resolveLanguage("pt_BR"));
        // A Chinese region maps to its script group rather than to plain "zh".
        assertEquals("zh-Hant", LanguageResolver.resolveLanguage("zh-TW"));
        assertEquals("nl", new LanguageResolver().resolve("nl"));
    }

    @Test
    public void unsupportedOrMissingLanguagesFallBackToEnglish() {
        // Unknown codes and null both resolve to "en".
        assertEquals("en", LanguageResolver.resolveLanguage("xx-YY"));
        assertEquals("en", LanguageResolver.resolveLanguage(null));
    }
}
