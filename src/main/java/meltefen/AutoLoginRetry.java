package meltefen;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Login failures that an automatic login retries by itself instead of reporting: the timeout
 * (-1) only.
 */
public class AutoLoginRetry {
    public static final Set<String> errorCodes = new HashSet<>(Arrays.asList("-1"));
}
