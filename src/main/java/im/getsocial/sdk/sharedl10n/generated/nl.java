/*
 * Supplies the Dutch versions of the shared interface strings by setting, in the constructor, each
 * field that LanguageStrings provides. The assigned fields match the German strings one for one.
 */
package im.getsocial.sdk.sharedl10n.generated;

public class nl extends LanguageStrings {

    public nl() {
        OkButton="OK";
        CancelButton="Annuleren";
        ConnectionLostTitle="Verbinding verbroken";
        ConnectionLostMessage="O jee! Het lijkt erop dat je internetverbinding verbroken is. Probeer opnieuw verbinding te maken.";
        PullDownToRefresh="Sleep naar beneden om te verversen";
        PullUpToLoadMore="Sleep naar boven om meer te laden";
        ReleaseToRefresh="Laat los om te verversen";
        ReleaseToLoadMore="Laat los om meer te laden";
        ErrorAlertMessageTitle="Oeps!";
        ErrorAlertMessage="Er is iets fout gegaan. Probeer het opnieuw!";
        InviteFriends="Vrienden uitnodigen";
        TimestampJustNow="zojuist";
        // Each timestamp pattern prints its number with no decimals followed by a unit letter, so
        // 3.0 with the minutes pattern becomes "3m".
        TimestampSeconds="%1.0fs";
        TimestampMinutes="%1.0fm";
        // Hours use the letter u rather than h, so 5.0 here prints "5u". The unit letter is chosen
        // per language while the number format stays the same.
        TimestampHours="%1.0fu";
        TimestampDays="%1.0fd";
        TimestampWeeks="%1.0fw";
        TimestampYesterday="Gisteren";
        ActivityTitle="Activiteit";
        ActivityPostPlaceholder="Zeg iets!";
        ActivityAllNoActivitiesPlaceholderTitle="Geen activiteit";
        // The **[SEARCH_TERM]** token must stay unchanged, matching the German string, when the
        // text around it is edited.
        ActivityNoSearchResultsPlaceholderTitle="Geen resultaten voor **[SEARCH_TERM]**";
        ActivityAllNoActivitiesPlaceholderMessage="Er is hier nog geen activiteit. Jij kunt de eerste zijn!";
        ViewCommentsLink="reacties";
        ViewComments2Link="reacties";
        ViewCommentLink="reactie";
        CommentsTitle="Reacties";
        CommentsPostPlaceholder="Laat een reactie achter";
        CommentsMoreCommentsButton="Zie oudere reacties";
        ViewLikesLink="likes";
        ViewLikes2Link="likes";
        ViewLikeLink="like";
        ReportAsSpam="Meld spam";
        ReportAsInappropriate="Meld als ongepast";
        ReportNotificationTitle="Bedankt";
        ReportNotificationText="Een van onze moderators zal de content zo snel mogelijk bekijken";
        DeleteActivity="Verwijder activiteit";
        DeleteComment="Verwijder reactie";
        ActivityNotFound="Activiteit is niet meer beschikbaar";
        ErrorYoureBanned="Je toegang tot bepaalde functies is tijdelijk beperkt";
        NotificationsChannelName="Sociaal";
    }
}
