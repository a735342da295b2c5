/*
 * Shows a toast's view by adding it straight to the window of the tracked current activity instead
 * of through the system toast queue, and removes it about five seconds later. show adds the view
 * and starts a 500 ms poll. If the tracker's current activity changes during the poll, the view is
 * removed from the old activity and re-added to the new one for a fixed five seconds with no
 * further polling. The showing flag blocks a second add before a remove, and shownActivityHash
 * lets cancel remove the view from the activity holding it.
 */
package com.netease.ntunisdk.aas.wigdet.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.aas.wigdet.ActivityTracker;

public final class CustomToast extends BaseToast {
  private final ToastHandler handler;

  CustomToast(final Context context) {
    super(context);
    this.handler = new ToastHandler(this, context);
  }

  @Override
  public final void cancel() {
    // Removes the view from the window of the activity that received it and drops its pending
    // messages.
    super.cancel();
    if (this.handler != null) {
      this.handler.removeCallbacksAndMessages(null);
      this.handler.removeToastView(this.handler.shownActivityHash, null);
    }
  }

  @Override
  public final void show() {
    if (this.handler != null) {
      this.handler.addToastView(true);
    }
  }

  /**
   * Bound to the main looper, so every add and remove runs on the UI thread. Messages use what 1
   * for a poll and 2 for removal, arg1 for the hash of the activity holding the view, arg2 for the
   * milliseconds already shown, and obj for the view.
   */
  static final class ToastHandler extends Handler {
    private final Toast toast;
    private final String packageName;

    private boolean showing;
    private int shownActivityHash;

    ToastHandler(final Toast toast, final Context context) {
      super(Looper.getMainLooper());
      this.toast = toast;
      this.packageName = context.getPackageName();
    }

    /**
     * Uses the view carried in the message when there is one, otherwise the toast's current view.
     * The view is removed only if the activity is still tracked and not finishing; exceptions are
     * logged and showing is reset either way, so a later add can go ahead.
     */
    final void removeToastView(final int activityHash, Object contentView) {
      try {
        final Activity activity = ActivityTracker.getInstance().getActivity(activityHash);
        if (activity != null && !activity.isFinishing()) {
          final View view = (contentView != null && contentView instanceof View) ? (View) contentView : this.toast.getView();
          activity.getWindowManager().removeView(view);
        }
      } catch (NullPointerException | IllegalArgumentException runtimeError) {
        AasLog.logException(runtimeError);
      } catch (Throwable t) {
        AasLog.logException(t);
      }
      this.showing = false;
    }

    final void addToastView(final boolean checkActivity) {
      // Does nothing while a view is already shown.
      if (!this.showing) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = -3;
        params.windowAnimations = android.R.style.Animation_Toast;
        // Not focusable, so key input stays with the activity.
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.packageName = this.packageName;
        // Placement comes from the toast's own gravity and offsets.
        params.gravity = toast.getGravity();
        params.x = toast.getXOffset();
        params.y = toast.getYOffset();
        try {
          final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
          if (activity != null && !activity.isFinishing()) {
            final View view = this.toast.getView();
            activity.getWindowManager().addView(view, params);
            this.showing = true;
            this.shownActivityHash = ActivityTracker.hashOf(activity);
            Message message = Message.obtain();
            if (checkActivity) {
              // poll every 500 ms whether the foreground activity changed
              message.what = 1;
              ActivityTracker.getInstance();
              message.arg1 = ActivityTracker.hashOf(activity);
              message.arg2 = 500;
              message.obj = view;
              this.sendMessageDelayed(message, 500L);
            } else {
              message.what = 2;
              ActivityTracker.getInstance();
              message.arg1 = ActivityTracker.hashOf(activity);
              message.obj = view;
              this.sendMessageDelayed(message, 5000L);
            }
          }
        } catch (NullPointerException npe) {
          AasLog.logException(npe);
        } catch (IllegalStateException ie) {
          AasLog.logException(ie);
        } catch (WindowManager.BadTokenException bte) {
          AasLog.logException(bte);
        } catch (Throwable t) {
          AasLog.logException(t);
        }
      }
    }

    @Override
    public final void handleMessage(Message message) {
      final int activityHash = message.arg1;
      switch (message.what) {
        case 1: {
          if (ActivityTracker.getInstance().activityHash != activityHash) {
            // the foreground activity changed: move the toast to the new one
            this.removeToastView(activityHash, message.obj);
            this.addToastView(false);
          } else {
            // arg2 starts at 500 and grows by 500 per poll, so at the tenth poll, about 5000 ms
            // after show, lived is 5000 and the removal is sent with delay 5000 - 5000 = 0.
            final int lived = message.arg2;
            final Message m = Message.obtain();
            if (lived < 5000) {
              m.what = 1;
              m.arg1 = activityHash;
              m.arg2 = lived + 500;
              m.obj = message.obj;
              this.sendMessageDelayed(m, 500);
            } else {
              m.what = 2;
              m.arg1 = activityHash;
              m.obj = message.obj;
              this.sendMessageDelayed(m, 5000 - lived);
            }
          }
          break;
        }

        case 2: {
          // Removal ends the cycle; no further message is posted.
          this.removeToastView(activityHash, message.obj);
          break;
        }

        default:
      }
    }
  }
}
