package im.getsocial.sdk.iap;

import im.getsocial.sdk.internal.common.util.Check;

/**
 * Purchase details for sending. The constructor is package-private, so callers build instances
 * through Builder.
 */
public class PurchaseData {

    private String productId;

    /**
     * Product Type
     */
    private ProductType productType;

    /**
     * Product Title
     */
    private String productTitle;

    /**
     * Purchase price.
     */
    private float price;

    /**
     * Purchase price unit (Example: USD, EUR, JPY, etc.) Please refer to ISO-4217 for complete list of country/currency code.
     */
    private String priceCurrency;

    /**
     * Purchase date
     */
    private long purchaseDate;

    /**
     * Purchase ID
     */
    private String purchaseId;

    /**
     * Purchase receipt validation result, 0 if not validated.
     */
    private long validationResult = 0;

    PurchaseData() {
    }

    /**
     * Get product id.
     *
     * @return Product id.
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Get product type.
     *
     * @return Product type: item or subscription.
     */
    public ProductType getProductType() {
        return productType;
    }

    /**
     * Get product title.
     *
     * @return Product title.
     */
    public String getProductTitle() {
        return productTitle;
    }

    /**
     * Get product price.
     *
     * @return Product price.
     */
    public float getPrice() {
        return price;
    }

    /**
     * Get product price currency code.
     *
     * @return Product price currency code.
     */
    public String getPriceCurrency() {
        return priceCurrency;
    }

    /**
     * Get purchase date.
     *
     * @return Purchase date.
     */
    public long getPurchaseDate() {
        return purchaseDate;
    }

    /**
     * Get purchase id.
     *
     * @return Purchase id.
     */
    public String getPurchaseId() {
        return purchaseId;
    }

    /**
     * Get purchase receipt validation result.
     *
     * @return Validation result.
     */
    public long getValidationResult() {
        return validationResult;
    }

    /**
     * Checks if {@link PurchaseData} can be sent to the GetSocial.
     *
     * @return true if there is enough data inside {@link PurchaseData}.
     */
    public boolean canSend() {
        // Requires product id, type, title and currency. Price, date, purchase id and validation
        // result are not checked, so a price of 0 still passes.
        return Check.isNotNullOrEmpty(productId)
                && Check.isNotNull(productType)
                && Check.isNotNullOrEmpty(productTitle)
                && Check.isNotNullOrEmpty(priceCurrency)
                && Check.isNotNullOrEmpty(productId);
    }

    /**
     * Purchase product type.
     */
    public enum ProductType {

        /**
         * Item.
         */
        ITEM("item"),

        /**
         * Subscription.
         */
        SUBSCRIPTION("subscription");

        private final String _productType;

        ProductType(String productType) {
            _productType = productType;
        }

        @Override
        public final String toString() {
            // Gives the wire value, either "item" or "subscription".
            return _productType.toLowerCase();
        }
    }

    /**
     * Fills one PurchaseData in place. Setters may be called in any order and a later call
     * overwrites an earlier one.
     */
    public static class Builder {
        PurchaseData
                purchaseData = new PurchaseData();

        /**
         * Lets callers read the product id before build.
         */
        public String getProductId() {
            return purchaseData.productId;
        }

        public Builder withProductId(String productId) {
            purchaseData.productId = productId;
            return this;
        }

        public Builder withProductType(ProductType productType) {
            purchaseData.productType = productType;
            return this;
        }

        public Builder withPrice(float price) {
            purchaseData.price = price;
            return this;
        }

        public Builder withPriceCurrency(String priceCurrency) {
            purchaseData.priceCurrency = priceCurrency;
            return this;
        }

        public Builder withPurchaseDate(long purchaseDate) {
            purchaseData.purchaseDate = purchaseDate;
            return this;
        }

        public Builder withProductTitle(String productTitle) {
            purchaseData.productTitle = productTitle;
            return this;
        }

        public Builder withPurchaseId(String purchaseId) {
            purchaseData.purchaseId = purchaseId;
            return this;
        }

        public Builder withValidationResult(long validationResult) {
            purchaseData.validationResult = validationResult;
            return this;
        }

        /**
         * Returns the same instance each time, so with calls made after build change an object
         * already handed out.
         */
        public PurchaseData build() {
            return purchaseData;
        }
    }
}
