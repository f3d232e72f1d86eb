package im.getsocial.sdk.pushnotifications;

/**
 * Immutable result holding how many notifications were sent successfully.
 */
public class NotificationsSummary {

  private final int sentCount;

  public NotificationsSummary(int sentCount) {
    this.sentCount = sentCount;
  }

  /**
   * Returns the successfully sent count.
   *
   * @return number of successfully sent notifications
   */
  public int getSuccessfullySentCount() {
    return sentCount;
  }
}
