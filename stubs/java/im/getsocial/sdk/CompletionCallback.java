// Stand-in for the social SDK's CompletionCallback (the SDK is not served by any registry):
// told when a call without a result is done, or its error.
package im.getsocial.sdk;

public interface CompletionCallback {
    void onSuccess();

    void onFailure(GetSocialException error);
}
