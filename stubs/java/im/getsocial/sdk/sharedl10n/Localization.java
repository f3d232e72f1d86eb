// Stand-in for the social SDK's Localization (the SDK is not served by any registry): the texts of
// one language, de for "de", nl for "nl" and LanguageStrings' English for any other.
package im.getsocial.sdk.sharedl10n;

import im.getsocial.sdk.internal.language.resolver.CoreLanguageProvider;
import im.getsocial.sdk.internal.language.resolver.LanguageResolver;
import im.getsocial.sdk.sharedl10n.generated.LanguageStrings;
import im.getsocial.sdk.sharedl10n.generated.de;
import im.getsocial.sdk.sharedl10n.generated.nl;

public final class Localization {
    private final LanguageStrings strings;

    /** The SDK's language, as the injector makes it. */
    public Localization() {
        this(LanguageResolver.resolveLanguage(new CoreLanguageProvider().getSdkName()));
    }

    private Localization(String language) {
        if ("de".equals(language)) {
            strings = new de();
        } else if ("nl".equals(language)) {
            strings = new nl();
        } else {
            strings = new LanguageStrings();
        }
    }

    public static Localization forLanguage(String language) {
        return new Localization(language);
    }

    public LanguageStrings strings() {
        return strings;
    }
}
