/*
 * Tracks Play Billing purchases entirely through reflection and dynamic proxies, with no
 * compile-time reference to the billing library's types. restorePurchases first checks settings
 * and the billing permission. It then builds and connects a BillingClient and stores a callback in
 * postConnect, which runs once the connection reports setup finished. That callback reads in-app
 * and subscription purchases, sends their JSON and signatures to PurchaseVerifier with a stored
 * checkpoint, and fetches product details through SkuDetailsTask for SKUs not yet in
 * skuDetailsCache. reportPurchases then fills in price, title and currency from that cache and
 * hands each purchase to the reporter.
 */
package im.getsocial.sdk.internal.util;

import android.content.Context;
import android.os.Looper;

import im.getsocial.common.collections.JoinableList;
import im.getsocial.sdk.Callback;
import im.getsocial.sdk.GetSocialException;
import im.getsocial.sdk.iap.PurchaseData;
import im.getsocial.sdk.iap.internal.settings.PurchaseSettings;
import im.getsocial.sdk.internal.analytics.tracking.PurchaseReporter;
import im.getsocial.sdk.internal.entities.VerifyResult;
import im.getsocial.sdk.internal.util.injection.Inject;
import im.getsocial.sdk.internal.util.injection.Injector;
import im.getsocial.sdk.internal.util.logging.Logger;
import im.getsocial.sdk.internal.util.logging.LoggerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks in-app purchases by talking to the Play Billing library through reflection.
 */
@SuppressWarnings("unused")
public class PurchaseTracker implements PurchaseObserver, InvocationHandler {

    /**
     * Package-visible so SkuDetailsTask logs through the same logger.
     */
    static final Logger log = LoggerFactory.getLogger(PurchaseTracker.class);
    /**
     * Maps a product id to the billing library's SkuDetails object. SkuDetailsTask fills it,
     * verifyPurchases and reportPurchases read it, and the shown code never removes entries.
     */
    final Map<String, Object> skuDetailsCache;
    /**
     * Billing prices arrive in micros, so one currency unit is 1000000.
     */
    private final static BigDecimal MICROS_PER_UNIT = new BigDecimal(1000000);
    /**
     * Static and shared by all instances: -1 means not yet checked and 0 means granted, since
     * Android's PERMISSION_GRANTED is 0.
     */
    private static int lastKnownBillingPermission = -1;
    @Inject
    Context context;
    @Inject
    PurchaseReporter reporter;
    @Inject
    CheckpointStorage checkpointStorage;
    @Inject
    PurchaseSettings settings;
    @Inject
    PurchaseVerifier verifier;
    /**
     * Holds the BillingClient as a plain Object. It is null until the first setup and replaced on
     * each forced setup.
     */
    Object billingClient;
    /**
     * Only one pending callback is kept, so a later setup call replaces an earlier one that has
     * not yet run.
     */
    private Runnable postConnect;

    public PurchaseTracker() {
        // Fills the @Inject fields, which canTrackPurchases and the reporting path rely on.
        Injector.inject(this);
        skuDetailsCache = new HashMap<>();
    }

    /**
     * Matches by name only, ignoring case and parameter types, and returns the first public method
     * getMethods lists. With overloads, the one picked depends on that order. It throws
     * IllegalArgumentException when no method matches.
     */
    static Method findMethod(Class<?> clazz, String name) {
        for (Method method : clazz.getMethods()) {
            if (method.getName().equalsIgnoreCase(name)) {
                return method;
            }
        }
        throw new IllegalArgumentException("Method " + name + " not found");
    }

    @Override
    public final void start() {
        restorePurchases();
    }

    @Override
    public final void restorePurchases() {
        if (!canTrackPurchases()) {
            log.debug("Cannot track purchases");
            return;
        }
        // Both product types are queried only after the client connects, or at once if a client
        // already exists.
        setupBillingClient(false, new Runnable() {
            @Override
            public void run() {
                log.debug("Checking purchase history");
                queryPurchaseHistory("inapp");
                queryPurchaseHistory("subs");
            }
        });
    }

