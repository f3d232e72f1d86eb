// Stand-in for the social SDK's PurchaseReporter to its analytics server (the server is not part
// of this project): logs each reported purchase.
package im.getsocial.sdk.internal.analytics.tracking;

import im.getsocial.sdk.iap.PurchaseData;
import im.getsocial.sdk.internal.util.logging.Logger;
import im.getsocial.sdk.internal.util.logging.LoggerFactory;

public class PurchaseReporter {
    private static final Logger log = LoggerFactory.getLogger(PurchaseReporter.class);

    public void reportPurchase(PurchaseData purchase) {
        log.debug("Purchase " + purchase.getPurchaseId() + " of " + purchase.getProductId());
    }
}
