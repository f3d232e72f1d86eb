/*
 * Immutable description of the current network as a type and an optional subtype, with
 * case-insensitive checks for WiFi, LTE and 3G.
 */
package im.getsocial.sdk.internal.util;

public class NetworkInfo {

    private final String type;
    private final String subtype;

    public NetworkInfo() {
        // Default state: type "NO_NETWORK" with no subtype, so every is* check returns false.
        this("NO_NETWORK", null);
    }

    public NetworkInfo(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public final String getType() {
        return type;
    }

    public final String getSubtype() {
        return subtype;
    }

    public final String toDisplayString() {
        // For example, type "MOBILE" with subtype "LTE" gives "MOBILE/LTE", and a null subtype
        // gives just "MOBILE".
        return subtype == null ? type : String.format("%s/%s", type, subtype);
    }

    public final boolean isWifi() {
        // The constant goes on the left, so a null type or subtype gives false rather than
        // throwing.
        return "WIFI".equalsIgnoreCase(type);
    }

    public final boolean isLte() {
        return "LTE".equalsIgnoreCase(subtype);
    }

    public final boolean is3G() {
        return "3G".equalsIgnoreCase(subtype);
    }
}
