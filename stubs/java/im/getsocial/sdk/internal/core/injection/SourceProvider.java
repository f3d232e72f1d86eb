// Stand-in for the social SDK's SourceProvider (the SDK is not served by any registry).
package im.getsocial.sdk.internal.core.injection;

public interface SourceProvider {
    Source getSource();
}
