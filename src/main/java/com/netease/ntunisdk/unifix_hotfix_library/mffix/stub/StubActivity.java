/*
 * Declares empty activity subclasses whose only job is to be distinct class names that other code
 * picks by launch mode and slot number. There is one standard stub, plus eight numbered stubs (0
 * through 7) for each of singleTop, singleInstance and singleTask. Names built elsewhere by
 * appending a slot number must match these exactly.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix.stub;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The outer class only groups the nested stubs, so their binary names take the form
 * StubActivity$Name, which is the form the name strings elsewhere use.
 */
public class StubActivity {


    /**
     * Every standard-mode activity shares this one stub, so it carries no number.
     */
    public static class StubStandardActivity extends AppCompatActivity {}

    public static class StubSingleTopActivity0 extends AppCompatActivity {}

    public static class StubSingleTopActivity1 extends AppCompatActivity {}

    public static class StubSingleTopActivity2 extends AppCompatActivity {}

    public static class StubSingleTopActivity3 extends AppCompatActivity {}

    public static class StubSingleTopActivity4 extends AppCompatActivity {}

    public static class StubSingleTopActivity5 extends AppCompatActivity {}

    public static class StubSingleTopActivity6 extends AppCompatActivity {}

    public static class StubSingleTopActivity7 extends AppCompatActivity {}


    public static class StubSingleInstanceActivity0  extends AppCompatActivity {}

    public static class StubSingleInstanceActivity1  extends AppCompatActivity {}

    public static class StubSingleInstanceActivity2  extends AppCompatActivity {}

    public static class StubSingleInstanceActivity3  extends AppCompatActivity {}

    public static class StubSingleInstanceActivity4  extends AppCompatActivity {}

    public static class StubSingleInstanceActivity5  extends AppCompatActivity {}

    public static class StubSingleInstanceActivity6  extends AppCompatActivity {}

    public static class StubSingleInstanceActivity7  extends AppCompatActivity {}

    public static class StubSingleTaskActivity0  extends AppCompatActivity {}

    public static class StubSingleTaskActivity1  extends AppCompatActivity {}

    public static class StubSingleTaskActivity2  extends AppCompatActivity {}

    public static class StubSingleTaskActivity3  extends AppCompatActivity {}

    public static class StubSingleTaskActivity4  extends AppCompatActivity {}

    public static class StubSingleTaskActivity5  extends AppCompatActivity {}

    public static class StubSingleTaskActivity6  extends AppCompatActivity {}

    public static class StubSingleTaskActivity7  extends AppCompatActivity {}
}
