/*
 * Declares one string key and two int values for it, 0 meaning false and 1 meaning true.
 */
package com.netease.glfacedetect.constant;

public interface FaceDetectExt {

    String EXT_TEST = "istest";
    int EXT_TEST_FALSE = 0;
    int EXT_TEST_TRUE = 1;
}
