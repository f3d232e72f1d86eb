/*
 * Checks that NotificationContent keeps the last value set for each field and that
 * NotificationContentHolder reads the content through to later changes. Fields never set read back
 * as null.
 */
package im.getsocial.sdk.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Collections;

public class NotificationContentTest {

    @Test
    public void laterValuesOverwriteEarlierOnes() {
        // The title is set twice and key "k" is added twice, once alone and once from a map, so
        // only the later values should remain.
        NotificationContent content = NotificationContent.notificationWithText("Hallo")
                .withTitle("A").withTitle("B")
                .addActionData("k", "1").addActionData(Collections.singletonMap("k", "2"))
                .addTemplatePlaceholder("p", "x");
        NotificationContentHolder holder = new NotificationContentHolder(content);
        assertEquals("B", holder.getTitle());
        assertEquals("Hallo", holder.getText());
        assertEquals(Collections.singletonMap("k", "2"), holder.getActionData());
        assertEquals(Collections.singletonMap("p", "x"), holder.getTemplatePlaceholders());
        // Neither an action nor a template was set, so both read as null.
        assertNull(holder.getAction());
        assertNull(holder.getTemplateName());
    }

    @Test
    public void theHolderFollowsLaterChanges() {
        NotificationContent content = NotificationContent.notificationFromTemplate("welcome");
        // The holder is built before the content changes below.
        NotificationContentHolder holder = new NotificationContentHolder(content);
        content.withAction(3).addActionData("k", "v");
        // The holder sees the action and action data added after it was built, so it reads the
        // live content rather than a snapshot.
        assertEquals(Integer.valueOf(3), holder.getAction());
        assertEquals("welcome", holder.getTemplateName());
        assertEquals("v", holder.getActionData().get("k"));
        // Content made from a template has no text.
        assertNull(holder.getText());
    }
}
