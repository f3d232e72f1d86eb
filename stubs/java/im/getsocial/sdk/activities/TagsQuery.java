// Stand-in for the social SDK's TagsQuery (the SDK is not served by any registry): which hashtags
// of a feed to find.
package im.getsocial.sdk.activities;

public final class TagsQuery {
    private final String feedName;
    private final String query;
    private final int limit;

    public TagsQuery(String feedName, String query, int limit) {
        this.feedName = feedName;
        this.query = query;
        this.limit = limit;
    }

    public String getFeedName() {
        return feedName;
    }

    public String getQuery() {
        return query;
    }

    public int getLimit() {
        return limit;
    }
}
