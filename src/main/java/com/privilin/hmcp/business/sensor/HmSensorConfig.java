/*
 * Process-wide singleton of sensor settings that HmSensorManager reads on each use: the Countly
 * collection switch, the Countly flush interval in milliseconds (default 10000) and the Android
 * 12+ minimum sampling period in microseconds (default 20000). A setter call takes effect at the
 * next read.
 */
package com.privilin.hmcp.business.sensor;

/**
 * @描述 Sensor配置项
 */
public class HmSensorConfig {

    //默认不上报数据给服务端
    private int mSensorCountlySwitch = 0;
    //默认每10秒上报一次数据给Countly
    private int mSensorCountlyDataIntervalMs = 10 * 1000;
    //Android12及以上版本的最小采样周期（微秒）
    private int mSensorSamplingMinUs = 20 * 1000;
    private HmSensorConfig() {}

    /**
     * 返回单例对象
     *
     * @return 单例
     */
    public static HmSensorConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setCountlyDataIntervalMs(int interval) {
        this.mSensorCountlyDataIntervalMs = interval;
    }

    public int getCountlyDataIntervalMs() {
        return this.mSensorCountlyDataIntervalMs;
    }

    /**
     * Only 1 turns collection on; the default 0 and any other value leave it off.
     */
    public void setSensorCountlySwitch(int countlySwitch) {
        this.mSensorCountlySwitch = countlySwitch;
    }

    public int getSensorCountlySwitch() {
        return this.mSensorCountlySwitch;
    }

    public int getSensorSamplingMinUs() {
        return mSensorSamplingMinUs;
    }

    public void setSensorSamplingMinUs(int sensorSampleMinUs) {
        this.mSensorSamplingMinUs = sensorSampleMinUs;
    }

    public static class SingletonHolder {
        private static HmSensorConfig INSTANCE = new HmSensorConfig();

        private SingletonHolder() {

        }
    }
}
