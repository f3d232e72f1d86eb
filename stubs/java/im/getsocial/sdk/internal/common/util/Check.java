// Stand-in for the social SDK's Check (the SDK is not served by any registry): argument checks
// that throw IllegalArgumentException with the given message.
package im.getsocial.sdk.internal.common.util;

public final class Check {
    private Check() {
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    public static boolean isNotNullOrEmpty(String value) {
        return !StringChecks.isNullOrEmpty(value);
    }

    public static final class Argument {
        private Argument() {
        }

        public static void is(boolean condition, String message) {
            if (!condition) {
                throw new IllegalArgumentException(message);
            }
        }
    }
}
