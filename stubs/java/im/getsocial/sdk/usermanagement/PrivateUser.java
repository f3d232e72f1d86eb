// Stand-in for the social SDK's PrivateUser (the SDK is not served by any registry): the user
// signed in on this device.
package im.getsocial.sdk.usermanagement;

public class PrivateUser extends PublicUser {

    public PrivateUser(String id) {
        this.id = id;
    }
}
