/*
 * A plain holder filled through its Builder, with package-private fields that
 * RuntimeCollectManager reads directly. Every check starts off, and every disposer and analyzer
 * starts null until it is set.
 */
package com.netease.epay.brick.rcollect;

/** What the runtime collector catches (Java crash, native crash, ANR, main-thread block) and who takes each. */
public class DefaultConfig {
    boolean javaCrash;
    boolean nativeCrash;
    boolean anr;
    boolean block;
    Disposer javaDisposer;
    Disposer nativeDisposer;
    Disposer anrDisposer;
    Disposer blockDisposer;
    DefaultAnalyzer javaAnalyzer;
    DefaultAnalyzer nativeAnalyzer;
    DefaultAnalyzer anrAnalyzer;
    /**
     * Milliseconds the main thread may go unanswered before a block is reported; the watchdog
     * polls at half the smaller of this and 5000, at least 100 ms, so 2000 gives 1000 ms steps.
     */
    long blockThreshold = 2000;

    public static class Builder {
        /**
         * Every setter writes into this one instance and build returns that same object, so
         * calling a setter after build still changes the built config.
         */
        private final DefaultConfig config = new DefaultConfig();

        public static Builder create() {
            return new Builder();
        }

        /**
         * Turning this on makes enter replace the default uncaught exception handler; with no
         * disposer set, crashes are still handed on but not reported.
         */
        public Builder enableJavaCrashCheck(boolean enable) {
            config.javaCrash = enable;
            return this;
        }

        public Builder javaDisposer(Disposer disposer) {
            config.javaDisposer = disposer;
            return this;
        }

        public Builder javaCrashAnalyzer(DefaultAnalyzer analyzer) {
            config.javaAnalyzer = analyzer;
            return this;
        }

        public Builder enableNativeCrashCheck(boolean enable) {
            config.nativeCrash = enable;
            return this;
        }

        public Builder nativeDisposer(Disposer disposer) {
            config.nativeDisposer = disposer;
            return this;
        }

        public Builder nativeCrashAnalyzer(DefaultAnalyzer analyzer) {
            config.nativeAnalyzer = analyzer;
            return this;
        }

        public Builder enableAnrCheck(boolean enable) {
            config.anr = enable;
            return this;
        }

        public Builder anrDisposer(Disposer disposer) {
            config.anrDisposer = disposer;
            return this;
        }

        public Builder anrAnalyzer(DefaultAnalyzer analyzer) {
            config.anrAnalyzer = analyzer;
            return this;
        }

        /**
         * Turning on either this or the ANR check makes enter start the watchdog thread; blocks
         * have no analyzer setter, so no modules are looked up for them.
         */
        public Builder enableBlockCheck(boolean enable) {
            config.block = enable;
            return this;
        }

        public Builder blockDisposer(Disposer disposer) {
            config.blockDisposer = disposer;
            return this;
        }

        public Builder blockThreshold(long millis) {
            config.blockThreshold = millis;
            return this;
        }

        public DefaultConfig build() {
            return config;
        }
    }
}
