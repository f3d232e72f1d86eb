// Stand-in for the social SDK's FeedIdMapper (the SDK is not served by any registry): the feed id
// that the server knows a feed name by, the reverse of ActivityMapper.toActivityPost's rule.
package im.getsocial.sdk.activities.functions;

final class FeedIdMapper {
    private static final String GLOBAL_FEED = "g-global";

    private FeedIdMapper() {
    }

    static String toFeedId(String feedName) {
        return GLOBAL_FEED.equals(feedName) ? feedName : "s-" + feedName;
    }
}
