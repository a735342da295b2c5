/*
 * Hosts OpenMeldaToFragment in a screen that is launched with an OpenBaseInfo extra. It also
 * serves as the fragment's PaySequenceSource: setPaySequences does not store its list but opens
 * PaySequenceUpdateActivity. The edited list returns through onActivityResult with request code
 * 4097 and is kept for getPaySequences. Leaving the screen reports FC0000 to the "openMeldaTo"
 * controller, or fails the SDK with FC2201 when none is registered.
 */
package com.netease.epay.sdk.meldato.ui;

import meldato.open.OpenMeldaToFragment;
import meldato.open.PaySequenceSource;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.meldato.OpenMeldaToController;
import com.netease.epay.sdk.meldato.model.DefaultPaySequence;
import com.netease.epay.sdk.meldato.model.OpenBaseInfo;

import java.util.List;

public class OpenMeldaToActivity extends FragmentLayoutActivity implements PaySequenceSource {
    /**
     * Stays null until an edited list returns, so getPaySequences returns null before any update
     * completes.
     */
    public List<DefaultPaySequence> paySequences = null;

    public static void launch(Context context, OpenBaseInfo openBaseInfo) {
        Context ctx = context;
        // A null context falls back to the activity FrameworkActivityManager reports as current.
        if (null == context) {
            ctx = FrameworkActivityManager.getInstance().currentActivity();
        }
        Intent intent = new Intent(ctx, OpenMeldaToActivity.class);
        intent.putExtra("extra_key_base_pay_info", openBaseInfo);
        ctx.startActivity(intent);
    }

    @Override
    public Fragment getFirstFragment() {
        return OpenMeldaToFragment.newInstance();
    }

    @Override
    public void interceptExit() {
        // The screen closes before the exit result is delivered.
        finish();
        OpenMeldaToController controller = ControllerRouter.getController("openMeldaTo");
        if (controller != null) {
            controller.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
        } else {
            // A missing controller is reported as EP2102, and the SDK failure callback then ends
            // the flow.
            ExceptionUtil.uploadSentry("EP2102");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 4097 that carries data replaces the list; cancelled or
        // other results keep the earlier one. The cast assumes the extra holds DefaultPaySequence
        // items.
        if (requestCode == 4097 && resultCode == RESULT_OK && data != null) {
            paySequences = (List<DefaultPaySequence>) data.getSerializableExtra("extra_key_pay_sequence");
        }
    }

    @Override
    public void setPaySequences(List<DefaultPaySequence> paySequences) {
        // The given list is sent to the update screen and is stored only when it comes back
        // through onActivityResult.
        PaySequenceUpdateActivity.launch(this, null, paySequences);
    }

    @Override
    public List<DefaultPaySequence> getPaySequences() {
        return paySequences;
    }
}
