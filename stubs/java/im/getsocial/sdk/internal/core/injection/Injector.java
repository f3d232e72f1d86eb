// Stand-in for the social SDK's Injector (the SDK is not served by any registry): fills the
// fields marked @Inject (from any of the SDK's Inject annotations) with one shared instance per
// type; a Context field gets the running application.
package im.getsocial.sdk.internal.core.injection;

import android.app.ActivityThread;
import android.content.Context;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class Injector {
    private static final Map<Class<?>, Object> instances = new HashMap<>();

    private Injector() {
    }

    public static void inject(Object target) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (isInjected(field)) {
                    try {
                        field.setAccessible(true);
                        field.set(target, instanceOf(field.getType()));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Can not inject " + field, e);
                    }
                }
            }
        }
    }

    private static boolean isInjected(Field field) {
        for (Annotation annotation : field.getAnnotations()) {
            if (annotation.annotationType().getSimpleName().equals("Inject")) {
                return true;
            }
        }
        return false;
    }

    private static synchronized Object instanceOf(Class<?> type) throws ReflectiveOperationException {
        if (type == Context.class) {
            return ActivityThread.currentApplication();
        }
        Object instance = instances.get(type);
        if (instance == null) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
            instances.put(type, instance);
        }
        return instance;
    }
}
