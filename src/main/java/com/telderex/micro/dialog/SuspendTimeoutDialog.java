/*
 * Shows a dialog that lets the user pick one of four suspend timeouts from a string-array
 * resource, and reports the choice to a TimeoutAction when the dialog goes away. ChooseView
 * selections update mSuspendIndex, and the positive and negative buttons set or clear mIsSetOk.
 * The dismiss listener reads both fields and calls either onTimeout with the mapped timeout or
 * onCanceled. setTimeoutAction must be called before the dialog is dismissed, because the dismiss
 * listener calls the action without a null check.
 */
package com.telderex.micro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telderex.micro.R;
import com.telderex.micro.dialog.base.VrBaseDialog;
import com.telderex.micro.view.ChooseView;

import java.util.Arrays;
import java.util.List;

public class SuspendTimeoutDialog extends VrBaseDialog implements ChooseView.OnItemSelectListener {
    private int mSuspendIndex;


    private TimeoutAction mTimeAction;
    /**
     * Set to true only by the OK button. Any other way of dismissing leaves it false, and the
     * dismiss is then reported as a cancel.
     */
    private boolean mIsSetOk;

    public interface TimeoutAction {

        void onTimeout(int suspendTimeout);

        void onCanceled();
    }

    public SuspendTimeoutDialog(Context context) {
        super(context);
        setNegativeButton(getContext().getString(R.string.yike_dialog_button_cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsSetOk = false;
            }
        });
        setPositiveButton(getContext().getString(R.string.yike_dialog_button_ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsSetOk = true;
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mIsSetOk) {
                    mTimeAction.onTimeout(index2SuspendTimeout(mSuspendIndex));
                } else {
                    mTimeAction.onCanceled();
                }
                // Reset so that a later dismiss without pressing OK again is reported as a cancel
                // instead of repeating the previous timeout.
                mIsSetOk = false;


            }
        });
    }

    public void setTimeoutAction(TimeoutAction action) {
        this.mTimeAction = action;
    }


    @Override
    protected View onCreateContentView(ViewGroup viewGroup) {
        return LayoutInflater.from(this.getContext()).inflate(R.layout.yike_dialog_suspend_timeout, viewGroup, true);
    }

    @Override
    protected void onBindContentView(View view) {
        List<CharSequence> items = Arrays.asList(getContext().getResources().getStringArray(R.array.yike_suspend_time_values));

        ChooseView suspendTimeoutView = view.findViewById(R.id.suspend_timeout);
        suspendTimeoutView.setItems(items);
        suspendTimeoutView.setOnItemSelectListener(this);
        // Preselects the second entry, which matches the default branch of index2SuspendTimeout.
        // Pressing OK without changing the choice therefore reports 3600.
        mSuspendIndex = 1;
        suspendTimeoutView.setSelectIndex(mSuspendIndex);

        // The help icon uses this dialog's onClick override, which lets the base class handle the
        // click first and then shows the help toast.
        view.findViewById(R.id.help_image).setOnClickListener(this);
    }


    @Override
    public void onItemSelect(View view, int index) {
        mSuspendIndex = index;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.help_image) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.yike_suspend_help_toast_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a list position to a timeout value; for example, index 2 gives 10800. Because default
     * shares the case 1 body, any index outside 0 to 3, such as -1 or 4, gives 3600.
     */
    private static int index2SuspendTimeout(int index) {
        int ret = 0;
        switch (index) {
            case 0: {
                ret = 1800;
                break;
            }
            default:
            case 1: {
                ret = 3600;
                break;
            }
            case 2: {
                ret = 10800;
                break;
            }
            case 3: {
                ret = 21600;
                break;
            }
        }
        return ret;
    }

    /**
     * Reverse of index2SuspendTimeout. A value not in the table, such as 900, falls to the default
     * branch and maps to index 1.
     */
    private static int suspendTime2Index(int suspendTime) {
        int ret = 0;
        switch (suspendTime) {
            case 1800: {
                ret = 0;
                break;
            }
            default:
            case 3600: {
                ret = 1;
                break;
            }
            case 10800: {
                ret = 2;
                break;
            }
            case 21600: {
                ret = 3;
                break;
            }
        }
        return ret;
    }
}
