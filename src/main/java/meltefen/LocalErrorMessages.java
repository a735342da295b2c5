package meltefen;

import java.util.HashMap;
import java.util.Map;

/**
 * Login error texts kept in the app, by error code (as text), for codes the server table lacks.
 */
public class LocalErrorMessages {
    public static final Map<String, String> messages = new HashMap<>();

    public static String get(String code) {
        return messages.get(code);
    }
}
