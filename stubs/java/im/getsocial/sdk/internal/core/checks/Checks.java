// Stand-in for the social SDK's Checks (the SDK is not served by any registry): argument checks
// that throw IllegalArgumentException with the given message.
package im.getsocial.sdk.internal.core.checks;

public final class Checks {
    private Checks() {
    }

    public static boolean notNull(Object value) {
        return value != null;
    }

    /** A string that is there and not empty. */
    public static boolean notNullString(String value) {
        return value != null && !value.isEmpty();
    }

    public static final class Argument {
        private Argument() {
        }

        public static void require(boolean condition, String message) {
            if (!condition) {
                throw new IllegalArgumentException(message);
            }
        }
    }
}
