// Stand-in for the Battle.net mobile auth SDK (private vendor AAR, not on Maven Central): the login and account-creation pages of a region.
package com.blizzard.mobile.auth.environment;

public class Environment {
    public final String loginUrl;
    public final String accountCreationUrl;
    public final EnvironmentType environmentType;

    private Environment(Builder builder) {
        loginUrl = builder.loginUrl;
        accountCreationUrl = builder.accountCreationUrl;
        environmentType = builder.environmentType;
    }

    public static class Builder {
        private String loginUrl;
        private String accountCreationUrl;
        private EnvironmentType environmentType;

        public Builder setLoginUrl(String loginUrl) {
            this.loginUrl = loginUrl;
            return this;
        }

        public Builder setAccountCreationUrl(String accountCreationUrl) {
            this.accountCreationUrl = accountCreationUrl;
            return this;
        }

        public Builder setEnvironmentType(EnvironmentType environmentType) {
            this.environmentType = environmentType;
            return this;
        }

        public Environment build() {
            return new Environment(this);
        }
    }
}
