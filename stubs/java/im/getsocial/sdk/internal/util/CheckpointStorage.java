// Stand-in for the social SDK's CheckpointStorage (the SDK is not served by any registry): named
// texts kept in memory.
package im.getsocial.sdk.internal.util;

import java.util.HashMap;
import java.util.Map;

public class CheckpointStorage {
    private final Map<String, String> values = new HashMap<>();

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return get(key);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }
}
