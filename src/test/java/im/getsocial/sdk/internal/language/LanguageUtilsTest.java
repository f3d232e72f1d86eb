/*
 * Checks which language codes LanguageUtils accepts and how regional Chinese codes map to their
 * script group.
 */
package im.getsocial.sdk.internal.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageUtilsTest {

    @Test
    public void supportIsExactAndCaseSensitive() {
        // Matching is exact: "pt-br" and "zh-Hans" pass, but other letter case does not.
        assertTrue(LanguageUtils.isSupported("pt-br"));
        assertTrue(LanguageUtils.isSupported("zh-Hans"));
        assertFalse(LanguageUtils.isSupported("pt-BR"));
        assertFalse(LanguageUtils.isSupported("zh-hans"));
        // A bare "zh" is refused; only the script forms are supported.
        assertFalse(LanguageUtils.isSupported("zh"));
    }

    @Test
    public void variantsBelongToTheirGroup() {
        assertEquals("zh-Hans", LanguageUtils.getLanguageGroup("zh-SG"));
        assertEquals("zh-Hant", LanguageUtils.getLanguageGroup("zh-HK"));
        assertNull(LanguageUtils.getLanguageGroup("en"));
        // Group lookup is case-sensitive too, so a lower-case region gives null.
        assertNull(LanguageUtils.getLanguageGroup("zh-sg"));
    }
}
