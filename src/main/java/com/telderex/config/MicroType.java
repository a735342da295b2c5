/*
 * Int codes for the install mode stored by YiKeConfig.setMicroType. Model is a source-only marker
 * for parameters, methods or fields that hold these codes, and it is dropped at compile time.
 */
package com.telderex.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class MicroType {
    final public static int NOTHING = 0;
    final public static int ONE_INSTALL = 1;
    final public static int TWO_INSTALL = 2;
    final public static int ONLY_CLOUD = 3;
    final public static int ONE_NEW_INSTALL = 4;



    @Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Model {
    }

}
