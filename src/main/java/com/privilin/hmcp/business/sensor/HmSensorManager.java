/*
 * Bridges Android sensors to a websocket peer and Countly analytics. Commands arrive as JSON
 * through processSensorSingle or processSensorList, and each entry goes through
 * processSensorInternal, which clamps the sampling period, registers this object as listener for
 * the default sensor of that type and stores per-type HmSensorLocalData in mLocalDataMap.
 * onSensorChanged then throttles each type by its sendPeriodMs, corrects gyroscope axes for screen
 * rotation, sends samples over the websocket and, while the config switch is on, buffers them and
 * flushes to Countly at the configured interval. A type missing from mLocalDataMap has its events
 * dropped; unregisterSensor and stopAllSensors remove entries.
 */
package com.privilin.hmcp.business.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.privilin.hmcp.beans.ReportInfo;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.sensor.bean.HmSensorLocalData;
import com.privilin.hmcp.business.sensor.bean.report.HmSensorAccuracyReportInfo;
import com.privilin.hmcp.business.sensor.bean.report.HmSensorActionListReportInfo;
import com.privilin.hmcp.business.sensor.bean.report.HmSensorActionReportInfo;
import com.privilin.hmcp.business.sensor.bean.report.HmSensorDataReportInfo;
import com.privilin.hmcp.business.sensor.bean.ws.HmSensorBaseMsg;
import com.privilin.hmcp.business.sensor.bean.ws.HmSensorReceivedMsg;
import com.privilin.hmcp.business.sensor.bean.ws.HmSensorSendMsg;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 SensorManager，负责实际Sensor数据处理分发
 */
public class HmSensorManager implements SensorEventListener {
    private final String TAG = HmSensorManager.class.getSimpleName();
    private final String SENSOR_ORIGIN_DATA_MSG_KEY = "sensor";
    private final String SENSOR_GET_SENSOR_LIST_MSG_KEY = "getSensorList";

    /**
     * 保存各个类型的业务数据、上报数据
     * map <key：sensorType, value :HmSensorLocalData>
     */
    private final Map<Integer, HmSensorLocalData> mLocalDataMap = new HashMap<>();

    private WindowManager mWindowManager = null;
    private IWebSocket mWebSocketManager;
    private SensorManager mSensorManager;
    private IHmSensorStatusListener mIHmSensorStatusListener;

    /**
     * With a null argument this logs and returns, leaving all three managers null; each later use
     * of them is null-checked, so sensor and websocket work is then skipped.
     */
    private HmSensorManager(Context context, IWebSocket manager) {
        if (context == null || manager == null) {
            LogUtils.e(TAG, "HmSensorManager init failed : Context is" + context
                    + ",IWebSocket is " + manager);
            return;
        }
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWebSocketManager = manager;
    }

    public static HmSensorManager newInstance(Context context, IWebSocket manager) {
        return new HmSensorManager(context, manager);
    }

