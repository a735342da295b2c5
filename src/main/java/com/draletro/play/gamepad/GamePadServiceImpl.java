/*
 * Forwards the IGamePadService calls to a gamepad service object held by the DexContext singleton,
 * whose classes come from a separately loaded dex. Most methods follow one pattern. They return a
 * default (nothing, false, 0 or null) unless isLoadSuccess holds, look up the same-named method
 * with DexContext.findMethod, call it through DexContext.invoke, and log an error when the lookup
 * yields null. Objects that cross the class-loader boundary are translated: the finish listener
 * becomes a dynamic proxy of the dex-side listener interface, and dex-side entities are wrapped by
 * ProxyFactory or rebuilt field by field. The only state kept here is the current finish listener,
 * which onDestroy clears.
 */
package com.draletro.play.gamepad;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.draletro.impl.dex.DexContext;
import com.draletro.impl.util.DexPaths;
import com.draletro.impl.util.Logger2;
import com.draletro.impl.util.ProxyFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class GamePadServiceImpl implements IGamePadService {

    private static final String TAG = "GamePadServiceImpl";

    /**
     * Listener notified when the dex-side gamepad calls back. While it is null, the next
     * loadControllerInfoAndDisplay call registers a new proxy with the remote service, so this
     * field also tracks whether that registration is still needed.
     */
    private OnGamePadFinishListener mOnGamePadFinishListener;
    /**
     * Captured once at construction. isLoadSuccess still reads gamePadService from the singleton
     * on each call, so a service that appears after construction is picked up.
     */
    private DexContext mDexContext = DexContext.getInstance();

    /**
     * Guard used by every forwarding method. Both the captured context and the singleton's service
     * must be non-null before any reflective call is tried.
     */
    public boolean isLoadSuccess(){
        return DexContext.getInstance().gamePadService != null&&mDexContext!=null;
    }

    @Override
    public void loadControllerInfoAndDisplay() {
        // Passes a null listener. The field then stays null, so a later call with or without a
        // listener registers the proxy with the remote service again.
        loadControllerInfoAndDisplay(null);
    }

    /**
     * 打开gamePad，onFinish由gamePad的结束回调触发
     */
    @Override
    public void loadControllerInfoAndDisplay(final OnGamePadFinishListener listener) {
        Logger2.logDebug(TAG, "api: loadControllerInfoAndDisplay");
        if (!isLoadSuccess()) {
            return;
        }
        // Registration happens only while no listener is stored. Example: a call with A registers
        // the proxy and stores A; a later call with B skips this block and only replaces A with B.
        // A call with null leaves the field null, so the next call registers once more.
        if (mOnGamePadFinishListener == null) {
            // The remote method expects the dex loader's listener interface, not the local
            // OnGamePadFinishListener, so the interface is loaded from the dex context.
            Class clazz = mDexContext.loadClass("com.controller.listener.OnGamePadFinishListener");
            // The proxy is built on the dex class loader. Its handler ignores which method was
            // called and its arguments, always forwards to onFinish, and returns null, which suits
            // void callbacks.
            Object gamepadClosedListener = Proxy.newProxyInstance(mDexContext.classLoader, new Class[]{clazz}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // The field is read when the callback fires, not when the proxy is created. It
                    // may have been swapped or cleared by onDestroy or by a call with null since
                    // registration.
                    if (mOnGamePadFinishListener != null) {
                        mOnGamePadFinishListener.onFinish();
                    }
                    return null;
                }
            });
            Object gamePadService = DexContext.getInstance().gamePadService;
            // The parameter type must be the dex-side interface class for the reflective lookup to
            // match the remote signature.
            Method method = DexContext.findMethod(gamePadService, "loadControllerInfoAndDisplay", new Class<?>[]{clazz});
            if (method != null) {
                DexContext.invoke(gamePadService, method, new Object[]{gamepadClosedListener});
            } else {
                Log.e("Invoke Error", "error: method[loadControllerInfoAndDisplay] can not be found");
            }
        }
        // Stored after registration, so the proxy created above, or one from an earlier call,
        // notifies this listener from now on.
        mOnGamePadFinishListener = listener;
    }


    /**
     * 打开gamePad
     */
    @Override
    public void showGamePad() {
        // Same behaviour as loadControllerInfoAndDisplay; the interface marks this alias
        // deprecated.
        loadControllerInfoAndDisplay();
    }

    /**
     * 打开gamePad,传入回调
     */
    @Override
    public void showGamePad(OnGamePadFinishListener listener) {
        loadControllerInfoAndDisplay(listener);
    }


    @Override
    public void setOnTouchCallback(View.OnTouchListener onTouchListener) {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        // View.OnTouchListener is an Android framework type that both class loaders see, so the
        // caller's listener is passed through without a proxy.
        Method method = DexContext.findMethod(gamePadService, "setOnTouchCallback", new Class<?>[]{View.OnTouchListener.class});
        if (method != null) {
            DexContext.invoke(gamePadService, method, new Object[]{onTouchListener});
        } else {
            Log.e("Invoke Error", "error: method[setOnTouchCallback] can not be found");
        }
    }



    @Override
    public boolean isKeyboardShowing() {
        if (!isLoadSuccess()) {
            return false;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Object result = null;
        // Null parameter types are used to look up the no-argument form of the remote method.
        Method method = DexContext.findMethod(gamePadService, "isKeyboardShowing", null);
        if (method != null) {
            result = DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[isKeyboardShowing] can not be found");
        }
        // The remote result comes back boxed and is unboxed here into the primitive return type.
        return (boolean) result;
    }

    @Override
    public boolean isDescShow() {
        if (!isLoadSuccess()) {
            return false;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Object result = null;
        Method method = DexContext.findMethod(gamePadService, "isDescShow", null);
        if (method != null) {
            result = DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[isDescShow] can not be found");
        }
        return (boolean) result;
    }

    @Override
    public void toggleDesc(boolean isShowDesc) {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        // The lookup uses the primitive boolean.class. The argument travels boxed in the Object
        // array and is unboxed by reflection on invocation.
        Method method = DexContext.findMethod(gamePadService, "toggleDesc", new Class<?>[]{boolean.class});
        if (method != null) {
            DexContext.invoke(gamePadService, method, new Object[]{isShowDesc});
        } else {
            Log.e("Invoke Error", "error: method[toggleDesc] can not be found");
        }
    }

    @Override
    public void showNameDesc(boolean show) {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Method method = DexContext.findMethod(gamePadService, "showNameDesc", new Class<?>[]{boolean.class});
        if (method != null) {
            DexContext.invoke(gamePadService, method, new Object[]{show});
        } else {
            Log.e("Invoke Error", "error: method[showNameDesc] can not be found");
        }
    }

    @Override
    public void setResource(Resources res, String packageName) {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        // The framework Resources and the package name are passed as they are; the remote side
        // gets the same Resources instance.
        Method method = DexContext.findMethod(gamePadService, "setResource", new Class<?>[]{Resources.class, String.class});
        if (method != null) {
            DexContext.invoke(gamePadService, method, new Object[]{res, packageName});
        } else {
            Log.e("Invoke Error", "error: method[setResource] can not be found");
        }
    }

    @Override
    public void showKeyboard() {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Method method = DexContext.findMethod(gamePadService, "showKeyboard", null);
        if (method != null) {
            DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[showKeyboard] can not be found");
        }
    }

    @Override
    public void hideKeyboard() {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Method method = DexContext.findMethod(gamePadService, "hideKeyboard", null);
        if (method != null) {
            DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[hideKeyboard] can not be found");
        }
    }


    @Override
    public void showInputText() {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Method method = DexContext.findMethod(gamePadService, "showInputText", null);
        if (method != null) {
            DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[showInputText] can not be found");
        }
    }

    @Override
    public void showTvKeyboard() {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Method method = DexContext.findMethod(gamePadService, "showTvKeyboard", null);
        if (method != null) {
            DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[showTvKeyboard] can not be found");
        }
    }

    @Override
    public void hideTvKeyboard() {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Method method = DexContext.findMethod(gamePadService, "hideTvKeyboard", null);
        if (method != null) {
            DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[hideTvKeyboard] can not be found");
        }
    }

    @Override
    public void startEditHandleMode() {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Method method = DexContext.findMethod(gamePadService, "startEditHandleMode", null);
        if (method != null) {
            DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[startEditHandleMode] can not be found");
        }
    }

    @Override
    public int getVirtualControlAlpha() {
        if (!isLoadSuccess()) {
            return 0;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Object result = null;
        Method method = DexContext.findMethod(gamePadService, "getVirtualControlAlpha", null);
        if (method != null) {
            result = DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getVirtualControlAlpha] can not be found");
        }
        // The remote int comes back boxed and is unboxed here.
        return (int) result;
    }

    @Override
    public void setVirtualControlAlpha(int alpha) {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        // The lookup uses the primitive int.class to match the remote int parameter; the alpha
        // value is boxed in the argument array.
        Method method = DexContext.findMethod(gamePadService, "setVirtualControlAlpha", new Class<?>[]{int.class});
        if (method != null) {
            DexContext.invoke(gamePadService, method, new Object[]{alpha});
        } else {
            Log.e("Invoke Error", "error: method[setVirtualControlAlpha] can not be found");
        }
    }

    @Override
    public List<ProvideVirtualControlEntity> getSupportMode() {
        // Returns null only when the service is not loaded. Once loaded, the result is always a
        // list, which is empty if the lookup failed or the remote call returned null.
        if (!isLoadSuccess()) {
            return null;
        }
        List<ProvideVirtualControlEntity> list = new ArrayList<>();
        Object gamePadService = DexContext.getInstance().gamePadService;
        Object result = null;
        Method method = DexContext.findMethod(gamePadService, "getSupportMode", null);
        if (method != null) {
            result = DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getSupportMode] can not be found");
        }
        List supportMode = (List) result;
        // The dex-side entity class is loaded so that ProxyFactory can map its members onto the
        // local ProvideVirtualControlEntity type.
        Class confClass = mDexContext.loadClass("com.controller.input.virtualController.entity.ProvideVirtualControlEntity");
        if (supportMode != null) {
            // Each element is converted on its own. An element that throws or converts to null is
            // dropped, so the returned list can be shorter than the remote one. Example: remote
            // size 3 with one failure gives a list of 2.
            for (int i = 0; i < supportMode.size(); i++) {
                try {
                    ProvideVirtualControlEntity controller = (ProvideVirtualControlEntity) ProxyFactory.toProxy(ProvideVirtualControlEntity.class, confClass, supportMode.get(i));
                    if (controller != null) {
                        list.add(controller);
                    }
                } catch (Exception ex) {
                    // Conversion failures are logged only when DexPaths.debugEnabled is set;
                    // otherwise they are silently skipped.
                    if (DexPaths.debugEnabled) {
                        Log.e("LppSDK", Logger2.formatMessage(TAG, "getAllInputDeviceInfo"), ex);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public ProvideVirtualControlEntity getCurrentVirtualType() {
        if (!isLoadSuccess()) {
            return null;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Object currentVirtualType;
        Method method = DexContext.findMethod(gamePadService, "getCurrentVirtualType", null);
        if (method != null) {
            currentVirtualType = DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getCurrentVirtualType] can not be found");
            // A missing remote method is treated like a null remote result, so the method then
            // returns null.
            currentVirtualType = null;
        }
        Class confClass = mDexContext.loadClass("com.controller.input.virtualController.entity.ProvideVirtualControlEntity");
        ProvideVirtualControlEntity controller = null;
        // Conversion is tried only for a non-null remote object. A conversion exception also
        // leaves controller null.
        if (currentVirtualType != null) {
            try {
                controller = (ProvideVirtualControlEntity) ProxyFactory.toProxy(ProvideVirtualControlEntity.class, confClass, currentVirtualType);
            } catch (Exception ex) {
                if (DexPaths.debugEnabled) {
                    Log.e("LppSDK", Logger2.formatMessage(TAG, "getCurrentVirtualType"), ex);
                }
            }
        }
        return controller;
    }

    @Override
    public void setVirtualControlType(ProvideVirtualControlEntity entity) {
        if (!isLoadSuccess()) {
            return;
        }
        // A local entity cannot be passed to the dex side. A new dex-side entity is created
        // instead, and only its mode and name are copied from the argument.
        Object power = mDexContext.createInstance("com.controller.input.virtualController.entity.ProvideVirtualControlEntity", new DexContext.ReflectCall());
        Method setModeMethod = DexContext.findMethod(power, "setMode", new Class<?>[]{int.class});
        if (setModeMethod != null) {
            // Each setter is looked up on its own, so a missing setMode still lets the name be
            // copied and the type be sent.
            DexContext.invoke(power, setModeMethod, new Object[]{entity.getMode()});
        } else {
            Log.e("Invoke Error", "error: method[setMode] can not be found");
        }
        Method setNameMethod = DexContext.findMethod(power, "setName", new Class<?>[]{String.class});
        if (setNameMethod != null) {
            DexContext.invoke(power, setNameMethod, new Object[]{entity.getName()});
        } else {
            Log.e("Invoke Error", "error: method[setName] can not be found");
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        // The runtime class of the created instance serves as the parameter type, so the lookup
        // matches the remote signature that takes the dex-side entity class.
        Method setTypeMethod = DexContext.findMethod(gamePadService, "setVirtualControlType", new Class<?>[]{power.getClass()});
        if (setTypeMethod != null) {
            DexContext.invoke(gamePadService, setTypeMethod, new Object[]{power});
        } else {
            Log.e("Invoke Error", "error: method[setVirtualControlType] can not be found");
        }
    }

    @Override
    public int getMouseMode() {
        if (!isLoadSuccess()) {
            return 0;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Object result = null;
        Method method = DexContext.findMethod(gamePadService, "getMouseMode", null);
        if (method != null) {
            result = DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getMouseMode] can not be found");
        }
        // The remote int mode is unboxed here.
        return (int) result;
    }

    @Override
    public void setMouseMode(int mode) {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Method method = DexContext.findMethod(gamePadService, "setMouseMode", new Class<?>[]{int.class});
        if (method != null) {
            // The mode is boxed into the argument array and matched against the remote int
            // parameter.
            DexContext.invoke(gamePadService, method, new Object[]{mode});
        } else {
            Log.e("Invoke Error", "error: method[setMouseMode] can not be found");
        }
    }

    @Override
    public boolean isMouseEnable() {
        if (!isLoadSuccess()) {
            return false;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Object result = null;
        Method method = DexContext.findMethod(gamePadService, "isMouseEnable", null);
        if (method != null) {
            result = DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[isMouseEnable] can not be found");
        }
        return (boolean) result;
    }

    @Override
    public void setMouseEnable(boolean mouseEnable) {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Method method = DexContext.findMethod(gamePadService, "setMouseEnable", new Class<?>[]{boolean.class});
        if (method != null) {
            DexContext.invoke(gamePadService, method, new Object[]{mouseEnable});
        } else {
            Log.e("Invoke Error", "error: method[setMouseEnable] can not be found");
        }
    }

    @Override
    public boolean isHideGamePad() {
        if (!isLoadSuccess()) {
            return false;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Object result = null;
        Method method = DexContext.findMethod(gamePadService, "isHideGamePad", null);
        if (method != null) {
            result = DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[isHideGamePad] can not be found");
        }
        // The remote boolean is unboxed here.
        return (boolean) result;
    }


    @Override
    public int getMouseSensitivity() {
        if (!isLoadSuccess()) {
            return 0;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Object result = null;
        Method method = DexContext.findMethod(gamePadService, "getMouseSensitivity", null);
        if (method != null) {
            result = DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getMouseSensitivity] can not be found");
        }
        // A null result, from a missing method or a null remote return, is reported as sensitivity
        // 0, the same value as when the service is not loaded.
        if (result == null) {
            return 0;
        }
        return (int) result;
    }

    @Override
    public void setMouseSensitivity(int sensitivity) {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Method method = DexContext.findMethod(gamePadService, "setMouseSensitivity", new Class<?>[]{int.class});
        if (method != null) {
            DexContext.invoke(gamePadService, method, new Object[]{sensitivity});
        } else {
            Log.e("Invoke Error", "error: method[setMouseSensitivity] can not be found");
        }
    }


    @Override
    public void hideGamePad() {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Method method = DexContext.findMethod(gamePadService, "hideGamePad", null);
        if (method != null) {
            DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[hideGamePad] can not be found");
        }
    }



    @Override
    public void onDestroy() {
        if (!isLoadSuccess()) {
            return;
        }
        Object gamePadService = DexContext.getInstance().gamePadService;
        Method method = DexContext.findMethod(gamePadService, "onDestroy", null);
        if (method != null) {
            // The remote service is torn down first; the local listener is cleared after it.
            DexContext.invoke(gamePadService, method, null);
        } else {
            Log.e("Invoke Error", "error: method[onDestroy] can not be found");
        }
        // Clearing the listener means any later callback from the old proxy is ignored. It also
        // makes the next loadControllerInfoAndDisplay register a new proxy.
        mOnGamePadFinishListener = null;
    }


    /**
     * Returns the remote object as it is, without conversion, or null when the service is not
     * loaded or the method is missing.
     */
    @Override
    public Object debug_get(String id) {
        if (!isLoadSuccess()) {
            return null;
        }
        Object object = DexContext.getInstance().gamePadService;
        Object result = null;
        Method method = DexContext.findMethod(object, "debug_get", new Class<?>[]{String.class});
        if (method != null) {
            result = DexContext.invoke(object, method, new Object[]{id});
        } else {
            Log.e("Invoke Error", "error: method[debug_get] can not be found");
        }
        return result;
    }

    @Override
    public void debug_set(String fileName, Object substituteReponseResource, Object thumbResponseResource, Object detailResponseResource, Object simDetailResponseResource) {
        if (!isLoadSuccess()) {
            return;
        }
        Object object = DexContext.getInstance().gamePadService;
        // The remote signature must be exactly one String followed by four Object parameters for
        // the lookup to succeed.
        Method method = DexContext.findMethod(object, "debug_set", new Class<?>[]{String.class, Object.class, Object.class, Object.class, Object.class});
        if (method != null) {
            DexContext.invoke(object, method, new Object[]{fileName, substituteReponseResource, thumbResponseResource, detailResponseResource, simDetailResponseResource});
        } else {
            Log.e("Invoke Error", "error: method[debug_set] can not be found");
        }
    }

}
