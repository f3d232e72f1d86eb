/*
 * Checks PurchaseData's builder and the rule that decides whether a purchase may be sent. The
 * builder fills and returns one shared instance, so build() results change with later builder
 * calls.
 */
package im.getsocial.sdk.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PurchaseDataTest {

    @Test
    public void theBuilderFillsOneInstance() {
        PurchaseData.Builder builder = new PurchaseData.Builder().withProductId("gold").withPrice(1.99f);
        // build() returns the instance the builder keeps filling.
        PurchaseData data = builder.build();
        // Changing the builder after build() is seen through the earlier result.
        builder.withProductId("silver");
        assertSame(data, builder.build());
        assertEquals("silver", data.getProductId());
        assertEquals(1.99f, data.getPrice(), 0f);
    }

    @Test
    public void sendingNeedsIdTypeTitleAndCurrency() {
        PurchaseData.Builder builder = new PurchaseData.Builder().withProductId("gold")
                .withProductType(PurchaseData.ProductType.ITEM).withProductTitle("Gold");
        // Id, type and title are set but no currency, so sending is refused.
        assertFalse(builder.build().canSend());
        assertTrue(builder.withPriceCurrency("EUR").build().canSend());
        // An empty title counts as missing.
        assertFalse(builder.withProductTitle("").build().canSend());
        // Every field but the product type is set, and that alone blocks sending.
        assertFalse(new PurchaseData.Builder().withProductId("gold").withProductTitle("Gold")
                .withPriceCurrency("EUR").build().canSend());
    }

    @Test
    public void productTypesHaveWireNames() {
        // toString gives the lower-case name used on the wire.
        assertEquals("item", PurchaseData.ProductType.ITEM.toString());
        assertEquals("subscription", PurchaseData.ProductType.SUBSCRIPTION.toString());
    }
}
