// Stand-in for the social SDK's LoggerFactory of its util package (the SDK is not served by any
// registry).
package im.getsocial.sdk.internal.util.logging;

public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type);
    }
}
