/*
 * Handles incoming Firebase Cloud Messaging data messages; the payload's title field picks the
 * handling, which raises a system notification, pushes the message into the chat screen currently
 * shown, or both. It reads and changes static state on AstroloverApp (active fragment, activity,
 * chats menu tabs, a counter, the last update time) from the thread onMessageReceived runs on, and
 * hands list refreshes to the UI thread through runOnUiThread. sendNotification builds the tap
 * intent and the notification, choosing channel or sound from the "ton" preference.
 */
package de.velnonia.astrolover.Chat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;

import java.util.Calendar;
import java.util.Date;

public class MyFirebaseMessangingService extends FirebaseMessagingService {

    private static final String TAG = "ContentValues";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Only data payloads are acted on; a message with an empty data map reaches just the
        // notification log at the end.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Without an id nothing is shown; the text and message fields are logged to
            // Crashlytics instead.
            if (remoteMessage.getData().get("id") == null) {
                Crashlytics.log("Beim empfangen eine Nachricht war die Empfänger id NULL! Titel: " + remoteMessage.getData().get("text") + ", Nachricht: " + remoteMessage.getData().get("message"));
            } else {
                if (remoteMessage.getData().get("title").equals("Status")) {
                    // Status messages are ignored
                } else {
                    // idInt stays 0 when id is not a number, e.g. "abc" gives 0, which
                    // sendNotification treats as having no sender, so the body goes to the url
                    // extra.
                    int idInt = 0;
                    try {
                        idInt = Integer.parseInt(remoteMessage.getData().get("id"));
                    } catch (Exception e) {

                    }
                    // PublicChat: a negative id raises a notification, while a zero or positive id
                    // is a live message for the public chat whose number is carried in text.
                    if (remoteMessage.getData().get("title").equals("PublicChat")) {
                        if (idInt < 0) {
                            sendNotification("", remoteMessage.getData().get("text"), remoteMessage.getData().get("image"), idInt);
                            Calendar calendar = Calendar.getInstance();
                            // Stores now minus eight hours, e.g. a message at 14:00 stores 06:00
                            // the same day.
                            calendar.add(Calendar.HOUR_OF_DAY, -8);
                            AstroloverApp.lastChatsUpdate = calendar.getTime();
                        } else {
                            if (AstroloverApp.activeFragment != null && AstroloverApp.activeFragment instanceof PublicChatFragment) {
                                // Only an open PublicChatFragment whose id equals the numeric text
                                // gets the message; on any other screen it is dropped without a
                                // notification.
                                if (((PublicChatFragment) AstroloverApp.activeFragment).id == Integer.parseInt(remoteMessage.getData().get("text"))) {
                                    ((PublicChatFragment) AstroloverApp.activeFragment).addMessage(remoteMessage.getData().get("message"), remoteMessage.getData().get("id"), remoteMessage.getData().get("image"));
                                }
                            }
                        }
                    } else if (remoteMessage.getData().get("title").equals("Newsletter")) {
                        sendNotification(remoteMessage.getData().get("text"), remoteMessage.getData().get("message"), remoteMessage.getData().get("image"), idInt);
                    } else if (remoteMessage.getData().get("title").equals("GoToProfile")) {
                        // GoToProfile and NeueMitglieder pass the literal title as title, so with
                        // idInt 0 the shown text is that title and message becomes the url extra.
                        sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), remoteMessage.getData().get("image"), idInt);
                    } else if (remoteMessage.getData().get("title").equals("NeueMitglieder")) {
                        sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), remoteMessage.getData().get("image"), idInt);
                    } else if (remoteMessage.getData().get("title").contains("new_match_")) {
                        // A substring test, so any title containing new_match_ lands here, with
                        // text as the body.
                        sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("text"), remoteMessage.getData().get("image"), idInt);
                    } else {
                        // The counter rises only for the fixed phrase checked here and only when
                        // the sender id differs from the current user's id.
                        if (remoteMessage.getData().get("message").contains("Spätestens jetzt sind alle Horoskoptexte") && !remoteMessage.getData().get("id").equals(AstroloverApp.userId)) {
                            AstroloverApp.allTextAccess++;
                        }
                        // A private message for the ChatFragment open on this sender's id goes
                        // straight into it; a notification follows only when the activity's
                        // visible field is 0.
                        if (AstroloverApp.activity != null && AstroloverApp.activeFragment != null && AstroloverApp.activeFragment instanceof ChatFragment && ((ChatFragment) AstroloverApp.activeFragment).id == idInt) {
                            ((ChatFragment) AstroloverApp.activeFragment).addMessage(remoteMessage.getData().get("message"), remoteMessage.getData().get("id"), remoteMessage.getData().get("image"), remoteMessage.getData().get("title"));
                            if (AstroloverApp.activity.visible == 0) {
                                sendNotification("", remoteMessage.getData().get("text"), remoteMessage.getData().get("image"), idInt);
                            }
                        } else {
                            // Any other private message gets a notification and, if the activity
                            // exists, a refresh of unread counts and of the dialog lists.
                            sendNotification("", remoteMessage.getData().get("text"), remoteMessage.getData().get("image"), idInt);
                            if (AstroloverApp.activity != null) {
                                AstroloverApp.activity.updateUnread();
                                try {
                                    if (AstroloverApp.chatsMenu != null && AstroloverApp.chatsMenu.tabs != null) {
                                        for (int i = 0; i < AstroloverApp.chatsMenu.tabs.size(); i++) {
                                            if (AstroloverApp.chatsMenu.tabs.get(i) instanceof ChatsFragment) {
                                                // Each dialog whose id equals the sender id gets one
                                                // more unread, a new last message, and is moved to
                                                // index 0. Removing at j and inserting at 0 puts the
                                                // entries after j back at their old indexes, so the
                                                // scan continues without skipping any.
                                                for (int j = 0; j < ((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(i)).dialogs.size(); j++) {
                                                    if (((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(i)).dialogs.get(j).getId().equals(remoteMessage.getData().get("id"))) {
                                                        int u = ((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(i)).dialogs.get(j).getUnreadCount();
                                                        ((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(i)).dialogs.get(j).setUnreadCount(u + 1);
                                                        // The new last message uses the sender id as its
                                                        // message id, an author with only the image, the
                                                        // current time and status "0".
                                                        Message m = new Message(remoteMessage.getData().get("id"), remoteMessage.getData().get("message"), new Author("", "", remoteMessage.getData().get("image")), new Date(), "0");
                                                        ((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(i)).dialogs.get(j).setLastMessage(m);
                                                        DefaultDialog dialog = ((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(i)).dialogs.get(j);
                                                        ((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(i)).dialogs.remove(j);
                                                        ((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(i)).dialogs.add(0, dialog);
                                                        // The index is copied to a final local for the
                                                        // Runnable; the adapter refresh is posted to the UI
                                                        // thread because views may only be touched there.
                                                        final int iFinal = i;
                                                        AstroloverApp.activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(iFinal)).dialogsListAdapter != null) {
                                                                    ((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(iFinal)).dialogsListAdapter.notifyDataSetChanged();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // An exception while updating the dialog lists is logged and
                                    // skipped; the update time below is still set.
                                    Log.e("MyFirebaseMS", "Error: " + e);
                                }
                            }
                        }
                        // Every private message that reaches here, whether shown in a screen or
                        // notified, moves lastChatsUpdate to eight hours before now.
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.HOUR_OF_DAY, -8);
                        AstroloverApp.lastChatsUpdate = calendar.getTime();

                    }
                }
            }
        }
        // Notification payloads are only logged here.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * senderId is also the notification id and the PendingIntent's request code, so a newer
     * notification from the same sender replaces the older one, extras included, and each sender's
     * notification opens its own target. Every id that is not numeric maps to 0 and shares one
     * slot. With senderId 0, body goes into the url extra and the shown text is title. Otherwise
     * body is shown and the url extra is absent. Example: Newsletter with id "abc" shows "text" and
     * carries "message" as url.
     */
    private void sendNotification(String title, String body, String icon, int senderId) {
        // The title extra is put before title is reassigned below, so MainActivity receives the
        // value passed in, along with sender id and image.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("de.velnonia.astrolover.title", title);
        intent.putExtra("de.velnonia.astrolover.senderId", senderId);
        intent.putExtra("de.velnonia.astrolover.image", icon);
        // Without a sender the body is a URL to open; otherwise the body is shown as text
        if (senderId == 0) {
            intent.putExtra("de.velnonia.astrolover.url", body);
        } else {
            // Only the local variable changes; the title extra already holds the original.
            title = body;
        }
        // CLEAR_TOP closes any activities above a running MainActivity so the tap returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT makes the pending intent usable for a single tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, senderId /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The icon is fetched synchronously with Picasso's get(); any failure leaves bitmap null
        // and the notification is built without a large icon.
        Bitmap bitmap = null;
        try {
            bitmap = Picasso.with(this).load(icon).get();
        } catch (Exception e) {

        }

        // From Android O on, sound comes from the notification channel, so the "ton" preference
        // picks the channel; below O it decides whether the default notification sound is set on
        // the builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationCompat.Builder notificationBuilder = null;
            // ton defaults to true, so without a saved preference the urgent channel is used.
            if (AstroloverApp.sharedPref.getBoolean("ton", true)) {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setLargeIcon(bitmap)
                        .setSmallIcon(R.drawable.ic_planet)
                        .setContentTitle("AstroLover")
                        .setContentText(title)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setChannelId("nachrichtenUrgent");
            } else {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setLargeIcon(bitmap)
                        .setSmallIcon(R.drawable.ic_planet)
                        .setContentTitle("AstroLover")
                        .setContentText(title)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setChannelId("nachrichtenLow");
            }

            notificationManager.notify(senderId, notificationBuilder.build());
        } else {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = null;
            if (AstroloverApp.sharedPref.getBoolean("ton", true)) {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setLargeIcon(bitmap)
                        .setSmallIcon(R.drawable.ic_planet)
                        .setContentTitle("AstroLover")
                        .setContentText(title)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setLargeIcon(bitmap)
                        .setSmallIcon(R.drawable.ic_planet)
                        .setContentTitle("AstroLover")
                        .setContentText(title)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
            }
            notificationManager.notify(senderId, notificationBuilder.build());
        }
    }
}
