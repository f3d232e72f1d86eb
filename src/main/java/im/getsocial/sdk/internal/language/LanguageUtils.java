/*
 * Checks language codes against a fixed supported list and maps specific regional Chinese codes to
 * their script group.
 */
package im.getsocial.sdk.internal.language;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class LanguageUtils {
	/**
	 * Entries are matched exactly and case-sensitively, so "pt-BR" does not match the stored
	 * "pt-br".
	 */
	final static String[] supportedLanguages = {"zh-Hans","zh-Hant","da","nl","en","fr","de","is","id","it","ja","ko","ms","nb","pl","pt","pt-br","ru","es","sv","tl","tr","uk","vi"};
	/**
	 * Maps each group key to the variant codes that belong to it. No variant appears under two
	 * keys, so the HashMap's iteration order cannot change which group is found.
	 */
	private static final Map<String, List<String>> languageVariants = new HashMap<String, List<String>>();
	static {
		// Language groups and the specific variants they cover
		languageVariants.put("zh-Hans", Arrays.asList("zh", "zh-CN", "zh-SG"));
		languageVariants.put("zh-Hant", Arrays.asList("zh-TW", "zh-HK"));
	}
	
	private LanguageUtils(){}
	
	public static boolean isSupported(final String language) {
		// Uses an exact list lookup: "zh" returns false even though it is a variant of the
		// supported "zh-Hans".
		return Arrays.asList(supportedLanguages).contains(language);
	}

	public static String getLanguageGroup(final String cleanLanguage) {
		Iterator<Entry<String, List<String>>> iter = languageVariants.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, List<String>> languageVariant = iter.next();
			// For example, "zh-HK" finds the "zh-Hant" group. A code outside every group, such as
			// "en", falls through to null.
			if (languageVariant.getValue().contains(cleanLanguage)) {
				return languageVariant.getKey();
			}
		}
		return null;
	}
	
}
