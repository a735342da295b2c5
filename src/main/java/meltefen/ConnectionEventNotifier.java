/*
 * Posts a ConnectedEvent on the default EventBus each time onStateChanged receives status 2 while
 * the notified flag is false, and ignores every other status.
 */
package meltefen;

import org.greenrobot.eventbus.EventBus;

/**
 * 连接事件通知器
 */
public class ConnectionEventNotifier {
    public static ConnectionEventNotifier instance;

    public ConnectionEventNotifier() {
    }


    public boolean notified = false;

    public void onStateChanged(int status) {

        if (status == 2) {
            if (!notified) {
                EventBus.getDefault().post(new ConnectedEvent());

            }
        }
    }

    public class ConnectedEvent {
    }
}
