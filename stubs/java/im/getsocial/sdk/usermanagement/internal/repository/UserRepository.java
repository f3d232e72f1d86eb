// Stand-in for the social SDK's UserRepository (the SDK's server is not part of this project):
// the user of this device, with an id the server stand-in gives it, and its friend ids.
package im.getsocial.sdk.usermanagement.internal.repository;

import im.getsocial.sdk.usermanagement.PrivateUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserRepository {
    private final PrivateUser user = new PrivateUser(UUID.randomUUID().toString());
    private List<String> friendIds = new ArrayList<>();

    public PrivateUser getUser() {
        return user;
    }

    public void setFriendIds(List<String> friendIds) {
        this.friendIds = new ArrayList<>(friendIds);
    }
}
