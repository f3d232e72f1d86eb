package de.velnonia.astrolover;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.FirebaseException;
import com.google.gson.Gson;

import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import host.AppTestRunner;
import host.Device;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: members on the server stand-in, registered through its scripts with the fields the app sends,
 * and the saved phone login with which the app signs in at its start.
 */
public final class Accounts {
    /** The device's handle on the activity that startLoggedIn started (pause, stop, new intents). */
    public static ActivityController<MainActivity> controller;

    private Accounts() {
    }

    /** The code that the sign-in stand-in wrote to the log for this number. */
    public static String smsCode(String phone) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.contains(phone)) {
                return logs.get(i).msg.substring(logs.get(i).msg.length() - 6);
            }
        }
        throw new AssertionError("no code for " + phone);
    }

    /** A phone credential as TelefonDialog stores it (Gson), for a code the sign-in stand-in issued. */
    public static String phoneCredential(String phone) {
        final String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        ShadowLooper.idleMainLooper();
        return new Gson().toJson(PhoneAuthProvider.getCredential(verificationId[0], smsCode(phone)));
    }

    /** The Firebase uid that the sign-in stand-in gives the holder of this credential. */
    public static String uid(String credentialJson) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithCredential(new Gson().fromJson(credentialJson, PhoneAuthCredential.class));
        ShadowLooper.idleMainLooper();
        String uid = auth.getCurrentUser().getUid();
        auth.signOut();
        ShadowLooper.idleMainLooper();
        return uid;
    }

    /**
     * Registers a member as BasicSettings, SearchSettings and SpirituellFragment do (updateSettingsBasic.php,
     * updateSettingsSearch.php, updateSettingsSpirituell.php); the pairs given replace the defaults. Returns the new
     * user id.
     */
    public static int register(String firebaseId, String... pairs) {
        Map<String, String> fields = fields("from", "registration", "firebaseId", firebaseId, "fbId", "",
                "benutzername", "Nutzer" + firebaseId.substring(0, 6), "geschlecht", "w", "tag", "15", "monat", "5",
                "jahr", "1990", "stunde", "12", "minute", "30", "ort", "Berlin,Deutschland,52.52,13.40",
                "homeTown", "Berlin,Deutschland,52.52,13.40", "empfohlen", "", "receiveMessagesFromAll", "1",
                "mitTon", "1", "loveWant", "1", "loveGender", "m", "loveAgeFrom", "18", "loveAgeTo", "99",
                "loveKm", "500", "friendsWant", "1", "friendsGender", "0", "friendsAgeFrom", "18",
                "friendsAgeTo", "99", "friendsKm", "500", "sortierung", "harmonie");
        fields.putAll(fields(pairs));
        int userId = Integer.parseInt(post("updateSettingsBasic.php", fields));
        fields.put("userId", String.valueOf(userId));
        post("updateSettingsSearch.php", fields);
        post("updateSettingsSpirituell.php", fields);
        return userId;
    }

    /** A member registered under a phone number of its own; returns its user id. */
    public static int member(String phone, String... pairs) {
        return register(uid(phoneCredential(phone)), pairs);
    }

    /**
     * Registers a member for this phone number, saves its login as TelefonDialog does and starts the app, which
     * signs in with it and opens the search tab. Returns the activity.
     */
    public static MainActivity startLoggedIn(String phone, String... pairs) {
        return startLoggedIn(null, phone, pairs);
    }

    /** Like startLoggedIn(phone, pairs), the app started with this intent, e.g. a tapped notification's. */
    public static MainActivity startLoggedIn(Intent intent, String phone, String... pairs) {
        String credential = phoneCredential(phone);
        register(uid(credential), pairs);
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("de.velnonia.astrolover.preferences", Context.MODE_PRIVATE).edit()
                .putString("telCredential", credential).putString("loggedIn", "1").commit();
        controller = Device.start(intent);
        final MainActivity activity = controller.get();
        Device.waitUntil(() -> activity.findViewById(R.id.navigation).getVisibility() == View.VISIBLE);
        Device.settle();
        return activity;
    }

    /** Does the action; the app's request to this script gets the answer in place of the server's, the others go to the server. */
    public static void answering(String script, String answer, Runnable action) {
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        action.run();
        ShadowPausedAsyncTask.reset();
        for (Runnable request : requests) {
            HttpPostAsyncTask task = ReflectionHelpers.getField(request, "this$0");
            String[] url = ReflectionHelpers.getField(ReflectionHelpers.getField(task, "mWorker"), "mParams");
            if (url[0].endsWith("/" + script)) {
                task.delegate.processFinish(answer);
            } else {
                request.run();
            }
        }
        Device.settle();
    }

    /** Posts to a script of the server stand-in as the app does and returns the answer. */
    public static String post(String script, Map<String, String> fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.server().baseUrl() + "/" + script)
                    .openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toString(StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static Map<String, String> fields(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
