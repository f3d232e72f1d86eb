// Stand-in for the social SDK's public user as its server sends it (the SDK is not served by any
// registry).
package im.getsocial.sdk.internal.data.models;

import im.getsocial.sdk.internal.network.model.IdentityDto;

import java.util.List;
import java.util.Map;

public class PublicUserModel {
    public String id;
    public String avatarUrl;
    public String displayName;
    public List<IdentityDto> identities;
    public Map<String, String> publicProperties;
    public Map<String, String> extraData;
}