    /**
     * sensor数据更新回调，处理下发数据
     * 上报Countly
     *
     * @param event 传感器数据
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int eventType = event.sensor.getType();
        // The map is the registry of active types, so events arriving after unregisterSensor or
        // stopAllSensors are ignored here.
        HmSensorLocalData localDataTemp = mLocalDataMap.get(eventType);

        if (localDataTemp == null) {
            LogUtils.e(TAG, "eventType=" + eventType + " has not been registered!");
            return;
        }

        int sendPeriodMs = localDataTemp.sendPeriodMs;
        long cur = System.currentTimeMillis();
        HmSensorDataReportInfo report = localDataTemp.report;

        // The first event only seeds the timestamp, giving cur minus timeStamp of 0, so it is
        // forwarded only when sendPeriodMs is 0 or less. Example with sendPeriodMs 100: events at
        // 0, 50, 100 and 130 ms send only the one at 100, which resets the timestamp to 100.
        if (localDataTemp.timeStamp == 0L) {
            localDataTemp.timeStamp = cur;
        }
        //间隔一定的时间再发送数据给服务端
        if ((cur - localDataTemp.timeStamp) >= sendPeriodMs) {
            localDataTemp.timeStamp = cur;
            // Corrects event.values in place before both the outgoing message and the buffered
            // copy are built, so both see the corrected axes.
            correctData(eventType, event.values);

            //传递服务端的数据
            HmSensorSendMsg msgDataTemp = new HmSensorSendMsg(eventType, event.accuracy, event.values);
            sendSensorData(msgDataTemp);

            //正在上报数据，填入等待上报的List，等待Countly上报
            if (isSensorDataReport() && report != null) {
                report.type = eventType;
                List<HmSensorDataReportInfo.InnerData> data = report.data;
                if (data != null) {
                    HmSensorDataReportInfo.InnerData innerData = new HmSensorDataReportInfo.InnerData();
                    innerData.timestamp = cur;
                    // Copied because SensorManager pools and reuses event objects, so a stored
                    // reference to event.values could be overwritten by later events.
                    innerData.value = Arrays.copyOf(event.values, event.values.length);
                    data.add(innerData);
                }
            }
        }
        // The flush check below runs on every event, including ones that were throttled above, so
        // a buffer can be flushed even when nothing new was added.
        if (!isSensorDataReport()) {
            return;
        }

        if (report == null) {
            return;
        }
        List<HmSensorDataReportInfo.InnerData> data = report.data;
        if (data == null) {
            return;
        }
        if (data.isEmpty()) {
            return;
        }

        // The report clock starts at the first event that finds buffered data; with the default
        // 10000 ms interval, data buffered at t=0 is flushed by the first event at or after
        // t=10000.
        if (localDataTemp.reportTimeStamp == 0L) {
            localDataTemp.reportTimeStamp = cur;
        }
        //间隔一定的时间再上报数据给Countly
        if ((cur - localDataTemp.reportTimeStamp) >= HmSensorConfig.getInstance().getCountlyDataIntervalMs()) {
            localDataTemp.reportTimeStamp = cur;
            // Clearing after recording means each Countly event holds only samples gathered since
            // the previous flush; report.type keeps the last sensor type.
            reportImmediately("13296", report);
            localDataTemp.report.data.clear();
        }
    }


    /**
     * 校正数据
     * 需要校正的数据：陀螺仪
     * 需要校正的条件：屏幕旋转180或270度
     *
     * @param sensorType 传感器类型
     * @param originData 原始数据
     */
    private void correctData(int sensorType, float[] originData) {
        if (!needCorrect(sensorType)) {
            return;
        }
        if (mWindowManager != null) {
            // Rotation is read at send time, so turning the device affects the very next sample.
            int rotation = mWindowManager.getDefaultDisplay().getRotation();

            //屏幕旋转180或270度时，x、y轴数据取负值
            if (rotation == Surface.ROTATION_180 ||
                    rotation == Surface.ROTATION_270) {
                if (sensorType == Sensor.TYPE_GYROSCOPE) {
                    minusData(0, originData);
                    minusData(1, originData);
                }
            }
        }
    }

    /**
     * 对指定位置的数据取负值
     *
     * @param position 数据位置
     * @param arr      原始数据
     */
    private void minusData(int position, float[] arr) {
        // Positions beyond the array are ignored, so a one-value array has only index 0 negated.
        if (position > arr.length - 1) {
            return;
        }
        arr[position] = -arr[position];
    }

    /**
     * 是否需要校正数据，目前只有陀螺仪需要校正
     *
     * @param sensorType sensor类型
     * @return result
     */
    private boolean needCorrect(int sensorType) {
        if (sensorType == Sensor.TYPE_GYROSCOPE) return true;
        return false;
    }


    /**
     * 获取当前sensor列表
     */
    public void sendToGetSensorList() {
        LogUtils.d(TAG, "getSensorList from screen_ws");
        HmSensorBaseMsg msg = newMsgInstance(SENSOR_GET_SENSOR_LIST_MSG_KEY);
        msg.data = "";
        // The id is "A" plus current epoch milliseconds, so two requests in the same millisecond
        // share an id.
        msg.mid = "A" + System.currentTimeMillis();
        sendWsMsg(JSON.toJSONString(msg));
    }

    /**
     * 停掉所有的Sensor
     */
    public void stopAllSensors() {
        LogUtils.d(TAG, "stop all the sensors");
        if (mSensorManager != null) {
            // Removes this listener from every sensor at once, including any sensor whose map
            // entry was already removed.
            mSensorManager.unregisterListener(this);
        }
        // Only types still in the map get a 13293 stop report; types that failed to register never
        // entered it.
        for (Integer sensorType : mLocalDataMap.keySet()) {
            HmSensorActionReportInfo report = new HmSensorActionReportInfo(sensorType);
            reportImmediately("13293", report);
        }
        mLocalDataMap.clear();
    }

