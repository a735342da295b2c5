package app.traceid;

import java.util.UUID;

/**
 * An id that ties one flow's requests together, under the session it belongs to.
 */
public class TraceIdGenerator {
    public static String generateId(String sessionId) {
        String random = UUID.randomUUID().toString().replace("-", "");
        return sessionId == null ? random : sessionId + "_" + random;
    }
}
