/*
 * Runs as PurchaseTracker's post-connect callback to fetch product details for SKUs missing from
 * its cache. It builds SkuDetailsParams reflectively from the SKU list and product type, then
 * calls querySkuDetailsAsync on the tracker's current client with a proxy listener. On a
 * successful response it saves the verifier's checkpoint, caches each SkuDetails by SKU in the
 * tracker, and reports the whole batch of purchases.
 */
package im.getsocial.sdk.internal.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Queries product details for the given SKUs and reports the purchases once they arrive.
 */
@SuppressWarnings("unused")
class SkuDetailsTask implements Runnable {

    /**
     * Holds the PurchaseData.Builder list from the verifier; the checkpoint is stored only after a
     * successful details response.
     */
    final List purchases;
    final List skus;
    final String checkpoint;
    final PurchaseTracker tracker;
    final String productType;
    final Method querySkuDetails;

    SkuDetailsTask(PurchaseTracker tracker, List skus, String productType, Method querySkuDetails, String checkpoint, List purchases) {
        this.tracker = tracker;
        this.skus = skus;
        this.productType = productType;
        this.querySkuDetails = querySkuDetails;
        this.checkpoint = checkpoint;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        try {
            // newBuilder is static, so it is invoked with a null target.
            Object builder = PurchaseTracker.findMethod(Class.forName("com.android.billingclient.api.SkuDetailsParams"), "newBuilder").invoke(null);
            Method setType = PurchaseTracker.findMethod(builder.getClass(), "setType");
            PurchaseTracker.findMethod(builder.getClass(), "setSkusList").invoke(builder, skus);
            setType.invoke(builder, productType);

            Object params = PurchaseTracker.findMethod(builder.getClass(), "build").invoke(builder);
            Class<?> skuDetailsListener = Class.forName("com.android.billingclient.api.SkuDetailsResponseListener");
            PurchaseTracker.log.debug("Invoke querySkuDetailsAsyncMethod to get product details");
            // The tracker's client is read when the task runs, which is the one created by the
            // forced setup that scheduled it.
            querySkuDetails.invoke(tracker.billingClient, params, Proxy.newProxyInstance(skuDetailsListener.getClassLoader(), new Class<?>[]{skuDetailsListener}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    PurchaseTracker.log.debug("listener invoked");
                    if (method.getName().equalsIgnoreCase("onSkuDetailsResponse")) {
                        int resultCode = (int) args[0];
                        List<Object> items = (List) args[1];

                        PurchaseTracker.log.debug("Received product details, response code:" + resultCode);
                        // Any non-zero code or null list leaves the stored checkpoint unchanged
                        // and reports nothing.
                        if (resultCode == 0 && items != null) {
                            String checkpointName = "inapp".equalsIgnoreCase(productType) ? "last_iap_checkpoint" : "last_iap_checkpoint_subscription";
                            tracker.checkpointStorage.put(checkpointName, checkpoint);

                            for (Object item : items) {
                                // Keyed by getSku, so reportPurchases can find details by each
                                // purchase's product id.
                                String sku = (String) PurchaseTracker.findMethod(item.getClass(), "getSku").invoke(item);
                                tracker.skuDetailsCache.put(sku, item);
                            }
                            // Reports every purchase in the batch, including those whose details
                            // were cached before.
                            tracker.reportPurchases(purchases);
                        }
                    }
                    return null;
                }
            }));

        } catch (Exception e) {
            PurchaseTracker.log.debug(e);
        }
    }
}