    /**
     * 根据回传的Json数据，执行对应的SensorAction操作
     *
     * @param jsonContent json数据
     */
    public void processSensorSingle(String jsonContent) {
        LogUtils.d(TAG, "start processSensorSingle : " + jsonContent);
        // Null or empty input returns without logging an error; a parse failure below leaves
        // content null and is caught by the next check.
        if (TextUtils.isEmpty(jsonContent)) {
            return;
        }

        HmSensorBaseMsg<HmSensorReceivedMsg> content = null;
        try {
            content = JSON.parseObject(jsonContent,
                    new TypeReference<HmSensorBaseMsg<HmSensorReceivedMsg>>() {
                    });
        } catch (Exception e) {
            LogUtils.e(TAG, "processSensorSingle : parse json exception : " + e);
        }

        if (content == null || content.data == null) {
            LogUtils.e(TAG, "processSensorSingle content is empty!");
            return;
        }
        // cmd 1 registers or re-registers the sensor; any other value reports 13293 and
        // unregisters it.
        if (content.data.cmd == 1) {
            processSensorInternal(content.data, HmSensorManager.SourceFrom.SINGLE);
        } else {
            final int sensorType = content.data.sensorType;
            HmSensorActionReportInfo report = new HmSensorActionReportInfo(sensorType);
            reportImmediately("13293", report);
            unregisterSensor(sensorType);
        }
    }


    /**
     * 根据回传的Json数据，执行对应的SensorAction操作
     *
     * @param jsonContent json数据
     */
    public void processSensorList(String jsonContent) {
        LogUtils.d(TAG, "start processSensorList : " + jsonContent);
        if (TextUtils.isEmpty(jsonContent)) {
            return;
        }

        HmSensorBaseMsg<List<HmSensorReceivedMsg>> content = null;
        try {
            content = JSON.parseObject(jsonContent,
                    new TypeReference<HmSensorBaseMsg<List<HmSensorReceivedMsg>>>() {
                    });
        } catch (Exception e) {
            LogUtils.e(TAG, "parse json exception : " + e);
        }

        if (content == null || content.data == null) {
            return;
        }

        // The 13297 summary is recorded even when the list is empty, with an empty sensors list.
        HmSensorActionListReportInfo report = new HmSensorActionListReportInfo();
        List<HmSensorActionReportInfo> sensors = new ArrayList<>();
        List<HmSensorReceivedMsg> list = content.data;
        for (int i = 0; i < list.size(); i++) {
            HmSensorReceivedMsg data = list.get(i);
            processSensorInternal(data, HmSensorManager.SourceFrom.LIST);
            if (data != null) {
                // Records the requested samplingPeriodUs as received, not the value after the
                // Android 12 clamp applied inside processSensorInternal.
                HmSensorActionReportInfo hmSensorActionReportInfo = new HmSensorActionReportInfo(
                        data.sensorType, data.samplingPeriodUs, data.sendPeriodMs);
                sensors.add(hmSensorActionReportInfo);
            }
        }
        report.sensors.addAll(sensors);
        reportImmediately("13297", report);
    }

