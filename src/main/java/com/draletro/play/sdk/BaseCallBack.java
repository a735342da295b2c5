/*
 * Result callback with a code and a message; ILightPlay.updateBaseInfo answers through it.
 */
package com.draletro.play.sdk;

public interface BaseCallBack {

    void onResult(int code, String msg);
}