    private void setupBillingClient(boolean forceStart, Runnable runnable) {
        log.debug("Setup billing thread, forced: " + forceStart);
        // Stored before the branch, so both the new-client path and the reuse path run this
        // runnable.
        this.postConnect = runnable;
        // A new client is built when none exists or when forced. Otherwise the existing client is
        // reused, and the callback runs synchronously with result 0.
        if (billingClient == null || forceStart) {
            try {
                // Looper.prepare throws if the thread already has a Looper, hence the check.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                Class<?> billingClientObj = Class.forName("com.android.billingclient.api.BillingClient");
                if (billingClientObj != null) {
                    Method newBuilderMethod = findMethod(billingClientObj, "newBuilder");
                    Object builderInstance = newBuilderMethod.invoke(null, context);
                    Class<?> purchaseListenerObj = Class.forName("com.android.billingclient.api.PurchasesUpdatedListener");
                    // This object handles the listener calls through invoke. Purchase update
                    // callbacks fall through there and are ignored.
                    Object listener = Proxy.newProxyInstance(purchaseListenerObj.getClassLoader(), new Class[]{purchaseListenerObj}, this);
                    Object builderWithListener = findMethod(builderInstance.getClass(), "setListener").invoke(builderInstance, listener);
                    billingClient = findMethod(builderWithListener.getClass(), "build").invoke(builderWithListener);
                    Class<?> clientStateListenerObj = Class.forName("com.android.billingclient.api.BillingClientStateListener");
                    Object clientStateListener = Proxy.newProxyInstance(clientStateListenerObj.getClassLoader(), new Class[]{clientStateListenerObj}, this);
                    Method setupFinishedMethod = findMethod(billingClient.getClass(), "startConnection");
                    // Connection is asynchronous: postConnect runs only when the
                    // onBillingSetupFinished callback reaches invoke.
                    setupFinishedMethod.invoke(billingClient, clientStateListener);
                }

            } catch (Exception e) {
                log.debug("Could not start BillingClient, error: ", e);
            }
        } else {
            onSetupFinished(0);
        }
    }

    private void onSetupFinished(int resultCode) {
        log.debug("Billing client setup finished, response: " + resultCode);
        if (postConnect != null) {
            log.debug("Calling cached runnable");
            postConnect.run();
        }
    }

    private boolean canTrackPurchases() {
        log.debug("can track method invoked");
        if (!settings.isTrackingEnabled()) {
            log.debug("Purchase tracking is disabled");
            return false;
        }

        // The permission is looked up once, and the result is kept in the static field.
        if (lastKnownBillingPermission == -1) {
            lastKnownBillingPermission = context.checkCallingOrSelfPermission("com.android.vending.BILLING");
        }

        try {
            // A granted permission also needs the billing service interface class to load. If it
            // doesn't load, the cache resets to -1 so the next call checks again.
            if (lastKnownBillingPermission == 0) {
                Class.forName("com.android.vending.billing.IInAppBillingService");
            }
        } catch (Throwable t) {
            log.debug("Failed to find billing service:");
            log.debug(t);
            lastKnownBillingPermission = -1;
            return false;
        }

        log.debug("IAP permission granted: " + (lastKnownBillingPermission == 0));
        return lastKnownBillingPermission == 0;
    }

    private void queryPurchaseHistory(final String productType) {
        try {
            log.debug("Reading purchase history, product type: " + productType);
            // queryPurchases returns its result synchronously, and its response code and list are
            // read reflectively.
            Method queryPurchases = findMethod(billingClient.getClass(), "queryPurchases");
            Object purchaseResult = queryPurchases.invoke(billingClient, productType);
            Method getResponseCode = purchaseResult.getClass().getMethod("getResponseCode");
            Method getPurchasesList = purchaseResult.getClass().getMethod("getPurchasesList");

            int responseCode = (int) getResponseCode.invoke(purchaseResult);
            List<Object> purchases = (List<Object>) getPurchasesList.invoke(purchaseResult);
            log.debug("purchase history response code:" + responseCode + ", size: " + (purchases == null ? "null" : purchases.size()));

            // Only response code 0 with a non-null list proceeds. An empty list reaches
            // verifyPurchases and stops at its size check.
            if (responseCode == 0 && purchases != null) {
                verifyPurchases(purchases, productType);
            }
        } catch (Exception e) {
            log.debug(e);
        }
    }

