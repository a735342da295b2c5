/*
 * Shows PaySequenceFragment in a dialog activity for reordering payment sequences, and reports the
 * result in one of two ways chosen by meldaToId. With an id, each changed order is saved to
 * update_passwd_free_pay.htm, and closing reports "000000" to SetMeldaToSequenceController.
 * Without one, nothing is sent and the final list is returned as the activity result for request
 * code 4097. The fragment calls onInitialSequence first, then onSequenceChanged for edits, and
 * onDismissWithSequence or showError to close.
 */
package com.netease.epay.sdk.meldato.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.meldato.SetMeldaToSequenceController;
import com.netease.epay.sdk.meldato.model.DefaultPaySequence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaySequenceUpdateActivity extends FragmentDialogActivity implements PaySequenceFragment.PaySequenceListener {
    private String meldaToId;
    private boolean showClose;
    private boolean showBack;
    private List<DefaultPaySequence> currentSequences;
    private List<DefaultPaySequence> initialSequences;

    /**
     * Passes showClose true and showBack false.
     */
    public static void launch(Activity activity, String meldaToId, List<DefaultPaySequence> paySequences) {
        launchWithOptions(activity, meldaToId, paySequences, true, false);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) return;
        meldaToId = intent.getStringExtra("extra_key_passwd_free_pay_id");
        showClose = intent.getBooleanExtra("extra_key_show_close", false);
        showBack = intent.getBooleanExtra("extra_key_show_back", false);
        initialSequences = (List<DefaultPaySequence>) intent.getSerializableExtra("extra_key_pay_sequence");
    }

    private boolean isSequenceChanged(List<DefaultPaySequence> newSequences) {
        // A missing list on either side counts as a change. Lists differ when their sizes differ
        // or any id at the same position differs: [a, b] against [b, a] differs at index 0.
        if (currentSequences == null || newSequences == null) return true;
        if (currentSequences.size() != newSequences.size()) return true;

        for (int i = 0; i < currentSequences.size(); i++) {
            if (!currentSequences.get(i).id.equals(newSequences.get(i).id)) return true;
        }
        return false;
    }

    private void finishWithSequences(List<DefaultPaySequence> sequences) {
        if (TextUtils.isEmpty(meldaToId)) {
            Intent resultIntent = new Intent();
            // Copied into an ArrayList so that the extra is Serializable.
            ArrayList<DefaultPaySequence> resultSequences = new ArrayList<DefaultPaySequence>(sequences);
            resultIntent.putExtra("extra_key_pay_sequence", resultSequences);
            setResult(RESULT_OK, resultIntent);
        } else {
            SetMeldaToSequenceController.deliverResult(new ControllerResult("000000", ""));
        }
        finish();
    }

    @Override
    public void back(View view) {
        // Back closes with the last order the fragment reported, not the list from the Intent.
        super.back(view);
        finishWithSequences(currentSequences);
    }

    @Override
    public void onDismissWithSequence(List<DefaultPaySequence> sequences) {
        finishWithSequences(sequences);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentExtras();
        // A missing or empty list is reported as EP2111 and ends the screen through
        // finishWithError before any fragment is created.
        if (initialSequences == null || initialSequences.isEmpty()) {
            ExceptionUtil.uploadSentry("EP2111");
            finishWithError("参数非法");
            return;
        }

        Fragment fragment = PaySequenceFragment.newInstance(initialSequences, showClose, showBack);
        LogicUtil.showFragmentInActivity(fragment, this);
    }

    private static void launchWithOptions(Activity activity, String meldaToId, List<DefaultPaySequence> paySequences, boolean showClose, boolean showBack) {
        Intent intent = new Intent(activity, PaySequenceUpdateActivity.class);
        intent.putExtra("extra_key_passwd_free_pay_id", meldaToId);
        intent.putExtra("extra_key_show_close", showClose);
        intent.putExtra("extra_key_show_back", showBack);
        intent.putExtra("extra_key_pay_sequence", new ArrayList<>(paySequences));

        // without a sign-up id the chosen sequence is returned to the caller
        if (TextUtils.isEmpty(meldaToId)) {
            activity.startActivityForResult(intent, 4097);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onSequenceChanged(List<DefaultPaySequence> newSequences) {
        // A repeated report of an unchanged order is ignored and sends no request.
        if (!isSequenceChanged(newSequences)) return;
        // Stored before getSequenceIds runs, because that method reads currentSequences to build
        // the request.
        currentSequences = newSequences;
        LogUtil.i("onPaySequenceChanged: " + newSequences);

        // Without a sign-up id, the order is only kept locally and returned on close.
        if (TextUtils.isEmpty(meldaToId)) return;

        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "meldaToId", meldaToId);
        // Sent as an array of ids in display order, e.g. ["a","b"].
        LogicUtil.jsonPut(params, "defaultPaySequence", new JSONArray(getSequenceIds()));

        HttpClient.startRequest("update_passwd_free_pay.htm", params, false, this, new NetCallback<Object>() {
            // The response is not used; on success the screen stays as it is.
            @Override
            public void success(FragmentActivity act, Object rsData) {
            }
        });
    }

    @Override
    public void onInitialSequence(List<DefaultPaySequence> initialSequences) {
        // Sets the baseline that later onSequenceChanged calls compare against.
        this.currentSequences = initialSequences;
    }

    @Override
    public void showError(String msg) {
        finishWithError(msg);
    }

    List<String> getSequenceIds() {
        List<String> ids = new ArrayList<>();
        for (DefaultPaySequence sequence : currentSequences) {
            ids.add(sequence.id);
        }
        return ids;
    }

    private void finishWithError(String errorMsg) {
        // Without an id the caller just gets RESULT_CANCELED; with one, the message goes to
        // SetMeldaToSequenceController as FC2202.
        if (TextUtils.isEmpty(meldaToId)) {
            setResult(RESULT_CANCELED);
        } else {
            SetMeldaToSequenceController.deliverResult(new ControllerResult("FC2202", errorMsg));
        }
        finish();
    }
}
