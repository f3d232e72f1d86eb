/*
 * Builds the content of a push notification through chained calls. One of two static factories
 * starts from plain text or from a template name, and each with or add call changes this same
 * instance and returns it. Action data and template placeholders build up in two maps, where a
 * repeated key replaces the earlier value. Package-private getters let code in the same package
 * read what was collected.
 */
package im.getsocial.sdk.pushnotifications;

import java.util.HashMap;
import java.util.Map;

public final class NotificationContent {
  private String title;
  private String text;
  private String templateName;
  /**
   * Stays null until withAction is called, so readers can tell "no action" apart from every int
   * value, including 0.
   */
  private Integer action = null;
  private final Map<String, String> actionData = new HashMap<>();
  private final Map<String, String> templatePlaceholders = new HashMap<>();

  /**
   * Private, so instances come only from the two factories.
   */
  private NotificationContent() {
  }

  public static NotificationContent notificationWithText(String text) {
    return new NotificationContent().withText(text);
  }

  public static NotificationContent notificationFromTemplate(String templateName) {
    return new NotificationContent().withTemplateName(templateName);
  }

  public final NotificationContent withAction(int action) {
    this.action = action;
    return this;
  }

  public final NotificationContent addActionData(String key, String value) {
    actionData.put(key, value);
    return this;
  }

  public final NotificationContent addActionData(Map<String, String> actionData) {
    // Merges into the existing entries rather than replacing them; keys already present take the
    // new values.
    this.actionData.putAll(actionData);
    return this;
  }

  public final NotificationContent withTitle(String title) {
    this.title = title;
    return this;
  }

  public final NotificationContent withText(String text) {
    this.text = text;
    return this;
  }

  public final NotificationContent withTemplateName(String templateName) {
    this.templateName = templateName;
    return this;
  }

  public final NotificationContent addTemplatePlaceholder(String key, String value) {
    templatePlaceholders.put(key, value);
    return this;
  }

  public final NotificationContent addTemplatePlaceholders(Map<String, String> templatePlaceholders) {
    this.templatePlaceholders.putAll(templatePlaceholders);
    return this;
  }

  final Integer getAction() {
    return action;
  }

  /**
   * Returns the internal map itself, so later add calls change what an earlier caller holds.
   */
  final Map<String, String> getActionData() {
    return actionData;
  }

  final String getText() {
    return text;
  }

  final String getTitle() {
    return title;
  }

  final String getTemplateName() {
    return templateName;
  }

  final Map<String, String> getTemplatePlaceholders() {
    return templatePlaceholders;
  }
}
