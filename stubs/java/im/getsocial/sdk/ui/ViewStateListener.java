// Stand-in for the social SDK's ViewStateListener (the SDK is not served by any registry): hears
// an SDK view open and close.
package im.getsocial.sdk.ui;

public interface ViewStateListener {
    void onOpen();

    void onClose();
}
