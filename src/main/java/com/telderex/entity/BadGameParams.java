/*
 * A plain holder of two int values with getters, setters and toString. No range or unit checks are
 * made, so any int, including 0 or a negative value, is kept as given.
 */
package com.telderex.entity;

/**
 * 非正常下线参数
 */
public class BadGameParams {

    /**
     * 低帧率比例
     */
    private int lowFrameRate;

    /**
     * 验证时长
     */
    private int expThreshold;

    public int getExpThreshold() {
        return expThreshold;
    }

    public int getLowFrameRate() {
        return lowFrameRate;
    }

    public void setExpThreshold(int expThreshold) {
        this.expThreshold = expThreshold;
    }

    public void setLowFrameRate(int lowFrameRate) {
        this.lowFrameRate = lowFrameRate;
    }

    @Override
    public String toString() {
        return "BadGameParams{" +
                "lowFrameRate=" + lowFrameRate +
                ", expThreshold=" + expThreshold +
                '}';
    }
}
