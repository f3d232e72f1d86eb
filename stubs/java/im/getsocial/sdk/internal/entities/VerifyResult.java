// Stand-in for the social SDK's result of a purchase verification (the SDK is not served by any
// registry): the verified purchases (PurchaseData.Builder) and the new checkpoint.
package im.getsocial.sdk.internal.entities;

import java.util.List;

public class VerifyResult {
    private final List<?> purchases;
    private final String checkpoint;

    public VerifyResult(List<?> purchases, String checkpoint) {
        this.purchases = purchases;
        this.checkpoint = checkpoint;
    }

    public List<?> getPurchases() {
        return purchases;
    }

    public String getCheckpoint() {
        return checkpoint;
    }
}
