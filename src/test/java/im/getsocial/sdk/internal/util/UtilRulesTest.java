/*
 * Checks CacheConfig defaults and size storage, and how NetworkInfo names a connection and answers
 * type questions.
 */
package im.getsocial.sdk.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilRulesTest {

    @Test
    public void cacheSizesHaveDefaults() {
        // A null max size falls back to 10485760, which is 10 * 1024 * 1024.
        CacheConfig config = new CacheConfig("images", null);
        assertEquals(10485760L, config.getMaxSize());
        assertEquals(512000, config.getSize("WIFI"));
        // 1L << 32 | 7 is 4294967303; the stored size reads back as 7, its low 32 bits.
        config.setSize("WIFI", 1L << 32 | 7);
        assertEquals(7, config.getSize("WIFI"));
        // A given max size replaces the default.
        assertEquals(99L, new CacheConfig("images", 99L).getMaxSize());
    }

    @Test
    public void networkInfoNamesTypeAndSubtype() {
        // The no-argument constructor stands for having no network.
        assertEquals("NO_NETWORK", new NetworkInfo().toDisplayString());
        NetworkInfo mobile = new NetworkInfo("MOBILE", "lte");
        assertEquals("MOBILE/lte", mobile.toDisplayString());
        assertTrue(mobile.isLte());
        assertFalse(mobile.is3G());
        assertFalse(mobile.isWifi());
        // The type check for wifi ignores case.
        assertTrue(new NetworkInfo("wifi", null).isWifi());
        assertTrue(new NetworkInfo("MOBILE", "3g").is3G());
    }
}
