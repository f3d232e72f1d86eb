/*
 * Represents a public user plus a count of mutual friends, built through a nested Builder that
 * fills one working instance and hands out copies. copyTo copies the public-user fields and then
 * the count, which lets build return an object that later setter calls cannot change. Equality and
 * hashing extend the parent versions with the count.
 */
package im.getsocial.sdk.socialgraph;

import im.getsocial.sdk.usermanagement.PublicUser;

import java.util.Map;

public class SuggestedFriend extends PublicUser {
    /**
     * Stays 0 when the builder's setMutualFriendsCount is never called.
     */
    private int mutualFriendsCount;

    public int getMutualFriendsCount() {
        return mutualFriendsCount;
    }

    protected final void copyTo(SuggestedFriend suggestedFriend) {
        copyPublicUserTo(suggestedFriend);
        suggestedFriend.mutualFriendsCount = mutualFriendsCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            SuggestedFriend suggestedFriend = (SuggestedFriend) o;
            // Because of the getClass check above, a SuggestedFriend never equals a plain
            // PublicUser.
            return super.equals(o) && mutualFriendsCount == suggestedFriend.mutualFriendsCount;
        }
    }

    @Override
    public int hashCode() {
        // Equal objects share both the parent hash and the count, so this sum stays consistent
        // with equals.
        return super.hashCode() + mutualFriendsCount;
    }

    public static class Builder {
        SuggestedFriend friend = new SuggestedFriend();

        public Builder(String id) {
            friend.id = id;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            friend.avatarUrl = avatarUrl;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            friend.displayName = displayName;
            return this;
        }

        public Builder setIdentities(Map<String, String> identities) {
            friend.identities = identities;
            return this;
        }

        public Builder setPublicProperties(Map<String, String> publicProperties) {
            friend.publicProperties = publicProperties;
            return this;
        }

        public Builder setMutualFriendsCount(int mutualFriendsCount) {
            friend.mutualFriendsCount = mutualFriendsCount;
            return this;
        }

        // Returns a copy, so later setter calls do not change an already built instance.
        public SuggestedFriend build() {
            SuggestedFriend clone = new SuggestedFriend();
            friend.copyTo(clone);
            return clone;
        }
    }
}
