// Stand-in for the social SDK's MediaType (the SDK is not served by any registry): the kind of an
// uploaded medium.
package im.getsocial.sdk.internal.media.model;

public enum MediaType {
    IMAGE,
    VIDEO
}
