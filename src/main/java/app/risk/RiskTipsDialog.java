/*
 * Shows a risk notice message with two buttons and reports the user's choice back to the risk
 * flow. newInstance stores the token and message in the fragment arguments, and onCreate reads
 * them back before onCreateView puts the message into the layout. The left button closes the
 * dialog and sends a user-abort event to the registered "risk" controller. Any other click sends
 * the token back as a challenge answer through the inherited submitAdditionInfo. onStart fixes the
 * dialog window width.
 */
package app.risk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskTipsDialog extends RiskBaseFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreate. It stays null if the fragment has no arguments.
     */
    private String riskToken;
    private String riskNoticeMsg;

    /**
     * Uses the arguments bundle, which the framework keeps when it recreates the fragment.
     * onCreate reads the values back under these same keys.
     */
    public static RiskTipsDialog newInstance(String riskToken, String riskNoticeMsg) {
        RiskTipsDialog fragment = new RiskTipsDialog();
        Bundle args = new Bundle();
        args.putString("riskToken", riskToken);
        args.putString("riskNoticeMsg", riskNoticeMsg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Only btn_left aborts; every other view this listener is attached to, which is btn_right
        // here, counts as confirmation.
        if (view.getId() == R.id.btn_left) {
            // dismissAllowingStateLoss closes the dialog without throwing if the activity state
            // has already been saved.
            dismissAllowingStateLoss();
            RiskController controller = ControllerRouter.getController("risk");
            if (controller != null) {
                // If no "risk" controller is registered, the dialog closes without reporting the
                // abort.
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
            }
        } else {
            try {
                JSONObject additionInfoJSONObj = new JSONObject();

                // The risk token is sent back as the "riskNotice" challenge answer
                JSONObject challengeInfo = new JSONObject();
                // putOpt skips a null value, so with no token the payload becomes
                // {"challengeInfo":{}}.
                challengeInfo.putOpt("riskNotice", riskToken);
                additionInfoJSONObj.put("challengeInfo", challengeInfo);

                submitAdditionInfo(additionInfoJSONObj);
            } catch (JSONException e) {
                // Any JSON failure is handed to the shared handler with code EP0303, and nothing
                // is submitted.
                ExceptionUtil.handleException(e, "EP0303");
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            riskToken = args.getString("riskToken");
            riskNoticeMsg = args.getString("riskNoticeMsg");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_tips, null);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        tv_msg.setText(riskNoticeMsg);
        Button btn_left = view.findViewById(R.id.btn_left);
        Button btn_right = view.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both the dialog and its window can be null. The layout is set here because the window
        // exists once the dialog has started.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Fixes the width at 300 dp, converted to pixels for the device, and lets the height
            // follow the content.
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }


}
