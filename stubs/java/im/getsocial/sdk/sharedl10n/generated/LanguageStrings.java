// Stand-in for the social SDK's LanguageStrings (the SDK is not served by any registry): the
// SDK's texts, in English; the language classes overwrite them.
package im.getsocial.sdk.sharedl10n.generated;

public class LanguageStrings {
    public String OkButton = "OK";
    public String CancelButton = "Cancel";
    public String ConnectionLostTitle = "Connection lost";
    public String ConnectionLostMessage = "Your internet connection is lost. Please connect again.";
    public String PullDownToRefresh = "Pull down to refresh";
    public String PullUpToLoadMore = "Pull up to load more";
    public String ReleaseToRefresh = "Release to refresh";
    public String ReleaseToLoadMore = "Release to load more";
    public String ErrorAlertMessageTitle = "Oops!";
    public String ErrorAlertMessage = "Something went wrong. Please try again!";
    public String InviteFriends = "Invite friends";
    public String TimestampJustNow = "just now";
    public String TimestampSeconds = "%1.0fs";
    public String TimestampMinutes = "%1.0fm";
    public String TimestampHours = "%1.0fh";
    public String TimestampDays = "%1.0fd";
    public String TimestampWeeks = "%1.0fw";
    public String TimestampYesterday = "Yesterday";
    public String ActivityTitle = "Activity";
    public String ActivityPostPlaceholder = "Say something!";
    public String ActivityAllNoActivitiesPlaceholderTitle = "No activity";
    public String ActivityNoSearchResultsPlaceholderTitle = "No results for **[SEARCH_TERM]**";
    public String ActivityAllNoActivitiesPlaceholderMessage = "There is no activity here yet. Start something!";
    public String ViewCommentsLink = "comments";
    public String ViewComments2Link = "comments";
    public String ViewCommentLink = "comment";
    public String CommentsTitle = "Comments";
    public String CommentsPostPlaceholder = "Leave a comment";
    public String CommentsMoreCommentsButton = "See older comments";
    public String ViewLikesLink = "likes";
    public String ViewLikes2Link = "likes";
    public String ViewLikeLink = "like";
    public String ReportAsSpam = "Report as spam";
    public String ReportAsInappropriate = "Report as inappropriate";
    public String ReportNotificationTitle = "Thank you!";
    public String ReportNotificationText = "A moderator will review the content as soon as possible";
    public String DeleteActivity = "Delete activity";
    public String DeleteComment = "Delete comment";
    public String ActivityNotFound = "Activity is no longer available";
    public String ErrorYoureBanned = "Your access to some features is limited for now.";
    public String NotificationsChannelName = "Social";
}
