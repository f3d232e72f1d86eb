package de.velnonia.astrolover.Chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import de.velnonia.astrolover.Accounts;
import de.velnonia.astrolover.R;

import host.AppTestRunner;
import host.Device;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test helper for the chat tests: other members' apps, Google's push delivery, and the chat screens. */
final class Chats {
    private Chats() {
    }

    static String firebaseId(int userId) {
        return AppTestRunner.server().member(userId).get("firebaseId");
    }

    /** Member from writes to member or room to as the other member's app does; returns the server's answer. */
    static String say(int from, int to, String text) {
        return Accounts.post("sendMessage.php", Accounts.fields("firebaseId", firebaseId(from), "userId", "" + to,
                "nachricht", text, "type", ""));
    }

    /** The newest push the server holds for this user. */
    static Map<String, String> lastPushTo(int userId) {
        List<Map<String, String>> pushes = AppTestRunner.server().pushes();
        for (int i = pushes.size() - 1; i >= 0; i--) {
            if (pushes.get(i).get("to").equals("" + userId)) {
                return pushes.get(i);
            }
        }
        throw new AssertionError("no push to " + userId);
    }

    /** Hands the data of a push to the app's messaging service on a worker thread, as Google's service does. */
    static void deliver(Map<String, String> push) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "100000000000");
        bundle.putString("google.message_id", "0:" + System.nanoTime());
        for (String key : new String[]{"id", "title", "text", "message", "image"}) {
            if (push.containsKey(key)) {
                bundle.putString(key, push.get(key));
            }
        }
        MyFirebaseMessangingService service = Robolectric.buildService(MyFirebaseMessangingService.class).create().get();
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(bundle)));
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Device.settle();
    }

    /** The shown text view with exactly this text, or null. */
    static TextView text(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    /** The chat list row that shows this name. */
    static View row(Activity activity, String name) {
        View view = text(activity, name);
        while (view != null && view.getId() != R.id.dialogRootLayout) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("no row " + name + " in\n" + Device.screen(activity));
        }
        return view;
    }

    /** Answers the newest yes/no question with "ja". */
    static void yes() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Title and message of the newest popup that is showing, or "". */
    static String popup() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        return Shadows.shadowOf(dialog).getTitle() + ": " + Shadows.shadowOf(dialog).getMessage();
    }

    /** Taps the shown text: the nearest clickable view around it takes the tap. */
    static void tap(View root, String text) {
        View view = text(root, text);
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("nothing to tap for " + text);
        }
        click(view);
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Runs the chats menu's page change to its end, frame by frame, as the device draws it. */
    static void turnPage(Activity activity) {
        Device.frames(activity.getWindow().getDecorView(), 1000);
        Device.settle();
    }

    static void click(View view) {
        view.performClick();
        Device.settle();
    }

    /** The message texts of a chat, top to bottom. */
    static List<String> messages(View chat) {
        ViewGroup list = chat.findViewById(R.id.messagesList);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add(list.getChildAt(i));
        }
        items.sort((a, b) -> Float.compare(a.getY(), b.getY()));
        List<String> texts = new ArrayList<>();
        for (View item : items) {
            texts.add(((TextView) item.findViewById(R.id.messageText)).getText().toString());
        }
        return texts;
    }
}
