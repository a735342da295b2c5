/*
 * Service connection callbacks that only log connect and disconnect events for the record-live
 * service. Each log line carries this instance's hash code to tell connections apart, and the
 * binder is not stored.
 */
package meltefen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.netease.cc.common.log.CLog;

public final class LiveServiceConnection implements ServiceConnection {
    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName name, IBinder service) {
        CLog.i("TAG_ROOM",
                "CCRecordLiveService onServiceConnected  name = " + name + " hashcode = " + hashCode() + " service ="
                + service);
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName name) {
        CLog.i("TAG_ROOM", "CCRecordLiveService onServiceDisconnected  name = " + name + " hashcode = " + hashCode());
    }
}
