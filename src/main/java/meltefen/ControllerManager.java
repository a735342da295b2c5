/*
 * Keeps named controllers in insertion order and fans the lifecycle calls (start, event, stop) out
 * to each controller in that order. Registering a controller sets its manager back-reference to
 * this manager. post and postDelayed run work on the main thread through a lazily created
 * main-looper Handler. Both drop the action when it is null or no host is set.
 */
package meltefen;

import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.log.CLog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ControllerManager<C extends BaseController> {
  public Handler handler;
  
  public RecordServiceListener host;
  
  /**
   * LinkedHashMap keeps registration order, so controllers are started and stopped in the order
   * they were registered. Re-registering a key replaces the old controller in its original slot.
   */
  public Map<String, C> controllers = new LinkedHashMap<String, C>();
  
  public ControllerManager(RecordServiceListener paramRecordServiceListener) {
    this.host = paramRecordServiceListener;
    // onInit runs inside this constructor, so a subclass override runs before that subclass's own
    // field initializers.
    onInit(true);
  }
  
  public final boolean isActionValid(Runnable paramRunnable) {
    if (paramRunnable == null) {
      CLog.w(LogTags.TAG, "%s action can't be null!", new Object[] { getClass().getSimpleName() });
      return false;
    } 
    if (getHost() == null) {
      CLog.w(LogTags.TAG, "%s getControllerMgrHost() can't be null!", new Object[] { getClass().getSimpleName() });
      return false;
    } 
    return true;
  }
  
  public void startControllers() {
    Iterator<C> iterator = this.controllers.values().iterator();
    while (iterator.hasNext())
      iterator.next().onStart(); 
  }
  
  public void dispatchEvent(int paramInt) {
    Iterator<C> iterator = this.controllers.values().iterator();
    while (iterator.hasNext())
      iterator.next().onEvent(paramInt); 
  }
  
  public void stopControllers() {
    Iterator<C> iterator = this.controllers.values().iterator();
    while (iterator.hasNext())
      iterator.next().onStop(); 
  }
  
  /**
   * A null or empty key returns null without a map lookup.
   */
  public C get(String paramString) {
    return StringUtil.isNullOrEmpty(paramString) ? null : this.controllers.get(paramString);
  }
  
  public RecordServiceListener getHost() {
    return this.host;
  }
  
  public void onInit(boolean paramBoolean) {}
  
  public void post(Runnable paramRunnable) {
    if (!isActionValid(paramRunnable))
      return; 
    // On the main thread the action runs synchronously instead of being queued; postDelayed always
    // queues.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      paramRunnable.run();
      return;
    } 
    if (this.handler == null)
      this.handler = new Handler(Looper.getMainLooper()); 
    this.handler.post(paramRunnable);
  }
  
  public void postDelayed(Runnable paramRunnable, long paramLong) {
    if (!isActionValid(paramRunnable))
      return; 
    if (this.handler == null)
      this.handler = new Handler(Looper.getMainLooper()); 
    this.handler.postDelayed(paramRunnable, paramLong);
  }
  
  public boolean register(String paramString, C paramC) {
    assert paramC != null;
    // The assert fires only when assertions are enabled. Otherwise a null controller is rejected
    // by returning false.
    if (paramC != null) {
      this.controllers.put(paramString, paramC);
      paramC.manager = this;
      return true;
    } 
    return false;
  }
}
