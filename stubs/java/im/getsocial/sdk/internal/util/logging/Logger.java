// Stand-in for the social SDK's Logger of its util package (the SDK is not served by any
// registry): the core logger, with errors.
package im.getsocial.sdk.internal.util.logging;

import java.util.logging.Level;

public class Logger extends im.getsocial.sdk.internal.core.logging.Logger {

    public Logger(Class<?> type) {
        super(type);
    }

    public void debug(Throwable error) {
        log.log(Level.FINE, error.toString(), error);
    }

    public void debug(String message, Throwable error) {
        log.log(Level.FINE, message, error);
    }
}
