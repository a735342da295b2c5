package com.netease.loginapi.expose;

/**
 * A failed call: its type (network, local, or the server's refusal), the code and the message;
 * the tag carries what goes with it (an HTTP status, or the data the server sent with a refusal).
 */
public class URSException extends RuntimeException {
    public static final int IO_EXCEPTION = 0x20000000;
    public static final int RUNTIME_EXCEPTION = 0x40000000;
    /** The server answered and refused: its code and message. */
    public static final int SERVER_EXCEPTION = 0x60000000;

    private final int type;
    private final int code;
    private Object tag;

    public URSException(int type, int code, String message) {
        super(message);
        this.type = type;
        this.code = code;
    }

    public URSException(URSException origin) {
        super(origin.getMessage(), origin);
        this.type = origin.type;
        this.code = origin.code;
        this.tag = origin.tag;
    }

    public static URSException ofIO(int code, String message) {
        return new URSException(IO_EXCEPTION, code, message);
    }

    public static URSException ofRuntime(int code, String message) {
        return new URSException(RUNTIME_EXCEPTION, code, message);
    }

    public static URSException ofServer(int code, String message, Object data) {
        URSException e = new URSException(SERVER_EXCEPTION, code, message);
        e.tag = data;
        return e;
    }

    /** The exception itself, or an IO (1001) or local (1000) failure wrapping it. */
    public static URSException from(Throwable e) {
        if (e instanceof URSException) {
            return (URSException) e;
        }
        URSException wrapped = e instanceof java.io.IOException
                ? ofIO(1001, e.getClass().getSimpleName() + ":" + e.getMessage())
                : ofRuntime(1000, e.getClass().getSimpleName() + ":" + e.getMessage());
        wrapped.initCause(e);
        return wrapped;
    }

    public static void throwError(Throwable e) throws URSException {
        throw from(e);
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
