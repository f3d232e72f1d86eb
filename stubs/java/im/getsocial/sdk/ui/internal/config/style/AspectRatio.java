// Stand-in for the social SDK's media style of its UI theme (the SDK is not served by any
// registry): width to height of shown media.
package im.getsocial.sdk.ui.internal.config.style;

public final class AspectRatio {
    private final double value;

    public AspectRatio(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
