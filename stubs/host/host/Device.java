// The host (stand-in for a device): starts MainActivity under Robolectric as a launcher would, after
// installing Facebook's init provider (Robolectric installs no providers from the manifest), runs the main
// looper while answers arrive from the server stand-in, and reads the visible screen as text.
package host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import de.velnonia.astrolover.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public final class Device {
    private Device() {
    }

    public static ActivityController<MainActivity> start() {
        return start(null);
    }

    /** Starts MainActivity with this intent, e.g. the one a tapped notification carries (null: the launcher's). */
    public static ActivityController<MainActivity> start(Intent intent) {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "de.velnonia.astrolover.FacebookInitProvider");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Runs the main looper until the condition holds; requests are answered on background threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until no request is pending for a moment. */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < end) {
            if (!ShadowLooper.shadowMainLooper().isIdle()) {
                ShadowLooper.idleMainLooper();
                quietSince = System.currentTimeMillis();
            } else if (requestsPending()) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Draws the window of this view frame by frame for so long, as a device does; scrolls (tab pagers) advance in draw. */
    public static void frames(View view, int millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 16) {
            view.getRootView().draw(canvas);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits until the requests sent so far are answered (they run one after another); true when one was still pending. */
    private static boolean requestsPending() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            if (done.await(50, TimeUnit.MILLISECONDS)) {
                return false;
            }
            done.await(10, TimeUnit.SECONDS);
            return true;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the callback on a thread of its own, as a device's services call back (the speech engine's utterance callbacks); rethrows what it threw. */
    public static void onServiceThread(Runnable callback) {
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                callback.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    /** The shown views with their texts, the activity window first, then each open dialog. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), 0, out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("-- dialog --\n");
                dump(dialog.getWindow().getDecorView(), 0, out);
            }
        }
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        String id = view.getId() > 0 ? idName(view) : "";
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (!id.isEmpty() || (text != null && text.length() > 0)) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id);
            if (text != null && text.length() > 0) {
                out.append(": ").append(text.toString().replace('\n', ' '));
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
