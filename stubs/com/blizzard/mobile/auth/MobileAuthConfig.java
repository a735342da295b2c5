// Stand-in for the Battle.net mobile auth SDK (private vendor AAR, not on Maven Central): the app id, region and URL scheme the game sets up.
package com.blizzard.mobile.auth;

import com.blizzard.mobile.auth.environment.Environment;

public class MobileAuthConfig {
    public final String appId;
    public final Environment environment;
    public final String customUrlScheme;
    public final String buildId;

    private MobileAuthConfig(Builder builder) {
        appId = builder.appId;
        environment = builder.environment;
        customUrlScheme = builder.customUrlScheme;
        buildId = builder.buildId;
    }

    public static class Builder {
        private String appId;
        private Environment environment;
        private String customUrlScheme;
        private String buildId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public Builder setCustomUrlScheme(String customUrlScheme) {
            this.customUrlScheme = customUrlScheme;
            return this;
        }

        public Builder setBuildId(String buildId) {
            this.buildId = buildId;
            return this;
        }

        public MobileAuthConfig build() {
            return new MobileAuthConfig(this);
        }
    }
}
