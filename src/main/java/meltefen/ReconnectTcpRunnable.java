package meltefen;

/**
 * The delayed reconnect after a failed TCP connect: reconnects when the link is still down and
 * wanted.
 */
public class ReconnectTcpRunnable implements Runnable {
    public final LinkController owner;

    public ReconnectTcpRunnable(LinkController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.checkTcpConnectState("reconnect after failure");
    }
}
