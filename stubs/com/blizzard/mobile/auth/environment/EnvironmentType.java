// Stand-in for the Battle.net mobile auth SDK (private vendor AAR, not on Maven Central): the region a login runs against.
package com.blizzard.mobile.auth.environment;

public class EnvironmentType {
    private final String value;

    private EnvironmentType(String value) {
        this.value = value;
    }

    public static EnvironmentType fromString(String value) {
        return new EnvironmentType(value);
    }

    public String getValue() {
        return value;
    }
}
