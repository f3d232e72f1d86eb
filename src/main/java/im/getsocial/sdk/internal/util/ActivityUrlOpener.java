/*
 * Opens a URL in whichever app handles viewing it, by posting an ACTION_VIEW intent launch to the
 * injected Dispatcher instead of starting the activity on the calling thread.
 */
package im.getsocial.sdk.internal.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import im.getsocial.sdk.internal.util.injection.Inject;
import im.getsocial.sdk.internal.util.threading.Dispatcher;

public class ActivityUrlOpener implements UrlOpener {

    private final Context context;
    private final Dispatcher dispatcher;

    @Inject
    ActivityUrlOpener(Context context, Dispatcher dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void open(final String url) {
        // The intent is built inside the runnable, so the URL is parsed only when the dispatcher
        // runs it.
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
    }
}
