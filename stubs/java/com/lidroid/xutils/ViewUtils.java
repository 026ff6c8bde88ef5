// Stand-in for xUtils 2's ViewUtils: fills the fields annotated @ViewInject(R.id.x) with the
// views found by id, in the target's class and all its superclasses.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ViewUtils {

    private ViewUtils() {
    }

    /** Injects an Activity's fields from its content view. */
    public static void inject(Activity activity) {
        injectFields(activity, new Finder(activity, null));
    }

    /** Injects a custom view's fields from its own children. */
    public static void inject(View view) {
        injectFields(view, new Finder(null, view));
    }

    /** Injects any object's fields (e.g. a Fragment's) from the given root view. */
    public static void inject(Object target, View root) {
        injectFields(target, new Finder(null, root));
    }

    private static void injectFields(Object target, Finder finder) {
        Class<?> cls = target.getClass();
        while (cls != null && cls != Object.class) {
            String name = cls.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                View view = finder.find(inject.value());
                if (view != null && !field.getType().isInstance(view)) {
                    throw new IllegalStateException("@ViewInject " + cls.getName() + "." + field.getName()
                            + ": view 0x" + Integer.toHexString(inject.value()) + " is a "
                            + view.getClass().getName() + ", not a " + field.getType().getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            cls = cls.getSuperclass();
        }
    }

    private static class Finder {
        private final Activity activity;
        private final View root;

        Finder(Activity activity, View root) {
            this.activity = activity;
            this.root = root;
        }

        View find(int id) {
            if (activity != null) {
                return activity.findViewById(id);
            }
            return root == null ? null : root.findViewById(id);
        }
    }
}
