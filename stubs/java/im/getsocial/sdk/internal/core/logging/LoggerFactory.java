// Stand-in for the social SDK's LoggerFactory (the SDK is not served by any registry).
package im.getsocial.sdk.internal.core.logging;

public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type);
    }
}
