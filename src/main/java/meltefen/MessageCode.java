/*
 * Pairs an integer message code with an optional payload object; the static fields give named code
 * values for login, pay, room and error events.
 */
package meltefen;

public class MessageCode {
    public static int CODE_DEFAULT = 1;
    public static int CODE_ERROR_A = 98;
    public static int CODE_ERROR_B = 99;
    public static int CODE_LOGIN = 41;
    public static int CODE_LOGOUT = 42;
    public static int CODE_PAY = 43;
    public static int CODE_ROOM_ENTER = 11;
    public static int CODE_ROOM_EXIT = 12;
    public static int CODE_ROOM_LOADING = 13;
    public int code;
    public Object payload;

    /**
     * Leaves payload null.
     */
    public MessageCode(int code) {
        this.code = code;
    }

    public MessageCode(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
