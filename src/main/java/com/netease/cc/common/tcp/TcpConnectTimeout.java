/*
 * Manages per-request timeout alarms. Each armed request gets a broadcast PendingIntent whose
 * request code and map key come from its sid and cid, so re-arming the same pair replaces the
 * earlier alarm. start picks the delay, buildAndAddIntent records the intent in mTimeoutMap, and
 * cancel or cancelAll remove alarms and their entries. getSid_Cid reverses getKey.
 * postRegistedTcpTimeoutEvent turns a key back into a timeout event, except for the connect,
 * Rc4Key and heartbeat keys.
 */
package com.netease.cc.common.tcp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import meltefen.StringUtils2;
import meltefen.StringUtil;

import com.netease.cc.common.log.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @desc 已发请求超时的管理类。
 */
public class TcpConnectTimeout {

    public final static int QUICK_TIMEOUT_INTERVAL = 5 * 1000; // ms，5s

    /**
     * 白名单，key格式为sid_cid
     * tcp连接建立、获取Rc4Key(sid=6144 cid=105)、心跳(sid=6144 cid=5)
     * 5s超时
     */
    public static HashSet<String> whiteList = new HashSet<>();

    static {
        // 0_0 is the key of the connection alarm armed by TCPClient.connectToHost.
        whiteList.add(getKey(0, 0));

        whiteList.add(getKey(6144, 5));
        whiteList.add(getKey(6144, 105));
    }

    /**
     * Maps sid_cid to the latest PendingIntent; being concurrent, it lets cancelAll iterate and
     * remove while other threads add entries.
     */
    public static final Map<String, PendingIntent> mTimeoutMap = new ConcurrentHashMap<>();

    /**
     * With FLAG_CANCEL_CURRENT, building this intent already cancels a matching pending one; it
     * only needs the same action and request code to match, since extras are ignored.
     */
    public static PendingIntent buildCancelIntent(Context context, int sid, int cid) {
        if (sid == 0 && cid == 0) {
            Log.d("TAG_CONNECT", "CONNECT_TCP: cancel tcp connect broadcast", true);
        }
        return createTcpReConnectIntent(context, sid, cid, null);
    }

    /**
     * Replaces any earlier intent for the same pair, both in the system via FLAG_CANCEL_CURRENT
     * and in the map.
     */
    public static PendingIntent buildAndAddIntent(Context context, int sid, int cid, String sndData) {
        PendingIntent intent = createTcpReConnectIntent(context, sid, cid, sndData);
        if (sid == 0 && cid == 0) {
            Log.d("TAG_CONNECT", "CONNECT_TCP:create tcp connect broadcast", true);
        }
        mTimeoutMap.put(TcpConnectTimeout.getKey(sid, cid), intent);
        return intent;
    }

