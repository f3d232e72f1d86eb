// Stand-in for the social SDK's Primitives (the SDK is not served by any registry): a missing
// value becomes 0 or false.
package im.getsocial.sdk.internal.primitives;

public final class Primitives {
    private Primitives() {
    }

    public static int toInt(Integer value) {
        return value == null ? 0 : value;
    }

    public static long toLong(Long value) {
        return value == null ? 0L : value;
    }

    public static boolean toBoolean(Boolean value) {
        return value != null && value;
    }
}
