// Stand-in for the social SDK's Logger (the SDK is not served by any registry): writes to
// java.util.logging.
package im.getsocial.sdk.internal.core.logging;

import java.util.logging.Level;

public class Logger {
    protected final java.util.logging.Logger log;

    public Logger(Class<?> type) {
        log = java.util.logging.Logger.getLogger(type.getName());
    }

    public void debug(String message) {
        log.fine(message);
    }

    public void warn(String format, Object... args) {
        log.log(Level.WARNING, String.format(format, args));
    }
}
