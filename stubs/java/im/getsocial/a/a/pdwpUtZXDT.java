// Stand-in for the social SDK's JSON object type (the SDK is not served by any registry):
// a map of a parsed JSON object, in the order of its keys.
package im.getsocial.a.a;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class pdwpUtZXDT<K, V> extends LinkedHashMap<K, V> {

    public pdwpUtZXDT() {
    }

    public pdwpUtZXDT(Map<? extends K, ? extends V> map) {
        super(map);
    }

    /** Writes a map, with its nested maps and lists, as JSON text. */
    public static String a(Map<?, ?> map) {
        return new JSONObject(map).toString();
    }
}
