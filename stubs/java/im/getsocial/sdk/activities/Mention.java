// Stand-in for the social SDK's Mention (the SDK is not served by any registry): a user or other
// name mentioned in a post's text, from startIndex to endIndex.
package im.getsocial.sdk.activities;

public final class Mention {
    private String userId;
    private String type;
    private int startIndex;
    private int endIndex;

    public static Builder builder() {
        return new Builder();
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public static final class Builder {
        private final Mention mention = new Mention();

        public Builder withUserId(String userId) {
            mention.userId = userId;
            return this;
        }

        public Builder withType(String type) {
            mention.type = type;
            return this;
        }

        public Builder withStartIndex(int startIndex) {
            mention.startIndex = startIndex;
            return this;
        }

        public Builder withEndIndex(int endIndex) {
            mention.endIndex = endIndex;
            return this;
        }

        public Mention build() {
            return mention;
        }
    }
}
