package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts a business controller by its name and keeps the running ones, so screens can find the
 * controller of their flow with getController(name). Controllers are looked up by class name, so a
 * module that is not in the build only fails its own route.
 */
public class ControllerRouter {
    private static final String SDK = "com.netease.epay.sdk.";
    private static final Map<String, String> NAMES = new HashMap<>();
    private static final List<BaseController> running = new ArrayList<>();

    static {
        NAMES.put("wallet", SDK + "wallet.WalletController");
        NAMES.put("dw", SDK + "depositwithdraw.DepositWithdrawController");
        NAMES.put("finger", SDK + "finger.FingerController");
        NAMES.put("faceH5", SDK + "face_base.controller.FaceH5Controller");
        NAMES.put("face", SDK + "face.FaceController");
        NAMES.put("close_risk", SDK + "closeRisk.CloseRiskController");
        NAMES.put("register", SDK + "register.DeviceRegisterController");
        NAMES.put("modifyPhone", SDK + "rephone.ModifyPhoneController");
        NAMES.put("queryAccountBind", SDK + "bindurs.QueryAccountBindInfoController");
        NAMES.put("meldaTo", SDK + "meldato.MeldaToController");
        NAMES.put("openMeldaTo", SDK + "meldato.OpenMeldaToController");
        NAMES.put("setMeldaToSequence", SDK + "meldato.SetMeldaToSequenceController");
        NAMES.put("h5router", SDK + "router.H5RouterController");
        NAMES.put("verifySms", SDK + "sms.VerifySmsController");
        NAMES.put("pay", SDK + "pay.PayController");
        NAMES.put("h5onlinebank", SDK + "pay.H5OnLineBankController");
        NAMES.put("card", SDK + "card.AddOrVerifyCardController");
        NAMES.put("verifyPwd", SDK + "psw.VerifyPwdController");
        NAMES.put("resetPwd", SDK + "psw.ResetPwdController");
        NAMES.put("setPwd", SDK + "psw.SetPwdController");
        NAMES.put("modifyPwd", SDK + "psw.ModifyPwdController");
        NAMES.put("risk", SDK + "risk.RiskController");
        NAMES.put("verifyUrs", SDK + "bindurs.VerifyUrsController");
    }

    /**
     * Creates the controller named, registers it (replacing one of the same name) and starts it.
     * A name with no controller is reported as an SDK error to the callback, or out of the SDK.
     */
    public static void route(String name, Context context, JSONObject json, ControllerCallback callback) {
        if ("face".equals(name) && !isSupportFaceSdk()) {
            // without the native face module the H5 face check does the job (see FaceSdkCheck)
            name = "faceH5";
        }
        BaseController controller;
        try {
            Class<?> cls = Class.forName(NAMES.containsKey(name) ? NAMES.get(name) : name);
            controller = (BaseController) cls.getConstructor(JSONObject.class, ControllerCallback.class)
                    .newInstance(json, callback);
        } catch (ReflectiveOperationException | ClassCastException e) {
            if (callback != null) {
                callback.dealResult(new ControllerResult("FC0302", "SDK内部出现错误退出"));
            } else {
                ExitUtil.failCallback("FC0302", "SDK内部出现错误退出");
            }
            return;
        }
        controller.key = name;
        synchronized (running) {
            BaseController old = find(name);
            if (old != null) {
                running.remove(old);
            }
            running.add(controller);
        }
        controller.start(context);
    }

    private static BaseController find(String name) {
        for (int i = running.size() - 1; i >= 0; i--) {
            if (running.get(i).key != null && running.get(i).key.equals(name)) {
                return running.get(i);
            }
        }
        return null;
    }

    /** The newest running controller, or null. */
    public static BaseController getTopController() {
        synchronized (running) {
            return running.isEmpty() ? null : running.get(running.size() - 1);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseController> T getController(String name) {
        synchronized (running) {
            return (T) find(name);
        }
    }

    static void remove(BaseController controller) {
        synchronized (running) {
            running.remove(controller);
        }
    }

    /** Drops every running controller, as when the SDK exits. */
    public static void clear() {
        synchronized (running) {
            running.clear();
        }
    }

    /** The data bus of the newest running controller, or the SDK's own when none runs. */
    public static CustomerDataBus getTopBus() {
        synchronized (running) {
            for (int i = running.size() - 1; i >= 0; i--) {
                if (running.get(i).getBus() != null) {
                    return running.get(i).getBus();
                }
            }
        }
        return BaseData.getBus();
    }

    public static CustomerDataBus getBusByCtrlKey(String name) {
        BaseController controller = getController(name);
        return controller != null && controller.getBus() != null ? controller.getBus() : getTopBus();
    }

    /** A business of that name is in the SDK. */
    public static boolean isRoutable(String name) {
        try {
            Class.forName(NAMES.containsKey(name) ? NAMES.get(name) : name);
            return NAMES.containsKey(name);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The SDK runs inside the host app here, not as a plug-in of the wallet app. */
    public static boolean supportPluginMode() {
        return false;
    }

    public static boolean supportSwitchAccount() {
        return getController("pay") != null;
    }

    /** Whether the native face module can be routed ("face"). */
    public static boolean isSupportFaceSdk() {
        try {
            Class.forName(NAMES.get("face"));
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
