// Stand-in for the social SDK's IdentitiesConverter (the SDK is not served by any registry):
// turns a user's identities into a map from provider to the user's id there.
package im.getsocial.sdk.usermanagement.internal.converters;

import im.getsocial.sdk.internal.network.model.IdentityDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IdentitiesConverter {
    private IdentitiesConverter() {
    }

    public static Map<String, String> toIdentityMap(List<IdentityDto> identities) {
        Map<String, String> map = new HashMap<>();
        if (identities != null) {
            for (IdentityDto identity : identities) {
                map.put(identity.provider, identity.providerUserId);
            }
        }
        return map;
    }

    public static Map<String, String> convert(List<IdentityDto> identities) {
        return toIdentityMap(identities);
    }
}
