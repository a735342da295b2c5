package com.telderex.message.task;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public interface MessageTask {

    void handle(Activity activity, JSONObject json) throws JSONException;

    void handle(Activity activity, String json) throws JSONException;

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
