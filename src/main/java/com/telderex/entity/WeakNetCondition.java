/*
 * Describes when a network counts as weak: a frame-rate threshold and a round-trip threshold, how
 * long each must hold, a rule string and a check frequency. All are plain mutable fields with
 * accessors and a toString for logs.
 */
package com.telderex.entity;

/**
 * Every time value is in int milliseconds except frequency, which is in seconds. An int holds at
 * most 2,147,483,647 ms, about 24.8 days. A new instance has Enable false, every number 0 and rule
 * null.
 */
public class WeakNetCondition {
    /**
     * 是否开启云端弱网条件
     */
    private boolean Enable;
    /**
     * 最小fps
     */
    private int MinFps;
    /**
     * FPS持续时间ms
     */
    private int fpsDurationMs;
    /**
     * 最大延迟ms
     */
    private int RTTMax;
    /**
     * RTT持续时间ms
     */
    private int RTTDurationMs;
    /**
     * 弱网画质规则（目前字段为bitrateLimit）
     */
    private String rule;
    /**
     * 弱网持续时长ms
     */
    private int durationMs;
    /**
     * 弱网冻结检测频率，单位s，0不限制
     */
    private int frequency;

    public int getDurationMs() {
        return durationMs;
    }

    public int getFpsDurationMs() {
        return fpsDurationMs;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getMinFps() {
        return MinFps;
    }

    public int getRTTDurationMs() {
        return RTTDurationMs;
    }

    public int getRTTMax() {
        return RTTMax;
    }

    public String getRule() {
        return rule;
    }

    public boolean isEnable() {
        return Enable;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    /**
     * The parameter differs from the field only in case, so no this prefix is needed here. The
     * same is true of setMinFps.
     */
    public void setEnable(boolean enable) {
        Enable = enable;
    }

    public void setFpsDurationMs(int fpsDurationMs) {
        this.fpsDurationMs = fpsDurationMs;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setMinFps(int minFps) {
        MinFps = minFps;
    }

    public void setRTTDurationMs(int RTTDurationMs) {
        this.RTTDurationMs = RTTDurationMs;
    }

    public void setRTTMax(int RTTMax) {
        this.RTTMax = RTTMax;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    @Override
    public String toString() {
        // Wraps rule in single quotes, so a null rule prints as rule='null'. In the log, that
        // looks the same as a rule whose text is null.
        return "WeakNetCondition{" +
                "Enable=" + Enable +
                ", MinFps=" + MinFps +
                ", fpsDurationMs=" + fpsDurationMs +
                ", RTTMax=" + RTTMax +
                ", RTTDurationMs=" + RTTDurationMs +
                ", rule='" + rule + '\'' +
                ", durationMs=" + durationMs +
                ", frequency=" + frequency +
                '}';
    }
}
