/*
 * Holds login state for the whole process in a lazily created singleton: the last login type,
 * whether the API client last logged in, and a numeric scene code. Login flows set the scene and
 * the login data, and notifyLoginFailed reports a failure from whatever login data exists. clear
 * resets all three, and SceneNameMapper names the scene codes only for logging.
 */
package com.netease.mpay;

import com.netease.mpay.logintype.LoginTypes;

public class SdkContext {
    private static volatile SdkContext instance = null;
    /**
     * Null until saveLoginData first runs, and again after clear; whether it is null decides the
     * failure code in notifyLoginFailed.
     */
    private AuthenticationCallback.LoginData loginData;
    private volatile boolean apiLoggedIn;
    /**
     * Scene code, where 0 means none; the public setters here set only 1 and 11.
     */
    private int currentScene = 0;

    private SdkContext() {
    }

    /**
     * Double-checked locking: the volatile field lets the second check see a fully built instance.
     */
    public static SdkContext getInstance() {
        if (instance == null) {
            synchronized (SdkContext.class) {
                if (instance == null) {
                    instance = new SdkContext();
                }
            }
        }
        return instance;
    }

    /**
     * Reuses the same LoginData object across calls and overwrites its two fields.
     */
    public void saveLoginData(int lastLoginType, boolean isTokenLogin) {
        Logger2.info(String.format("SdkContext: lastLoginType: %s, %s, %s", lastLoginType, LoginTypes.getLoginTypeName(lastLoginType), isTokenLogin));
        if (loginData == null) {
            loginData = new AuthenticationCallback.LoginData();
        }
        loginData.lastLoginType = lastLoginType;
        loginData.isTokenLogin = isTokenLogin;
    }

    /**
     * @param authenticationCallback 业务回调
     */
    public void notifyLoginFailed(AuthenticationCallback authenticationCallback) {

        Logger2.info("SdkContext: Enter tryCallbackLoginFailed");

        // The field is read once, so the code, message and data below agree. With data the
        // callback gets code 1 and a message naming the last login type; without data it gets code
        // 2 and "User cancelled". A null callback is not called.
        AuthenticationCallback.LoginData data = loginData;
        if (authenticationCallback == null) {
            return;
        }
        authenticationCallback.onLoginFailed(data != null ? 1 : 2,
                data != null ? String.format("Login failed: %s", LoginTypes.getLoginTypeName(data.lastLoginType)) : "User cancelled",
                data);
    }

    private void setCurrentScene(int scene) {
        Logger2.info("SdkContext: setCurrentScene: " + scene + " " + SceneNameMapper.sceneName(scene));
        currentScene = scene;
    }

    private void resetScene() {
        setCurrentScene(0);
    }

    public void setApiLoginState(boolean isLoggedIn) {
        Logger2.info("SdkContext: setApiLoginState: " + isLoggedIn);
        apiLoggedIn = isLoggedIn;
    }

    /**
     * 上一次是否 api 客户端登录成功
     *
     * @return true 表示 api 登录成功
     */
    public boolean isApiLoggedIn() {
        return apiLoggedIn;
    }

    /**
     * 是否正在登录中
     *
     * @return true 表示正在登录中
     */
    public boolean isLoggedIn() {
        // True for both the login scene 1 and the role-bind scene 11, so isRoleBindScene implies
        // this.
        return 1 == currentScene
                || 11 == currentScene;
    }

    public void setLoginScene() {
        setCurrentScene(1);
    }

    /**
     * Returns the scene to 0, marks the API as logged out and drops the login data, so a later
     * failure reports code 2.
     */
    public void clear() {
        resetScene();
        setApiLoginState(false);
        loginData = null;
    }

    public boolean isRoleBindScene() {
        return 11 == currentScene;
    }

    public void setRoleBindScene() {
        setCurrentScene(11);
    }

    public void resetSceneToNone() {
        resetScene();
    }

    public static final class SceneNameMapper {
        /**
         * A code with no case, such as 5, maps to the empty string.
         */
        private static String sceneName(int scene) {
            switch (scene) {
                case 0:
                    return "NONE";
                case 1:
                    return "LOGIN";
                case 2:
                    return "PAY";
                case 3:
                    return "USER_CENTER";
                case 4:
                    return "GUEST_BIND";
                case 11:
                    return "ROLE_BIND_LOGIN";
            }
            return "";
        }
    }

}
