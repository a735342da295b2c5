/*
 * Shows a non-cancelable tip dialog built from a server result JSON, replacing any dialog the
 * owning LinkController already holds in its reloginRequestHandler field. It reads the "result"
 * code and turns it into tip text. Only when that text is non-empty and an activity is in the
 * foreground does it build and show the dialog, whose confirm button is handled by a
 * BlacklistConfirmListener bound to this runnable.
 */
package meltefen;

import com.netease.ccrecordlivesdk.R;

import org.json.JSONObject;

public class BlacklistTipRunnable implements Runnable {
    public final JSONObject rsJO;
    public final LinkController owner;

    public BlacklistTipRunnable(LinkController owner, JSONObject rsJO) {
        this.owner = owner;
        this.rsJO = rsJO;
    }

    @Override // java.lang.Runnable
    public void run() {
        // A missing "result" defaults to -1. Only the value 100 passes the blacklist string to
        // ResultTipHelper as fallback text; every other code passes an empty fallback.
        int result = this.rsJO.optInt("result", -1);
        String tip = ResultTipHelper.getTip((short) 6144, (short) 105, result, result == 100 ? ResourceHelper.getString(R.string.ccrlsdk_tip_tcp_ip_blacklist, new Object[0]) : "");
        if (StringUtil.isNotEmptyOrNull(tip) && AppContextHolder.getCurrentActivity() != null) {
            // An open dialog is dismissed before the field is reused, so two tips never stack on
            // screen.
            if (this.owner.reloginRequestHandler != null && this.owner.reloginRequestHandler.isShowing()) {
                this.owner.reloginRequestHandler.dismiss();
                this.owner.reloginRequestHandler = null;
            }
            this.owner.reloginRequestHandler = new EffectDialog(AppContextHolder.getCurrentActivity());
            EffectDialog dialog = this.owner.reloginRequestHandler;
            this.owner.reloginRequestHandler.setCancelableFlag(false).setCancelOnTouchOutsideFlag(true).setDialogTitle(null).setMessage(tip).setPositiveButtonText(ResourceHelper.getString(R.string.ccrlsdk_text_confirm, new Object[0])).setPositiveTextColor().setPositiveButtonListener(new BlacklistConfirmListener(this));
            dialog.show();
            // Back-key cancellation is also turned off on the shown dialog itself, on top of the
            // builder-style flag set above.
            this.owner.reloginRequestHandler.setCancelable(false);
        }
    }
}