    /**
     * 处理sensor
     *
     * @param content 收到的sensor指令
     * @param from    指令来源
     */
    private void processSensorInternal(HmSensorReceivedMsg content, @SourceFrom int from) {
        if (content == null) {
            return;
        }

        final int sensorType = content.sensorType;
        final int sendPeriodMs = content.sendPeriodMs;
        // The clamped value is used for registration and for the 13290, 13291 and 13292 reports.
        int samplingPeriodUs = processSamplingPeriodUs(content.samplingPeriodUs);

        //根据收到的参数注册不同类型的sensor
        LogUtils.d(TAG, "start processSensorInternal,sensorType is " + sensorType +
                ",samplingPeriodUs is " + samplingPeriodUs + ",sendPeriodMs is " + sendPeriodMs);
        //需要上报数据给Countly
        HmSensorActionReportInfo report = new HmSensorActionReportInfo(sensorType, samplingPeriodUs, sendPeriodMs);
        // Recorded for every request before availability is checked, so each command yields 13290
        // plus at most one of 13292 or 13291.
        reportImmediately("13290", report);

        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
            if (sensor == null) {
                LogUtils.e(TAG, "sensorType is " + sensorType + ",getDefaultSensor failed!");
                //通知监听者不支持的传感器类型，并上报数据给Countly
                onFailedProcess(sensorType);
                // An unavailable type is reported as 13292 and gets no map entry, so
                // stopAllSensors never reports it.
                HmSensorActionReportInfo reportFailure = new HmSensorActionReportInfo(
                        sensorType, samplingPeriodUs, sendPeriodMs);
                reportImmediately("13292", reportFailure);
            } else {
                //开始注册对应类型的sensor
                if (samplingPeriodUs >= 0) {
                    LogUtils.d(TAG, "sensorType =" + sensorType + " register succeed!");

                    // A negative samplingPeriodUs skips this block silently: no map entry, no
                    // registration and no 13291. Otherwise a fresh HmSensorLocalData replaces any
                    // previous one, resetting both timers and the buffered samples.
                    HmSensorLocalData bean = new HmSensorLocalData(sendPeriodMs, new HmSensorDataReportInfo());
                    mLocalDataMap.put(sensorType, bean);
                    // Unregistering first makes a repeated command for the same type take effect
                    // with the new sampling period.
                    mSensorManager.unregisterListener(this, sensor);
                    mSensorManager.registerListener(this, sensor, samplingPeriodUs);
                    HmSensorActionReportInfo reportSuccess = new HmSensorActionReportInfo(sensorType,
                            samplingPeriodUs, sendPeriodMs, from);
                    reportImmediately("13291", reportSuccess);
                }
            }
        }
    }

    /**
     * Integer codes passed as from and carried in the 13291 success report.
     */
    public @interface SourceFrom {
        //传感器来源于单个开启
        int SINGLE = 1;
        //传感器来源于全部开启
        int LIST = 0;
    }

    //Android 12及以上限制最小采样周期
    private int processSamplingPeriodUs(int originData) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // On API 31 and later, values 1, 2 and 3 pass through as the SensorManager delay
        // constants, and any other value at or below the minimum is raised to it. With the default
        // 20000: 5000, 0 and -5 become 20000, 1 stays 1, and 30000 stays 30000. Below API 31 a
        // negative value stays negative and registration is skipped.
        if (sdkVersion >= 31) {
            //1:SENSOR_DELAY_GAME,2：SENSOR_DELAY_UI,3:SENSOR_DELAY_NORMAL
            if (originData != 1 && originData != 2 && originData != 3
                    && originData <= getSensorSampleMin()) {
                return getSensorSampleMin();
            }
        }
        return originData;
    }

    private int getSensorSampleMin() {
        return HmSensorConfig.getInstance().getSensorSamplingMinUs();
    }

    /**
     * 注销传感器
     *
     * @param sensorType 传感器类型
     */
    private void unregisterSensor(int sensorType) {
        LogUtils.d(TAG, "unregister the sensor which type is " + sensorType);
        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
            if (sensor != null) {
                mSensorManager.unregisterListener(this, sensor);
            }
        }
        // The map entry is removed even when the sensor manager is null or the type has no default
        // sensor.
        mLocalDataMap.remove(sensorType);
    }

    /**
     * 发送Sensor数据
     *
     * @param msgData sensor数据
     */
    private void sendSensorData(HmSensorSendMsg msgData) {
        // Every sample travels in a message of type "sensor", serialized with fastjson.
        HmSensorBaseMsg<HmSensorSendMsg> msg = newMsgInstance(SENSOR_ORIGIN_DATA_MSG_KEY);
        msg.data = msgData;
        sendWsMsg(JSON.toJSONString(msg));
    }

    /**
     * 发送WS消息
     *
     * @param content 消息内容
     */
    private void sendWsMsg(String content) {
        if (mWebSocketManager != null) {
            // Messages always go to the instance server socket; with no socket they are dropped
            // without a log.
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER,
                    content);
        }
    }

    /**
     * 返回新的WS内容
     *
     * @param type 消息类型
     * @return 新的消息
     */
    private HmSensorBaseMsg newMsgInstance(String type) {
        // Cloud id and access key are read from CountlyUtil at each call, so later changes appear
        // in the next message.
        return new HmSensorBaseMsg(type, CountlyUtil.mCloudID, CountlyUtil.mAccessKey);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Reported for any sensor this listener is registered on, whether or not its type is in
        // mLocalDataMap.
        HmSensorAccuracyReportInfo report = new HmSensorAccuracyReportInfo(sensor.getType(), accuracy);
        reportImmediately("13298", report);
    }

    /**
     * 立即上报数据给Countly
     *
     * @param eventId countly eventId
     * @param report  上报内容
     */
    public void reportImmediately(String eventId, ReportInfo report) {
        // A null report is ignored; otherwise it is serialized to JSON and recorded under eventId.
        if (report == null) {
            return;
        }
        String jsonContent = JSON.toJSONString(report);
        LogUtils.d(TAG, "jsonContent reportImmediately " + eventId);
        CountlyUtil.recordEvent(eventId, jsonContent);
    }

    /**
     * 是否收集数据上报给Countly
     *
     * @return true:是 false:否
     */
    private boolean isSensorDataReport() {
        // The switch is read on each call, so turning it on or off affects the next sensor event.
        return HmSensorConfig.getInstance().getSensorCountlySwitch() == 1;
    }

    private void onFailedProcess(int sensorType) {
        if (mIHmSensorStatusListener != null) {
            // The listener receives a JSON text holding only sensorType; without a listener the
            // failure is reported only to Countly.
            final JSONObject object = new JSONObject();
            try {
                object.put("sensorType", sensorType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mIHmSensorStatusListener.onSensorFailure(object.toString());
        }
    }

    /**
     * Failures that happen before a listener is set are not delivered to it later.
     */
    public void setSensorStatusListener(IHmSensorStatusListener listener) {
        mIHmSensorStatusListener = listener;
    }

}
