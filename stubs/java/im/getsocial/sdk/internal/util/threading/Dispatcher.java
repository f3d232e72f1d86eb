// Stand-in for the social SDK's Dispatcher (the SDK is not served by any registry): runs tasks on
// the main thread.
package im.getsocial.sdk.internal.util.threading;

import android.os.Handler;
import android.os.Looper;

public class Dispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable task) {
        handler.post(task);
    }
}
