/*
 * On each global layout pass it calls MainHandler.cancel on the helper's heightChangeRunnable and
 * then posts its layoutChangeRunnable. Layout changes therefore replace a queued height task with
 * the layout task.
 */
package meltefen;

import android.view.ViewTreeObserver;

import com.netease.ccrlsdk.web.js.WebHelper;

public class WebLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
         public final WebHelper helper;

         public WebLayoutListener(WebHelper helper) {
             this.helper = helper;
                 }

         @Override
         public void onGlobalLayout() {
                // Cancelling first keeps a queued height task from running alongside the layout
                // task posted next.
                MainHandler.cancel(helper.heightChangeRunnable);

                MainHandler.post(helper.layoutChangeRunnable);
                 }
                     }
