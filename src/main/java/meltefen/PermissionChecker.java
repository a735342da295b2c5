/*
 * The constructor picks one interpreter. It takes the first of Meizu, Oppo, EMUI and ZUK whose
 * isSupported is true, tried in that order. Every permission check and settings request is then
 * forwarded to that interpreter.
 */
package meltefen;

import android.content.Context;

/**
 * The floating-window permission through the first interpreter that knows this ROM.
 */
public class PermissionChecker {

    public final PermissionInterpreter checker;

    public PermissionChecker() {
        PermissionInterpreter[] interpreters = {new MeizuInterpreter(), new OppoInterpreter(), new EmuiPermission(), new ZukPermission()};
        // The stock interpreter is the fallback when none of the four reports support.
        PermissionInterpreter chosen = new PermissionInterpreter();
        for (PermissionInterpreter interpreter : interpreters) {
            if (interpreter.isSupported()) {
                chosen = interpreter;
                break;
            }
        }
        checker = chosen;
    }

    public boolean hasPermission(Context context) {
        return checker.isPermissionGranted(context);
    }

    public void startPermissionSetting(Object component) {
        checker.requestPermission(component);
    }
}
