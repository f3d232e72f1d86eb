// Stand-in for the social SDK's Source (the SDK is not served by any registry): where a value
// comes from.
package im.getsocial.sdk.internal.core.injection;

public enum Source {
    APP
}
