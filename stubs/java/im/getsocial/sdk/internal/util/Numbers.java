// Stand-in for the social SDK's Numbers (the SDK is not served by any registry): a missing number
// becomes 0.
package im.getsocial.sdk.internal.util;

public final class Numbers {
    private Numbers() {
    }

    public static int toInt(Integer value) {
        return value == null ? 0 : value;
    }
}
