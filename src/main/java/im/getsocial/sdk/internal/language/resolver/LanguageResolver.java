/*
 * Adapts language normalization to the ValueResolver interface. It falls back to English whenever
 * the normalizer rejects the input.
 */
package im.getsocial.sdk.internal.language.resolver;

import im.getsocial.sdk.internal.core.logging.Logger;
import im.getsocial.sdk.internal.core.logging.LoggerFactory;
import im.getsocial.sdk.internal.function.ValueResolver;
import im.getsocial.sdk.internal.language.LanguageNormalizer;

public final class LanguageResolver implements ValueResolver {

	private static final Logger logger = LoggerFactory.getLogger(LanguageResolver.class);

	@Override
	public final Object resolve(Object languageObj) {
		// A non-String argument fails here with a ClassCastException, which the fallback below
		// does not catch.
		return resolveLanguage((String)languageObj);
	}

	public static String resolveLanguage(String language) {
		try {
			return LanguageNormalizer.normalize(language);
		} catch (IllegalArgumentException e) {
			logger.debug("Returning default language en");
			return "en";
		}
	}
}
