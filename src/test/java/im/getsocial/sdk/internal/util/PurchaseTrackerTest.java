/*
 * Checks that PurchaseTracker does nothing when no billing library is present, even with the
 * billing permission granted, and that its reflective method lookup ignores case. Robolectric
 * supplies a plain Application so the tracker can reach an Android context.
 */
package im.getsocial.sdk.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseTrackerTest {

    @Test
    public void withoutABillingLibraryNothingIsTracked() {
        PurchaseTracker tracker = new PurchaseTracker();
        // start() finds no billing library, so no client is created.
        tracker.start();
        assertNull(tracker.billingClient);

        // Granting the billing permission shows that the permission alone is not enough to create
        // a client.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.android.vending.BILLING");
        tracker.restorePurchases();
        assertNull(tracker.billingClient);
        // No client means no product details are fetched, so the cache stays empty.
        assertTrue(tracker.skuDetailsCache.isEmpty());
    }

    @Test
    public void methodsAreFoundByNameIgnoringCase() throws Exception {
        // "LENGTH" finds String.length, and invoking it on "abcde" returns 5.
        assertEquals(5, PurchaseTracker.findMethod(String.class, "LENGTH").invoke("abcde"));
        try {
            // A name with no match in any case throws, naming the method in the message.
            PurchaseTracker.findMethod(String.class, "getSku");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Method getSku not found", e.getMessage());
        }
    }
}
