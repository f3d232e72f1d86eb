// Stand-in for the social SDK's PostAuthor (the SDK is not served by any registry): the user who
// wrote a post.
package im.getsocial.sdk.activities;

import im.getsocial.sdk.usermanagement.PublicUser;

import java.util.Map;

/**
 * A Builder fills one PostAuthor in place, and build() returns that same object, so later setter
 * calls still change it.
 */
public final class PostAuthor extends PublicUser {
    private boolean verified;

    public boolean isVerified() {
        return verified;
    }

    public static final class Builder {
        private final PostAuthor author = new PostAuthor();

        public Builder(String userId) {
            author.id = userId;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            author.avatarUrl = avatarUrl;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            author.displayName = displayName;
            return this;
        }

        public Builder setIdentities(Map<String, String> identities) {
            author.identities = identities;
            return this;
        }

        public Builder setPublicProperties(Map<String, String> publicProperties) {
            author.publicProperties = publicProperties;
            return this;
        }

        public Builder setVerified(boolean verified) {
            author.verified = verified;
            return this;
        }

        public PostAuthor build() {
            return author;
        }
    }
}
