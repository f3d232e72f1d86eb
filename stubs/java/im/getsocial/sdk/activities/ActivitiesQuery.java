// Stand-in for the social SDK's ActivitiesQuery (the SDK is not served by any registry): which
// posts of a feed to load; read through ActivitiesQueryAccessor.
package im.getsocial.sdk.activities;

import java.util.List;

public final class ActivitiesQuery {
    final String feed;
    final String filter;
    final String filterUserId;
    final boolean friendsFeed;
    final List<String> tags;
    final int limit;

    public ActivitiesQuery(String feed, String filter, String filterUserId, boolean friendsFeed, List<String> tags, int limit) {
        this.feed = feed;
        this.filter = filter;
        this.filterUserId = filterUserId;
        this.friendsFeed = friendsFeed;
        this.tags = tags;
        this.limit = limit;
    }
}
