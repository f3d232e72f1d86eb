// Stand-in for the social SDK's Gateway to its server (the server is not part of this project):
// keeps the friend lists in memory and answers each call with the number of friends.
package im.getsocial.sdk.internal.core.communication;

import im.getsocial.sdk.internal.reactive.pipeline.Pipeline;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Gateway {
    /** The own users' friends stand under this key, a provider's friends under its id. */
    private static final String OWN_USERS = "";

    private final Map<String, Set<String>> friendsBySource = new HashMap<>();

    public Pipeline<Integer> addFriend(String userId) {
        return Pipeline.of(userId).map(id -> change(OWN_USERS, false, Collections.singleton(id), true));
    }

    public Pipeline<Integer> setFriends(List<String> userIds) {
        return Pipeline.of(userIds).map(ids -> change(OWN_USERS, true, ids, true));
    }

    public Pipeline<Integer> setProviderFriends(String providerId, List<String> userIds) {
        return Pipeline.of(userIds).map(ids -> change(providerId, true, ids, true));
    }

    public Pipeline<Integer> removeProviderFriends(String providerId, List<String> userIds) {
        return Pipeline.of(userIds).map(ids -> change(providerId, false, ids, false));
    }

    private synchronized int change(String source, boolean replace, Collection<String> ids, boolean add) {
        Set<String> friends = friendsBySource.get(source);
        if (friends == null || replace) {
            friends = new HashSet<>();
            friendsBySource.put(source, friends);
        }
        if (add) {
            friends.addAll(ids);
        } else {
            friends.removeAll(ids);
        }
        int count = 0;
        for (Set<String> set : friendsBySource.values()) {
            count += set.size();
        }
        return count;
    }
}
