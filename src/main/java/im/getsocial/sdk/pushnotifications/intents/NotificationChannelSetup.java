/*
 * Registers the SDK's notification channel with Android's NotificationManager. createChannel
 * builds a short-lived instance so the injector fills in its platform and resource dependencies.
 * On API 26 and above it names the channel from an app string resource when one exists, and
 * otherwise from the SDK's localized strings for the resolved language. A description is set only
 * when the app defines its own resource, because there is no built-in fallback for it.
 */
package im.getsocial.sdk.pushnotifications.intents;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import im.getsocial.sdk.internal.language.resolver.CoreLanguageProvider;
import im.getsocial.sdk.internal.language.resolver.LanguageResolver;
import im.getsocial.sdk.internal.platform.PlatformServices;
import im.getsocial.sdk.internal.util.ResourceProvider;
import im.getsocial.sdk.internal.util.di.Inject;
import im.getsocial.sdk.internal.util.di.Injector;
import im.getsocial.sdk.sharedl10n.Localization;

public final class NotificationChannelSetup {
  @Inject
  PlatformServices context;
  @Inject
  ResourceProvider resources;

  private NotificationChannelSetup() {
    // Must run before any use of context or resources, which the injector fills in here.
    Injector.inject(this);
  }

  /**
   * Creates the notifications channel on Android 8 (API 26) and above; does nothing on older versions.
   */
  public static void createChannel() {
    // Created before the version check, so injection also runs on older versions, where the
    // instance goes unused.
    NotificationChannelSetup instance = new NotificationChannelSetup();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      final Localization localization = Localization.forLanguage(LanguageResolver.resolveLanguage(new CoreLanguageProvider().getSdkName()));
      NotificationChannel channel = new NotificationChannel("getsocial_channel_id", instance.localizedOrDefault("im.getsocial.sdk.NotificationsChannelName", localization.strings().NotificationsChannelName), NotificationManager.IMPORTANCE_DEFAULT);
      // A null default means no description when the app has no such resource; the null check
      // below relies on that.
      String channelDescription = instance.localizedOrDefault("im.getsocial.sdk.NotificationsChannelDescription", null);
      if (channelDescription != null) {
        channel.setDescription(channelDescription);
      }
      instance.context.getNotificationManager().createNotificationChannel(channel);
    }
  }

  /**
   * Returns localized string, if not found - returns default one
   * @param id String id to localize
   * @param defaultValue fallback value
   * @return localized String or fallback value
   */
  private String localizedOrDefault(String id, String defaultValue) {
    // A result of 0, the default passed here, is treated as "resource not found", and the fallback
    // is returned.
    final int stringResId = resources.getResourceId(id, 0);
    if (stringResId == 0) {
      return defaultValue;
    }
    return context.getContext().getString(stringResId);
  }
}
