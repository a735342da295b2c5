package meltefen;

/**
 * A network change: type -2 when the network is lost, 1 when it switched, with the connection type
 * before (preState) and now (curState), as ConnectivityManager.TYPE_* values.
 */
public class NetworkChangeEvent {
    public final int type;
    public int curState = -1;
    public int preState = -1;

    public NetworkChangeEvent(int type) {
        this.type = type;
    }

    public NetworkChangeEvent(int type, int curState, int preState) {
        this.type = type;
        this.curState = curState;
        this.preState = preState;
    }
}
