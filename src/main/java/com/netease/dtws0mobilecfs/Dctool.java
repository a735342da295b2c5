/*
 * Feeds a JSON configuration into the unisdkdctool diagnostic library and starts a collection run.
 * startDctool registers this object as the library's listener, resets previously collected data,
 * then walks every key of the JSON object. Recognised keys go to dedicated setters and all other
 * keys go to ntSetProp, after which ntStart launches the run. The library reports back through
 * onUploadID, which only logs the id. Any parse or type error skips ntStart, so a configuration
 * that fails partway is not started by that call.
 */
package com.netease.dtws0mobilecfs;

import android.content.Context;
import android.util.Log;

import com.netease.unisdk.dctool.unisdkdctool;
import com.netease.unisdk.dctool.unisdkdctoolListener;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Dctool implements unisdkdctoolListener {
    /**
     * Context supplied at construction and passed to ntInitConfigOfdctool on every startDctool
     * call.
     */
    private Context m_context;

    public Dctool(Context context) {
        m_context = context;
    }

    public void startDctool(String config) {
        // Runs on each startDctool call, so the library is initialised with this listener before
        // every reset and run.
        unisdkdctool.ntInitConfigOfdctool(m_context, this);

        unisdkdctool.ntResetDocument();//每次需要重新采集数据的时候先调用这里重置数据

        try {
            JSONObject paramsObj = new JSONObject(config);

            // Keys are handled one at a time in the object's iteration order; a failing key stops
            // the loop, and keys already handled stay applied in the library.
            Iterator<String> it = paramsObj.keys();
            while (it.hasNext()) {
                String key = it.next();

                if (key.equals("OpenLog")) {
                    String openLog = paramsObj.getString("OpenLog");
                    // Logging is on only when the value reads as the exact text "true"; "TRUE",
                    // "yes" or "1" all turn it off.
                    boolean open = false;
                    if ("true".equals(openLog)) {
                        open = true;
                    }
                    unisdkdctool.ntSetLogOpen(open);
                } else if (key.equals("ProductName")) {
                    unisdkdctool.ntSetProduct(paramsObj.getString("ProductName"));
                } else if (key.equals("ChannelName")) {
                    unisdkdctool.ntSetChannelName(paramsObj.getString("ChannelName"));
                } else if (key.equals("GroupId")) {
                    unisdkdctool.ntSetGroupId(paramsObj.getString("GroupId"));
                } else if (key.equals("UserName")) {
                    unisdkdctool.ntSetUserName(paramsObj.getString("UserName"));
                } else if (key.equals("UserId")) {
                    unisdkdctool.ntSetUserId(paramsObj.getString("UserId"));
                } else if (key.equals("ServerName")) {
                    unisdkdctool.ntSetServerName(paramsObj.getString("ServerName"));
                } else if (key.equals("ServerIP")) {
                    unisdkdctool.ntSetServerIP(paramsObj.getString("ServerIP"));
                } else if (key.equals("ServerPort")) {
                    // getInt throws JSONException when the value cannot be read as a number, which
                    // ends the whole call before ntStart.
                    unisdkdctool.ntSetServerPort(paramsObj.getInt("ServerPort"));
                } else if (key.equals("ServerListURL")) {
                    unisdkdctool.ntSetServerListURL(paramsObj.getString("ServerListURL"));
                } else if (key.equals("PatchListURL")) {
                    unisdkdctool.ntSetPatchListURL(paramsObj.getString("PatchListURL"));
                } else if (key.equals("PatchURL")) {
                    unisdkdctool.ntSetPatchURL(paramsObj.getString("PatchURL"));
                } else if (key.equals("StartType")) {
                    unisdkdctool.ntSetStartType(paramsObj.getString("StartType"));
                } else if (key.equals("ChannelSDKInitial")) {
                    // Only the number 1 counts as enabled: 1 gives true, while 0, 2 or -1 all give
                    // false.
                    boolean _r = 1 == paramsObj.getInt("ChannelSDKInitial");
                    unisdkdctool.ntSetChannelSDKInitial(_r);
                } else if (key.equals("ChannelSDKSignIn")) {
                    boolean _r = 1 == paramsObj.getInt("ChannelSDKSignIn");
                    unisdkdctool.ntSetChannelSDKSignIn(_r);
                } else if (key.equals("ChannelSDKPayment")) {
                    boolean _r = 1 == paramsObj.getInt("ChannelSDKPayment");
                    unisdkdctool.ntSetChannelSDKPayment(_r);
                } else if (key.equals("Scene")) {
                    unisdkdctool.ntSetScene(paramsObj.getInt("Scene"));
                } else if (key.equals("customize_host1")) {
                    unisdkdctool.ntSetManualURL1(paramsObj.getString("customize_host1"));
                } else if (key.equals("customize_host2")) {
                    unisdkdctool.ntSetManualURL2(paramsObj.getString("customize_host2"));
                } else if (key.equals("customize_host3")) {
                    unisdkdctool.ntSetManualURL3(paramsObj.getString("customize_host3"));
                } else if (key.equals("urs_result")) {
                    // This branch and the ones below it pass the key unchanged to ntSetProp with a
                    // string value, the same handling the final else gives to any other key.
                    unisdkdctool.ntSetProp("urs_result", paramsObj.getString("urs_result"));
                } else if (key.equals("gas_result")) {
                    unisdkdctool.ntSetProp("gas_result", paramsObj.getString("gas_result"));
                } else if (key.equals("loginserver_result")) {
                    unisdkdctool.ntSetProp("loginserver_result", paramsObj.getString("loginserver_result"));
                } else if (key.equals("gameserver_result")) {
                    unisdkdctool.ntSetProp("gameserver_result", paramsObj.getString("gameserver_result"));
                } else if (key.equals("time_cost")) {
                    unisdkdctool.ntSetProp("time_cost", paramsObj.getString("time_cost"));
                } else if (key.equals("error_log")) {
                    unisdkdctool.ntSetProp("error_log", paramsObj.getString("error_log"));
                } else if (key.equals("file_size")) {
                    unisdkdctool.ntSetProp("file_size", paramsObj.getString("file_size"));
                } else if (key.equals("dl_speed")) {
                    unisdkdctool.ntSetProp("dl_speed", paramsObj.getString("dl_speed"));
                } else if (key.equals("file_md5")) {
                    unisdkdctool.ntSetProp("file_md5", paramsObj.getString("file_md5"));
                } else if (key.equals("patch_version")) {
                    unisdkdctool.ntSetProp("patch_version", paramsObj.getString("patch_version"));
                } else if (key.equals("http_code")) {
                    unisdkdctool.ntSetProp("http_code", paramsObj.getString("http_code"));
                } else if (key.equals("file_md5_result")) {
                    unisdkdctool.ntSetProp("file_md5_result", paramsObj.getString("file_md5_result"));
                } else if (key.equals("scene_id")) {
                    unisdkdctool.ntSetProp("scene_id", paramsObj.getString("scene_id"));
                } else if (key.equals("scene_location")) {
                    unisdkdctool.ntSetProp("scene_location", paramsObj.getString("scene_location"));
                } else if (key.equals("lag_frame_rate")) {
                    unisdkdctool.ntSetProp("lag_frame_rate", paramsObj.getString("lag_frame_rate"));
                } else if (key.equals("frame_rate_avg")) {
                    unisdkdctool.ntSetProp("frame_rate_avg", paramsObj.getString("frame_rate_avg"));
                } else if (key.equals("play_stage")) {
                    unisdkdctool.ntSetProp("play_stage", paramsObj.getString("play_stage"));
                } else if (key.equals("lag_time")) {
                    unisdkdctool.ntSetProp("lag_time", paramsObj.getString("lag_time"));
                } else if (key.equals("url")) {
                    unisdkdctool.ntSetProp("url", paramsObj.getString("url"));
                } else if (key.equals("file_num")) {
                    unisdkdctool.ntSetProp("file_num", paramsObj.getString("file_num"));
                } else {
                    // Unrecognised keys become generic properties, with their values read as
                    // strings.
                    unisdkdctool.ntSetProp(key, paramsObj.getString(key));
                }
            }


            /**
             *
             * 执行 dctool
             */
            unisdkdctool.ntStart();
        } catch (JSONException e) {
            // Errors are only logged, and ntStart is not reached in that case.
            Log.i("DcTool", "DCTOOL call neox fail: " + e.getMessage());
        } catch (Exception e) {
            Log.i("DcTool", "DCTOOL call neox fail: " + e.getMessage());
        }

    }

    @Override
    public void onUploadID(String uploadid) {
        // The upload id from the library is written to the log and not kept.
        Log.i("DcTool", uploadid);
    }
}
