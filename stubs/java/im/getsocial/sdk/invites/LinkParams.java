// Stand-in for the social SDK's LinkParams (the SDK is not served by any registry): the
// parameters that an invite link carries.
package im.getsocial.sdk.invites;

import java.util.HashMap;

public class LinkParams extends HashMap<String, Object> {
}
