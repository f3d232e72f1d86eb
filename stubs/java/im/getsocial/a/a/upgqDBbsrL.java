// Stand-in for the social SDK's JSON array type (the SDK is not served by any registry):
// the list of a parsed JSON array.
package im.getsocial.a.a;

import java.util.ArrayList;

public class upgqDBbsrL<E> extends ArrayList<E> {
}
