package com.netease.loginapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The parameter name a field is sent under, and whether its value goes as JSON. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializeField {
    String value() default "";

    String paramName() default "";

    boolean valueToJson() default false;
}