    private void verifyPurchases(List<Object> purchases, final String productType) {
        try {
            // These are parallel lists: the signature at index i belongs to the JSON at index i.
            final JoinableList<String> data = new JoinableList<>();
            final JoinableList<String> signatures = new JoinableList<>();

            for (Object purchase : purchases) {
                Method getJson = purchase.getClass().getMethod("getOriginalJson");
                Method getSignature = purchase.getClass().getMethod("getSignature");

                data.add((String) getJson.invoke(purchase));
                signatures.add((String) getSignature.invoke(purchase));
            }

            // Nothing goes to the verifier when there are no purchases or the two counts differ.
            if (data.size() == 0 || signatures.size() == 0 || data.size() != signatures.size()) {
                return;
            }
            // Each product type keeps its own checkpoint key; "subs" and any other value use the
            // subscription key.
            final String checkpointName = "inapp".equalsIgnoreCase(productType) ? "last_iap_checkpoint" : "last_iap_checkpoint_subscription";
            String checkpoint = checkpointStorage.get(checkpointName);

            PurchaseVerifier.verify(JoinableList.join(data).getBytes(), JoinableList.join(signatures).getBytes(), checkpoint, new Callback() {

                @Override
                public void onSuccess(Object result) {
                    VerifyResult verifyResult = (VerifyResult) result;
                    List<String> unknownSkus = new ArrayList<>();
                    for (PurchaseData.Builder purchase : (List<PurchaseData.Builder>) verifyResult.getPurchases()) {
                        // "inapp" maps to ITEM and anything else maps to SUBSCRIPTION.
                        PurchaseData.ProductType type = "inapp".equalsIgnoreCase(productType) ? PurchaseData.ProductType.ITEM : PurchaseData.ProductType.SUBSCRIPTION;
                        purchase.withProductType(type);
                        // Ids are not de-duplicated, so two purchases of the same uncached product
                        // add its id twice.
                        if (!skuDetailsCache.keySet().contains(purchase.getProductId())) {
                            unknownSkus.add(purchase.getProductId());
                        }
                    }

                    try {
                        // The lookup happens before branching, so if the method is missing the
                        // exception is logged and nothing is reported, even when every SKU is
                        // cached.
                        Method querySkuDetailsAsyncMethod = findMethod(billingClient.getClass(), "querySkuDetailsAsync");

                        log.debug("Getting product details of " + unknownSkus);
                        if (!unknownSkus.isEmpty()) {
                            // A forced setup builds a fresh client, and the task runs once that
                            // client connects. The verifier's new checkpoint travels with the
                            // task, which saves it only after details arrive.
                            setupBillingClient(true, new SkuDetailsTask(PurchaseTracker.this, unknownSkus, productType, querySkuDetailsAsyncMethod, (String) verifyResult.getCheckpoint(), (List) verifyResult.getPurchases()));
                        } else {
                            // Every SKU is already cached, so purchases are reported straight from
                            // the cache.
                            reportPurchases((List<PurchaseData.Builder>) verifyResult.getPurchases());
                        }
                    } catch (Exception e) {
                        log.debug(e);
                    }
                }

                @Override
                public void onFailure(GetSocialException error) {
                    log.debug("Could not return purchased items.", error);
                }
            });
        } catch (Exception e) {
            log.debug(e);
        }
    }

    /**
     * Package-visible so SkuDetailsTask can call it. Purchases with no cached details are skipped
     * without a log entry.
     */
    void reportPurchases(final List<PurchaseData.Builder> purchases) {
        try {
            for (PurchaseData.Builder purchase : purchases) {
                Object skuDetails = skuDetailsCache.get(purchase.getProductId());
                if (skuDetails != null) {
                    Method getCurrency = findMethod(skuDetails.getClass(), "getPriceCurrencyCode");
                    Method getTitle = findMethod(skuDetails.getClass(), "getTitle");
                    Method getPrice = findMethod(skuDetails.getClass(), "getPriceAmountMicros");

                    String currency = (String) getCurrency.invoke(skuDetails);
                    String title = (String) getTitle.invoke(skuDetails);
                    long priceInMicros = (long) getPrice.invoke(skuDetails);
                    // Example: 990000 micros / 1000000 = 0.99. Dividing by a power of ten always
                    // terminates, so BigDecimal.divide does not throw here.
                    float price = new BigDecimal(priceInMicros).divide(MICROS_PER_UNIT).floatValue();

                    purchase.withPrice(price).withProductTitle(title).withPriceCurrency(currency);
                    reporter.reportPurchase(purchase.build());
                }
            }
        } catch (Exception e) {
            // One failed purchase stops reporting of the rest of the list.
            e.printStackTrace();
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equalsIgnoreCase("onBillingSetupFinished")) {
            onSetupFinished((int) args[0]);
        }

        if (method.getName().equalsIgnoreCase("onBillingServiceDisconnected")) {
            log.debug("Billing client disconnected");
        }

        return null;
    }
}
