// Stand-in for the social SDK's JoinableList (the SDK is not served by any registry):
// a list whose entries join into one text.
package im.getsocial.common.collections;

import java.util.ArrayList;
import java.util.List;

public class JoinableList<E> extends ArrayList<E> {

    /** Joins the entries, one a line. */
    public static String join(List<String> list) {
        return String.join("\n", list);
    }
}
