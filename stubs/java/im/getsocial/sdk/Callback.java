// Stand-in for the social SDK's Callback (the SDK is not served by any registry): receives the
// result of a call, or its error.
package im.getsocial.sdk;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(GetSocialException error);
}
