// Stand-in for the social SDK's post author as its server sends it (the SDK is not served by any
// registry); the flags may be missing.
package im.getsocial.sdk.internal.network.model;

import java.util.List;
import java.util.Map;

public class PostAuthorDto {
    public String userId;
    public String displayName;
    public String avatarUrl;
    public List<IdentityDto> identities;
    public Map<String, String> publicProperties;
    public Boolean verified;
    public Boolean followedByMe;
}
