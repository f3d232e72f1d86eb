// Stand-in for the social SDK's PurchaseObserver (the SDK is not served by any registry).
package im.getsocial.sdk.internal.util;

public interface PurchaseObserver {
    void start();

    void restorePurchases();
}