    /**
     * The delay is the tcpconnecttimeout preference, defaulting to TcpConstants.TCPTIMEOUT, but
     * whitelisted keys always get 5000 ms; RTC alarms use wall-clock time and do not wake a
     * sleeping device.
     */
    public static void start(Context context, int sid, int cid, String sndData) {
        long delay = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("tcpconnecttimeout", TcpConstants.TCPTIMEOUT);

        if (whiteList.contains(TcpConnectTimeout.getKey(sid, cid))) {
            delay = QUICK_TIMEOUT_INTERVAL;
        }

        long triggerAt = System.currentTimeMillis() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, triggerAt, buildAndAddIntent(context, sid, cid, sndData));
    }

    /**
     * 单个移除
     */
    public static void cancel(Context context, int sid, int cid) {
        String key = getKey(sid, cid);
        // cancelIntent returns true whenever the intent is non-null and the key non-empty, so the
        // entry is removed even if no alarm was pending.
        if (cancelIntent(context, buildCancelIntent(context, sid, cid), key)) {
            mTimeoutMap.remove(key);
        }
    }

    /**
     * 取消全部超时定时器
     */
    public static void cancelAll(Context context) {
        try {
            Iterator<String> iterator = mTimeoutMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.i("TAG_CONNECT", "cancelAll mTimeoutMap key: " + key, true);
                // If another thread removed the entry, get returns null, cancelIntent returns
                // false, and the key is left alone.
                boolean cancelResult = cancelIntent(context, mTimeoutMap.get(key), key);
                Log.i("TAG_CONNECT", String.format("cancelAll cancelResult: %s key = %s  ", cancelResult, key), false);
                if (cancelResult) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            Log.e("TAG_CONNECT", StringUtils2.newBuilder("cancelAll error: ").append(e.getMessage()).toString(), false);
            e.printStackTrace();
        }
    }

    /**
     * 取消定时器的公用逻辑
     *
     * @return 是否已取消
     */
    public static boolean cancelIntent(Context context, PendingIntent intent, String key) {
        if (intent != null && StringUtil.isNotEmptyOrNull(key)) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(intent);
            return true;
        }
        return false;
    }

    public static int getRequestCode(int sid, int cid) {
        if (sid != -1 && cid != -1) {
            // Puts sid in the high 16 bits and cid in the low 16, e.g. 6144,5 gives 6144*65536+5 =
            // 402653189; a -1 in either yields 0, the same code as 0/0.
            return (sid << 16) | (cid & 0xFFFF);
        } else {
            return 0;
        }
    }

    public static PendingIntent createTcpReConnectIntent(Context context, int sid, int cid, String sndData) {
        Intent intent = new Intent("com.netease.cc.tcp.re-connect");
        int requestCode = getRequestCode(sid, cid);
        intent.putExtra("param_sid", sid);
        intent.putExtra("param_cid", cid);
        // A null payload becomes an empty string in the extra.
        intent.putExtra("param_data", null == sndData ? "" : sndData);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    // 获得key、String格式sid + "_" + cid
    public static String getKey(int sid, int cid) {
        return sid + "_" + cid;
    }

    // 获取sid cid值，index 0为sid 1为cid
    public static int[] getSid_Cid(String key) {
        // Falls back to {0,0} when the key is empty, not two parts, or parsing throws; downstream,
        // 0/0 is treated like the connect key.
        int[] result = {0, 0};
        try {
            if (StringUtil.isNotEmptyOrNull(key)) {
                String[] keyData = key.split("_");
                if (keyData.length == 2) {
                    int sid = StringUtil.parseIntLogged(keyData[0]);
                    int cid = StringUtil.parseIntLogged(keyData[1]);
                    result[0] = sid;
                    result[1] = cid;
                }
            }
        } catch (Exception e) {
            Log.e("TAG_CONNECT", StringUtils2.newBuilder("getSid_Cid error").append(e.getMessage()).toString(), true);
            e.printStackTrace();
        }
        return result;
    }

    // 对白名单以外的请求模拟发送tcp超时event
    public static void postRegistedTcpTimeoutEvent(String key) {

        int[] sid_cid = getSid_Cid(key);

        int sid = sid_cid[0];

        int cid = sid_cid[1];
        Log.i("TAG_CONNECT", "cancelAll sid: " + sid + " cid: " + cid, true);
        // Checks the same three pairs as whiteList, but by value rather than through the set.
        if (0 == sid && 0 == cid || 6144 == sid && 105 == cid || 6144 == sid && 5 == cid) {
            //tcp连接超时、获取Rc4key超时、注册设备超时、心跳超时 或者sid cid值异常，不需要模拟tcp超时event
            Log.i("TAG_CONNECT", "tcp连接超时、获取Rc4key超时、注册设备超时、心跳超时 或者sid cid值异常，不需要模拟tcp超时event  ==" + "sid: " + sid + " cid: " + cid, true);
        } else {
            // Posts an empty JsonData, not the stored request payload.
            TcpConnectTimeoutHelper.sendTcpTimeoutEvent(sid, cid, new JsonData());
        }
    }

}
