// Stand-in for the social SDK's JSON parser (the SDK is not served by any registry): hands the
// text to org.json and returns objects as im.getsocial.a.a.pdwpUtZXDT, arrays as
// im.getsocial.a.a.upgqDBbsrL, JSON null as null.
package im.getsocial.a.a.a;

import im.getsocial.a.a.upgqDBbsrL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

public class cjrhisSQCL {

    /** The second argument is not used here; the callers pass null. */
    public Object a(String json, Object containerFactory) throws pdwpUtZXDT {
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();
            // org.json reads bare words as strings and stops after the first value; JSON does not.
            boolean bareWord = value instanceof String && !json.trim().startsWith("\"");
            if (bareWord || tokener.nextClean() != 0) {
                throw new pdwpUtZXDT(1, "Not a JSON value: " + json);
            }
            return convert(value);
        } catch (JSONException e) {
            throw new pdwpUtZXDT(1, e.getMessage());
        }
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            im.getsocial.a.a.pdwpUtZXDT<String, Object> map = new im.getsocial.a.a.pdwpUtZXDT<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            upgqDBbsrL<Object> list = new upgqDBbsrL<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
