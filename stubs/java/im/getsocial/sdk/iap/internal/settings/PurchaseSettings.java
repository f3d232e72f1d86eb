// Stand-in for the social SDK's purchase settings, which its server sends (the server is not part
// of this project): purchase tracking is on.
package im.getsocial.sdk.iap.internal.settings;

public class PurchaseSettings {
    public boolean isTrackingEnabled() {
        return true;
    }
}
