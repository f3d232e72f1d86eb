// Stand-in for the social SDK's StringChecks (the SDK is not served by any registry).
package im.getsocial.sdk.internal.common.util;

public final class StringChecks {
    private StringChecks() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
