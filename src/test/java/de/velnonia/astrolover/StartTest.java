/*
 * Starts the main activity with nothing saved and checks that only the login choices show while
 * the toolbar and navigation stay hidden.
 */
package de.velnonia.astrolover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import host.AppTestRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void withNothingSavedTheLoginScreenShows() {
        // Device.start() launches the activity through the app's own test runner; get() hands back
        // the running MainActivity.
        MainActivity activity = Device.start().get();

        assertTrue(activity.findViewById(R.id.tel_button).isShown());
        assertTrue(activity.findViewById(R.id.login_button).isShown());
        assertTrue(activity.findViewById(R.id.or).isShown());
        // The two chrome views are checked for GONE, so they take no layout space before login.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.navigation).getVisibility());
    }
}
