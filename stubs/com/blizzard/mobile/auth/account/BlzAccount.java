// Stand-in for the Battle.net mobile auth SDK (private vendor AAR, not on Maven Central): the logged-in account the login page hands back.
package com.blizzard.mobile.auth.account;

import com.blizzard.mobile.auth.environment.EnvironmentType;

public class BlzAccount {
    private final String accountId;
    private final String authToken;
    private final String regionId;
    private final String accountName;
    private final String battleTag;

    public BlzAccount(String accountId, String authToken, String regionId, String accountName, String battleTag) {
        this.accountId = accountId;
        this.authToken = authToken;
        this.regionId = regionId;
        this.accountName = accountName;
        this.battleTag = battleTag;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getRegionId() {
        return regionId;
    }

    public EnvironmentType getEnvironmentType() {
        return EnvironmentType.fromString(regionId);
    }

    public String getVersion() {
        return "1";
    }

    public String getAccountName() {
        return accountName;
    }

    public String getBattleTag() {
        return battleTag;
    }

    public String getBnetGuestId() {
        return null;
    }

    public String getDisplayName() {
        return battleTag != null ? battleTag : accountName;
    }

    @Override
    public String toString() {
        return "BlzAccount{" + accountId + ", " + regionId + "}";
    }
}
