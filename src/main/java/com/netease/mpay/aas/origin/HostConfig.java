/*
 * Holds the server hosts, product name and state values used by the other classes of this package.
 * The host setters differ in precedence: updateHosts and setDefaultHosts fill only fields that are
 * still empty, while setHosts and setMainHost overwrite with any non-empty value. setConfig stores
 * the state, mode and flags from one configuration call.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.storage.AccountStore;

public class HostConfig {
    public String channel;
    public String appId;
    public String accountHost;
    public String accountBackupHost;
    String hostA;
    String hostB;
    private String product;
    private String mainHost;

    /**
     * The initial 0 is outside the 1..3 range isStateValid accepts, so it returns false until both
     * values are set.
     */
    int stateA = 0;
    int stateB = 0;

    int typeA;
    int typeB;

    /**
     * Returns source unless it is null or empty, in which case def.
     */
    private String firstNonEmpty(String source, String def) {
        return TextUtils.isEmpty(source)? def : source;
    }

    /**
     * Each current value wins over the argument; an argument is taken only for a field still
     * empty. Example: with hostA already set and hostB empty, a call changes only hostB.
     */
    public void updateHosts(String hostA, String loginHost, String product, String hostB, String deviceRegisterHost, String behaviorHost) {
        this.hostA = firstNonEmpty(this.hostA, hostA);
        this.loginHost = firstNonEmpty(this.loginHost, loginHost);
        this.product = firstNonEmpty(this.product, product);
        this.hostB = firstNonEmpty(this.hostB, hostB);
        this.mainHost = firstNonEmpty(this.mainHost, deviceRegisterHost);
        this.extraHost = firstNonEmpty(this.extraHost, behaviorHost);
    }

    public void setHosts(String accountHost, String accountBackupHost) {
        if(!TextUtils.isEmpty(accountHost)) {
            this.accountHost = accountHost;
        }
        if(!TextUtils.isEmpty(accountBackupHost)) {
            this.accountBackupHost = accountBackupHost;
        }
    }

    public void setDefaultHosts(String accountHost, String accountBackupHost) {
        if(TextUtils.isEmpty(this.accountHost)) {
            this.accountHost = accountHost;
        }
        if(TextUtils.isEmpty(this.accountBackupHost)) {
            this.accountBackupHost = accountBackupHost;
        }
    }

    public void setMainHost(String mainHost){
        if(!TextUtils.isEmpty(mainHost)) {
            this.mainHost = mainHost;
            Logger2.log("updateMainHost to " + this.mainHost);
        }
    }

    /**
     * A null or empty argument sets the default product string.
     */
    public void setProduct(String product) {
        this.product = TextUtils.isEmpty(product)? "netease" : product;
    }
    public String getProduct() {
        if (TextUtils.isEmpty(product)) {
            product = "netease";
        }
        return product;
    }

    /**
     * Reads the field directly, so an unset product counts as not third-party without being
     * defaulted.
     */
    public boolean isThirdParty() {
        return isValidProduct(product);
    }

    /**
     * Needs both a main host and a registered ForegroundMonitor.
     */
    public boolean isAuthEnabled() {
        return !TextUtils.isEmpty(mainHost) && ForegroundMonitor.isRegistered();
    }

    public int getStateA() {
        return stateA;
    }

    public int getStateB() {
        return stateB;
    }

    public int getTypeA() {
        return typeA;
    }

    public int getTypeB() {
        return typeB;
    }

    public String getHostA() {
        return hostA;
    }

    public String getHostB() {
        return hostB;
    }

    /**
     * The device id the mpay server gave this game's install, which the events carry (null before
     * the game's activity is known or the device registered).
     */
    public String getDeviceId() {
        AntiAddiction aas = AntiAddiction.getInstance();
        if (aas.getGameActivity() == null) {
            return null;
        }
        // A new AccountStore is built on each call.
        Device device = new AccountStore(aas.getGameActivity(), aas.getGameId()).getLoginStore().getDeviceInfo();
        return device == null ? null : device.deviceId;
    }

    public String getMainHost() {
        return mainHost;
    }

    private String extraHost;

    private String loginHost;

    public String getLoginHost() {
        return loginHost;
    }

    public static boolean isValidProduct(String product) {
        return !TextUtils.isEmpty(product) && !"netease".equals(product);
    }

    /**
     * 0 means online; it stays 0 until setConfig passes another value.
     */
    private int state = 0;

   int mode;

   boolean enabledFlag;

   boolean debugFlag;

   boolean validFlag = true;

    public boolean isOnline() {
        return state == 0;
    }

    public boolean isStateValid() {
        if (!(1 <= stateA && stateA <= 3)) {
            return false;
        }
        if (!(1 <= stateB && stateB <= 3)) {
            return false;
        }
        return true;
    }

    /**
     * gameId is stored in appId.
     */
    public void setConfig(int state, int mode, boolean enabledFlag, String channel, String gameId, boolean debugFlag) {
        this.state = state;
        this.mode = mode;
        this.enabledFlag = enabledFlag;
        this.channel = channel;
        this.appId = gameId;
        this.debugFlag = debugFlag;
    }
}
