/*
 * Describes the available download strategies: two selected ids and an array of Strategy entries.
 * Each entry has an id, a label, speed figures, three factors, three loss rates, a c1/p1 pair and
 * an older nested minimum video quality. The class only stores and prints these values; nothing
 * here picks a Strategy by id or applies its numbers.
 */
package com.telderex.entity;

import java.util.Arrays;

public class DownloadStrategy {
    /**
     * strategyID : 3
     * nonWifiStrategyID : 1
     * strategy : [{"id":2,"label":"低画质","speed":1200,"minVideoQualitys":{"resolution":3,"FPS":1,"videoLevel":5},"initSpeed":450,"minSpeed":50,"factor1":2.9,"factor2":51,"factor3":5.5,"lossRate1":40,"lossRate2":900,"lossRate3":5}]
     */

    private int strategyID;
    /**
     * strategyID and nonWifiStrategyID are plain ints kept apart from the array. Nothing here
     * checks that either matches an entry's id.
     */
    private int nonWifiStrategyID;
    /**
     * Null until set. getStrategy returns this same array, so changing an element through it
     * changes this object.
     */
    private Strategy[] strategy;

    @Override
    public String toString() {
        // Arrays.toString prints each Strategy through its own toString, and prints null when the
        // array was never set.
        return "DownloadStrategy{" +
                "strategyID=" + strategyID +
                ", nonWifiStrategyID=" + nonWifiStrategyID +
                ", strategy=" + Arrays.toString(strategy) +
                '}';
    }

    public int getStrategyID() {
        return strategyID;
    }

    public void setStrategyID(int strategyID) {
        this.strategyID = strategyID;
    }

    public int getNonWifiStrategyID() {
        return nonWifiStrategyID;
    }

    public void setNonWifiStrategyID(int nonWifiStrategyID) {
        this.nonWifiStrategyID = nonWifiStrategyID;
    }

    public Strategy[] getStrategy() {
        return strategy;
    }

    public void setStrategy(Strategy[] strategy) {
        this.strategy = strategy;
    }

    /**
     * One strategy entry whose field names match the sample keys. c1 and p1 are not in the sample,
     * so they stay 0 and 0.0 until their setters run.
     */
    public static class Strategy {
        /**
         * id : 2
         * label : 低画质
         * speed : 1200
         * minVideoQualitys : {"resolution":3,"FPS":1,"videoLevel":5}
         * initSpeed : 450
         * minSpeed : 50
         * factor1 : 2.9
         * factor2 : 51.0
         * factor3 : 5.5
         * lossRate1 : 40
         * lossRate2 : 900
         * lossRate3 : 5
         */

        private int id;
        private String label;
        private int speed;
        @Deprecated
        private MinVideoQuality minVideoQualitys;
        private int initSpeed;
        private int minSpeed;
        /**
         * factor1 to factor3 and p1 are doubles, so sample values such as 2.9 and 5.5 keep their
         * decimals; the speeds, loss rates and c1 are ints.
         */
        private double factor1;
        private double factor2;
        private double factor3;
        /**
         * The sample's loss rates span 40, 900 and 5, and each is kept as given with no range
         * check.
         */
        private int lossRate1;
        private int lossRate2;
        private int lossRate3;
        private int c1;
        private double p1;

        @Override
        public String toString() {
            // Prints every field, including the nested MinVideoQuality through its own toString,
            // or null if it is unset.
            return "Strategy{" +
                    "id=" + id +
                    ", label='" + label + '\'' +
                    ", speed=" + speed +
                    ", minVideoQualitys=" + minVideoQualitys +
                    ", initSpeed=" + initSpeed +
                    ", minSpeed=" + minSpeed +
                    ", factor1=" + factor1 +
                    ", factor2=" + factor2 +
                    ", factor3=" + factor3 +
                    ", lossRate1=" + lossRate1 +
                    ", lossRate2=" + lossRate2 +
                    ", lossRate3=" + lossRate3 +
                    ", c1=" + c1 +
                    ", p1=" + p1 +
                    '}';
        }

        public int getC1() {
            return c1;
        }

        public void setC1(int c1) {
            this.c1 = c1;
        }

        public double getP1() {
            return p1;
        }

        public void setP1(double p1) {
            this.p1 = p1;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public MinVideoQuality getMinVideoQualitys() {
            return minVideoQualitys;
        }

        public void setMinVideoQualitys(MinVideoQuality minVideoQualitys) {
            this.minVideoQualitys = minVideoQualitys;
        }

        public int getInitSpeed() {
            return initSpeed;
        }

        public void setInitSpeed(int initSpeed) {
            this.initSpeed = initSpeed;
        }

        public int getMinSpeed() {
            return minSpeed;
        }

        public void setMinSpeed(int minSpeed) {
            this.minSpeed = minSpeed;
        }

        public double getFactor1() {
            return factor1;
        }

        public void setFactor1(double factor1) {
            this.factor1 = factor1;
        }

        public double getFactor2() {
            return factor2;
        }

        public void setFactor2(double factor2) {
            this.factor2 = factor2;
        }

        public double getFactor3() {
            return factor3;
        }

        public void setFactor3(double factor3) {
            this.factor3 = factor3;
        }

        public int getLossRate1() {
            return lossRate1;
        }

        public void setLossRate1(int lossRate1) {
            this.lossRate1 = lossRate1;
        }

        public int getLossRate2() {
            return lossRate2;
        }

        public void setLossRate2(int lossRate2) {
            this.lossRate2 = lossRate2;
        }

        public int getLossRate3() {
            return lossRate3;
        }

        public void setLossRate3(int lossRate3) {
            this.lossRate3 = lossRate3;
        }
    }

    /**
     * Holds the three ints of the sample's minVideoQualitys object; each is 0 until set. The
     * fields are declared after the methods, which Java allows.
     */
    public static class MinVideoQuality {
        @Override
        public String toString() {
            return "MinVideoQuality{" +
                    "resolution=" + resolution +
                    ", FPS=" + FPS +
                    ", videoLevel=" + videoLevel +
                    '}';
        }

        public int getResolution() {
            return resolution;
        }

        public void setResolution(int resolution) {
            this.resolution = resolution;
        }

        public int getFPS() {
            return FPS;
        }

        public void setFPS(int FPS) {
            this.FPS = FPS;
        }

        public int getVideoLevel() {
            return videoLevel;
        }

        public void setVideoLevel(int videoLevel) {
            this.videoLevel = videoLevel;
        }

        /**
         * resolution : 3
         * FPS : 1
         * videoLevel : 5
         */

        private int resolution;
        private int FPS;
        private int videoLevel;
    }
}
