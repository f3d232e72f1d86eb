/*
 * Holds size limits for a named cache: one overall maximum and a per-network-type size, each with
 * a fallback when no value is given.
 */
package im.getsocial.sdk.internal.util;

import java.util.HashMap;
import java.util.Map;

public class CacheConfig {
    private final String name;
    private final long maxSize;
    private final Map<String, Long> sizes;

    public CacheConfig(String name, Long maxSize) {
        this.name = name;
        // A null maxSize falls back to 10 * 1024 * 1024 = 10485760 bytes.
        this.maxSize = maxSize == null ? 10 * 1024 * 1024L : maxSize;
        sizes = new HashMap<>();
    }

    public final String getName() {
        return name;
    }

    public final int getSize(String networkType) {
        Long size = sizes.get(networkType);

        // Unknown network types, and types stored with a null size, both return 500 * 1024 =
        // 512000.
        return size == null ? 500 * 1024 : size.intValue();
    }

    public final void setSize(String networkType, Long diskSize) {
        sizes.put(networkType, diskSize);
    }

    public final long getMaxSize() {
        return maxSize;
    }
}
