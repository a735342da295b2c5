/*
 * Bridges the push SDK and its local alarm notifications to native code. Lifecycle hooks feed the
 * SDK: launch and new intents are checked for a tapped notification, which may be reported as
 * opened and is then forwarded through NativeOnNotification, while start and stop tell the SDK
 * whether the app is in front. startNGPush needs the activity stored by onCreate, and the push
 * token is available only after its init callback sets m_is_pushmanager_init. setNiepushMode must
 * come before startNGPush, since the mode is applied only inside the init success callback.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.OnSubscriberListener;
import com.netease.pushclient.PushManager;

import org.json.JSONObject;

public class PluginNGPush extends PluginBase {
	public String getName() {
		return "ngpush";
	}
	
	/**
	 * A launch from a notification carries the message in the activity's intent, so it is handled
	 * here; SDK exceptions are logged instead of aborting onCreate.
	 */
	@Override public void onCreate(Activity context, Bundle savedInstanceState) {
		m_context = context;
		
		try {
			NotifyMessage msg = NotifyMessage.getFrom(m_context);
			if (msg != null) {
				onPushNotification(msg);
			}
		} catch (Exception ex) {
			NXLog.logException(ex);
		}
	}
	
	/**
	 * Covers a notification tapped while the activity already exists.
	 */
	@Override public void onNewIntent(Activity activity, Intent intent) {
		try {
			NotifyMessage msg = NotifyMessage.getFrom(intent);
			if (msg != null) {
				onPushNotification(msg);
			}
		} catch (Exception ex) {
			NXLog.logException(ex);
		}
	}
	
	@Override public void onStart(Activity activity) {
		PushManager.setOnFront(true);
	}
	
	@Override public void onStop(Activity activity) {
		PushManager.setOnFront(false);
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Asynchronous: returns before init finishes. On success the service starts with sound on and
	 * vibration off, which enableSound and enableVibrate can change later.
	 */
	public void startNGPush() {
		PushManager.init(m_context, new PushManager.PushManagerCallback() {
            public void onInitSuccess() {
                NXLog.i(0, "onInitSuccess niepush_mode " + niepush_mode);
                PushManager.setNiepushMode(niepush_mode);
                PushManager.startService();
                PushManager.enableSound(true);
                PushManager.enableVibrate(false);
                String devId = PushManager.getDevId();
                // Set only here, so getPushToken returns null until init succeeds; a failed init
                // leaves it false.
                m_is_pushmanager_init = true;
                NXLog.i(0, "devId=" + devId);
                PushManager.setSubscriberListener(new OnSubscriberListener() {
                    public void SubscriberDone(int code, String channelKey, String msg)
                    {
                        NXLog.i(0, "SubscriberDone");
                    }
                });
            }

            public void onInitFailed(String msg) {
                NXLog.e("onInitFailed:" + msg);
            }
        });
	}
	
	public void subscribe(String appkey, String name, String alias, String group, String extra) {
		NXLog.i(10, "subscribe: " + alias + "," + group);
		// The SDK takes the arguments in a different order: group, name, appkey, alias, extra.
		PushManager.subscribe(group, name, appkey, alias, extra);
	}
	
	/**
	 * Null means init has not succeeded yet.
	 */
	public String getPushToken() {
		if(m_is_pushmanager_init)
			return PushManager.getDevId();
		else
			return null;
	}
	
	public String getSDKVersion() {
		return PushManager.getSdkVersion();
	}

	public boolean checkNotificationPermit() {
		return PushManager.checkNotifySetting();
	}

	public void openNotificationSetting() {
		PushManager.goToNotificationSetting();
	}

	public void enableVibrate(boolean enable) {
		PushManager.enableVibrate(enable);
	}

	public void enableSound(boolean enable) {
		PushManager.enableSound(enable);
	}
	
	public void enableRepeatProtect(boolean enable) {
		PushManager.enableRepeatProtect(enable);
	}

	public void setRepeatProtectInterval(int interval) {
		PushManager.setRepeatProtectInterval(interval);
	}

	public void setNiepushMode(int mode)
	{
		// Only stored; it takes effect at the next successful init.
		niepush_mode = mode;
	}

	public void removePendingNotification(String alarmName)
	{
		NativePushManager.removeAlarm(alarmName);
	}

	public void removeAllPendingNotifications()
	{
		NativePushManager.removeAllAlarms();
	}

	public void newNotification(String alarmName, String title, String msg, String ext)
	{
		NativePushManager.newAlarm(alarmName, title, msg, ext);
	}
	
	public void startNotification(String alarmName)
	{
		// A failed start is only logged; the caller gets no result.
		if(!NativePushManager.startAlarm(alarmName))
			NXLog.e("NativePushManager startAlarm err");
	}

	public void setTime(String alarmName, int hour, int minute, int second, String extractUnit)
	{
		NativePushManager.setAlarmTime(alarmName, hour, minute, second, extractUnit);
	}

	public void setOnceLater(String alarmName, int seconds)
	{
		NativePushManager.setOnceLater(alarmName, seconds);
	}

	/**
	 * month is taken as 1-based and passed 0-based, e.g. March is 3 here and 2 in the call.
	 */
	public void setOnceInYear(String alarmName, int year, int month, int day)
	{
		NativePushManager.setOnce(alarmName, year, month - 1, day);
	}

	public void setDayRepeat(String alarmName)
	{
		// all seven weekday bits
		NativePushManager.setWeekRepeat(alarmName, 127);
	}

	public void setWeekRepeat(String alarmName, int dayOfWeek)
	{
		// one bit per weekday, 1 -> bit 0 ... 7 -> bit 6
		int week_day = 0;
		switch (dayOfWeek) {
			case 1:
				week_day = 1; break;
			case 2:
				week_day = 2; break;
			case 3:
				week_day = 4; break;
			case 4:
				week_day = 8; break;
			case 5:
				week_day = 16; break;
			case 6:
				week_day = 32; break;
			case 7:
				week_day = 64; break;
			// Values outside 1 to 7 give an empty mask.
			default:
				week_day = 0; 
		}
		NativePushManager.setWeekRepeat(alarmName, week_day);
		
	}

	public void setMonthRepeat(String alarmName, int dayOfMonth)
	{
		NativePushManager.setMonthRepeat(alarmName, PushConstants.MONTH_DAY(dayOfMonth));
	}
	
    public void createPushChannel(String id, String name, String description, String group, boolean sound, boolean vib, boolean light, String sound_path) 
	{
        PushManager.createPushChannel(id, name, description, group, sound, vib, light, TextUtils.isEmpty(sound_path)?null:sound_path);
	}

	/**
	 * A boolean resource decides whether opening is reported; when the message carries ngpush JSON
	 * it is wrapped under the key ngpush in the report's extras. Native code is notified even if
	 * reporting throws.
	 */
	private void onPushNotification(NotifyMessage msg) {
		NXLog.i(0, "new intent title:" + msg.getTitle() + " msg:" + msg.getMsg() + " ext:" + msg.getExt());
		if(m_context.getResources().getBoolean(com.netease.neox.ngpush.R.bool.nxngpush_report_notification)) {
			try {
				if(msg.getNgpushJson() != null) {
					JSONObject extras = new JSONObject();
					extras.put("ngpush", msg.getNgpushJson());
					PushManager.reportNotificationOpened(m_context, msg.getReqid(), extras.toString());
				} else {
					PushManager.reportNotificationOpened(m_context, msg.getReqid());
				}
			} catch (Exception ex) {
				NXLog.logException(ex);
			}
		}
		NativeOnNotification(msg.getTitle(), msg.getMsg());
	}

	public static native void NativeOnNotification(String title, String msg);
	
	private Activity m_context = null;
	private boolean m_is_pushmanager_init = false;
	/**
	 * Mode 1 applies if setNiepushMode is never called before init.
	 */
	private int niepush_mode = 1;
}
