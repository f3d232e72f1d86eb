// Stand-in for the social SDK's ActivitiesQueryAccessor (the SDK is not served by any registry):
// reads the values of an ActivitiesQuery.
package im.getsocial.sdk.activities;

import java.util.List;

public final class ActivitiesQueryAccessor {
    private final ActivitiesQuery query;

    private ActivitiesQueryAccessor(ActivitiesQuery query) {
        this.query = query;
    }

    public static ActivitiesQueryAccessor from(ActivitiesQuery query) {
        return new ActivitiesQueryAccessor(query);
    }

    public String getFeed() {
        return query.feed;
    }

    public String getFilter() {
        return query.filter;
    }

    public String getFilterUserId() {
        return query.filterUserId;
    }

    public boolean isFriendsFeed() {
        return query.friendsFeed;
    }

    public List<String> getTags() {
        return query.tags;
    }

    public int getLimit() {
        return query.limit;
    }
}
