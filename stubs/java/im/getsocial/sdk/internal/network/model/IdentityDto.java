// Stand-in for the social SDK's identity as its server sends it (the SDK is not served by any
// registry): a provider and the user's id there.
package im.getsocial.sdk.internal.network.model;

public class IdentityDto {
    public String provider;
    public String providerUserId;
}
