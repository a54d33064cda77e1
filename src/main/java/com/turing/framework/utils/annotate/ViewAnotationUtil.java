package com.turing.framework.utils.annotate;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the @InjectView fields of an object.
 */
public class ViewAnotationUtil {

    /**
     * Sets each field of target's class that carries @InjectView (private ones too) to the view
     * of that id under root. Where onClick is true, target (a View.OnClickListener) becomes the
     * view's click listener; where visible is false, the view is hidden (GONE).
     */
    public static void autoInjectAllField(Object target, View root) {
        for (Field field : target.getClass().getDeclaredFields()) {
            InjectView inject = field.getAnnotation(InjectView.class);
            if (inject == null) {
                continue;
            }
            View view = root.findViewById(inject.id());
            field.setAccessible(true);
            try {
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot set " + field.getName(), e);
            }
            if (view == null) {
                continue;
            }
            if (inject.onClick() && target instanceof View.OnClickListener) {
                view.setOnClickListener((View.OnClickListener) target);
            }
            if (!inject.visible()) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
