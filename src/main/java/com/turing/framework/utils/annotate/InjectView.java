package com.turing.framework.utils.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that ViewAnotationUtil.autoInjectAllField fills with the view of the given id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    /** The view's id. */
    int id();

    /** Whether the target object (a View.OnClickListener) becomes the view's click listener. */
    boolean onClick() default false;

    /** false hides the view (GONE) until the code shows it. */
    boolean visible() default true;
}
