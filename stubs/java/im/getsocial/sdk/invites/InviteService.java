// Stand-in for the social SDK's invite service (invites and referrals are a service, no server
// here): keeps the registered channel plugins, makes the invite links
// (https://<package>.gsc.im/invite?<link params>) and reads the one that opened the app. The SDK
// follows the app's activities; this stand-in looks them up in the framework's ActivityThread.
package im.getsocial.sdk.invites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InviteService {
    private static final String PATH = "/invite";
    private static final Map<String, InviteChannelPlugin> PLUGINS = new LinkedHashMap<>();

    private InviteService() {
    }

    public static synchronized void register(String channelId, InviteChannelPlugin plugin) {
        PLUGINS.put(channelId, plugin);
    }

    public static synchronized Map<String, InviteChannelPlugin> plugins() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(PLUGINS));
    }

    public static String link(Context context, LinkParams params) {
        Uri.Builder link = new Uri.Builder().scheme("https").authority(host(context)).path(PATH);
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                link.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return link.build().toString();
    }

    /** The parameters of the invite link that started one of the app's activities, or null. */
    public static ReferralData openingReferralData() {
        for (Activity activity : activities(false)) {
            Intent intent = activity.getIntent();
            Uri data = intent != null ? intent.getData() : null;
            if (data != null && host(activity).equals(data.getHost()) && PATH.equals(data.getPath())) {
                LinkParams params = new LinkParams();
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
                return new ReferralData(params);
            }
        }
        return null;
    }

    /** The activity in front, or any living one, or null. */
    public static Activity foregroundActivity() {
        List<Activity> resumed = activities(true);
        if (!resumed.isEmpty()) {
            return resumed.get(0);
        }
        List<Activity> living = activities(false);
        return living.isEmpty() ? null : living.get(0);
    }

    private static String host(Context context) {
        return context.getPackageName() + ".gsc.im";
    }

    private static List<Activity> activities(boolean resumedOnly) {
        List<Activity> result = new ArrayList<>();
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field recordsField = threadClass.getDeclaredField("mActivities");
            recordsField.setAccessible(true);
            for (Object record : ((Map<?, ?>) recordsField.get(thread)).values()) {
                Activity activity = (Activity) field(record, "activity");
                if (activity == null || activity.isFinishing() || activity.isDestroyed()
                        || (resumedOnly && (Boolean) field(record, "paused"))) {
                    continue;
                }
                result.add(activity);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // no activity to be found
        }
        return result;
    }

    private static Object field(Object record, String name) throws ReflectiveOperationException {
        Field field = record.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(record);
    }
}
