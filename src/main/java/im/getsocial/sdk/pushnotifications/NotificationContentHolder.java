/*
 * Gives code outside this package read access to a NotificationContent by forwarding each getter
 * to the wrapped instance. The maps it returns are the content's own, so later add calls on that
 * content show through them.
 */
package im.getsocial.sdk.pushnotifications;

import java.util.Map;

/**
 * Exposes the package-private values of a {@link NotificationContent}.
 */
public class NotificationContentHolder {
  private final NotificationContent content;

  public NotificationContentHolder(NotificationContent content) {
    this.content = content;
  }

  public final Integer getAction() {
    return content.getAction();
  }

  public final Map<String, String> getActionData() {
    return content.getActionData();
  }

  public final String getText() {
    return content.getText();
  }

  public final String getTitle() {
    return content.getTitle();
  }

  public final String getTemplateName() {
    return content.getTemplateName();
  }

  public final Map<String, String> getTemplatePlaceholders() {
    return content.getTemplatePlaceholders();
  }
}
