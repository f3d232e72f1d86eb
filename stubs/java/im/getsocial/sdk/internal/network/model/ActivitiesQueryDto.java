// Stand-in for the social SDK's activities query as its server takes it (the SDK is not served by
// any registry).
package im.getsocial.sdk.internal.network.model;

import java.util.List;

public class ActivitiesQueryDto {
    public String filter;
    public int limit;
    public String feed;
    public String filterUserId;
    public boolean friendsFeed;
    public List<String> tags;
}
