/*
 * Fills in the German texts of the SDK's shared interface strings. The constructor assigns each
 * field that LanguageStrings provides, so a new de instance is ready to use with no further calls.
 */
package im.getsocial.sdk.sharedl10n.generated;

public class de extends LanguageStrings {

    public de() {
        OkButton="OK";
        CancelButton="Abbrechen";
        ConnectionLostTitle="Verbindung unterbrochen";
        ConnectionLostMessage="Oh-oh! Sieht so aus, als wäre Ihre Internetverbindung unterbrochen. Bitte erneut verbinden.";
        PullDownToRefresh="Zum Aktualisieren nach unten ziehen";
        PullUpToLoadMore="Nach oben ziehen, um mehr zu laden";
        ReleaseToRefresh="Freigeben, um zu aktualisieren";
        ReleaseToLoadMore="Freigeben, um mehr zu laden";
        ErrorAlertMessageTitle="Ups!";
        ErrorAlertMessage="Es hat leider nicht geklappt. Probier es bitte noch einmal!";
        InviteFriends="Freunde einladen";
        TimestampJustNow="Gerade eben";
        // The timestamp entries are format patterns, not plain text. %1.0f prints a number with no
        // decimals, and the letter after it is the unit, so 42.0 formatted with the seconds
        // pattern gives "42s".
        TimestampSeconds="%1.0fs";
        TimestampMinutes="%1.0fm";
        TimestampHours="%1.0fh";
        TimestampDays="%1.0fd";
        TimestampWeeks="%1.0fw";
        TimestampYesterday="Gestern";
        ActivityTitle="Aktivität";
        ActivityPostPlaceholder="Sagen Sie etwas!";
        ActivityAllNoActivitiesPlaceholderTitle="Keine Aktivität";
        // Keep the **[SEARCH_TERM]** token spelled exactly as here, since the nl strings use the
        // same token; only the text around it is translated.
        ActivityNoSearchResultsPlaceholderTitle="Keine Ergebnisse für **[SEARCH_TERM]**";
        ActivityAllNoActivitiesPlaceholderMessage="Es gibt hier noch keine Aktivität. Warum starten Sie nicht etwas?";
        ViewCommentsLink="kommentare";
        ViewComments2Link="kommentare";
        ViewCommentLink="kommentar";
        CommentsTitle="Kommentare";
        CommentsPostPlaceholder="Hinterlassen Sie einen Kommentar";
        CommentsMoreCommentsButton="Ältere Kommentare ansehen";
        ViewLikesLink="likes";
        ViewLikes2Link="likes";
        ViewLikeLink="like";
        ReportAsSpam="Als Spam melden";
        ReportAsInappropriate="Als unangemessenen Inhalt melden";
        ReportNotificationTitle="Danke!";
        ReportNotificationText="Einer unserer Moderatoren wird den Inhalt so schnell wie möglich überprüfen";
        DeleteActivity="Aktivität löschen";
        DeleteComment="Kommentar löschen";
        ActivityNotFound="Aktivität ist nicht mehr verfügbar";
        ErrorYoureBanned="Ihr Zugriff zu einigen Funktionen wurde vorübergehend begrenzt.";
        NotificationsChannelName="Soziale";
    }
}
