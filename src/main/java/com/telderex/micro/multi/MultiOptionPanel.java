/*
 * Shows a full-screen dialog that lists the user's sub accounts as cards and lets the user switch
 * the active one, end one, create one or edit its note. The constructor builds the dialog and its
 * list, loads the accounts from AppUserProfile and registers an observer. On each change the
 * observer reloads the accounts and rebuilds the rows on the main thread. Adapter callbacks turn a
 * row index back into an account by its position in mAllSubAccounts. onDestroy must be called to
 * close the dialog and unregister the observer.
 */
package com.telderex.micro.multi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralmevex.common.utils.ActivityUtils;
import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.LogUtil;
import com.telderex.micro.R;
import com.telderex.micro.account.AppUserProfile;
import com.telderex.micro.account.SubAccount;
import com.telderex.micro.dialog.base.VrAlertDialog;
import com.telderex.sdk.YiKeProperties;

import java.util.ArrayList;
import java.util.List;

public class MultiOptionPanel implements View.OnClickListener {

    private static final String TAG = "MultiOptionPanel";
    private Context mContext;
    private Dialog mDialog;
    private View mRootView;
    private MultiAction mMultiAction;
    private MultiRecyclerAdapter mMultiRecyclerAdapter;
    private VrAlertDialog mFinishDialog;
    /**
     * Rows last given to the adapter: one per account, in account order, plus an optional trailing
     * creation row.
     */
    private List<MultiItem> mMultiValues;
    private AppUserProfile mAppUserProfile;

    /**
     * Read once in the constructor; list direction and card spacing keep this value, while show()
     * reads the current orientation again for the cutout insets.
     */
    private boolean mIsPortrait;

    /**
     * Source list for index lookups; replaced on every profile change.
     */
    private List<SubAccount> mAllSubAccounts;

    public MultiOptionPanel(Context context) {
        mContext = context;
        Configuration configuration = mContext.getResources().getConfiguration();
        mIsPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.yike_dialog_mulit_option, null);
        mDialog.setContentView(mRootView);
        mDialog.setTitle("Multi");
        setDialogTheme(mDialog);

        mRootView.findViewById(R.id.quit).setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Cards stack vertically in portrait and scroll sideways in landscape.
        linearLayoutManager.setOrientation(mIsPortrait ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        RecyclerView recyclerView = mRootView.findViewById(R.id.multi_recyclerview);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(mItemDecoration);
        MultiRecyclerAdapter adapter = new MultiRecyclerAdapter();
        adapter.setonItemActionListener(onItemActionListener);
        recyclerView.setAdapter(adapter);
        mMultiRecyclerAdapter = adapter;

        mAppUserProfile = AppUserProfile.getInstance();
        mAllSubAccounts = mAppUserProfile.getAllAccounts();

        // Stays registered until onDestroy.
        mAppUserProfile.addObserver(mAccountObserver);

        updateRecyclerView();

        // Clicks on the root view, outside the cards, reach onClick and are passed to the adapter.
        mRootView.setOnClickListener(this);
    }

    public void onDestroy() {
        dismiss();
        mAppUserProfile.removeObserver(mAccountObserver);
    }

    private void updateRecyclerView() {
        // The account id picks the letter, so id 1 gives "B" plus the suffix; an id outside 0 to 4
        // would throw ArrayIndexOutOfBoundsException.
        String[] prefix = {"A", "B", "C", "D", "E"};
        String suffix = mContext.getString(R.string.yike_multi_p_name_suffix);
        List<MultiItem> multiValues = new ArrayList<>();
        for (int i = 0; i < mAllSubAccounts.size(); i++) {
            SubAccount account = mAllSubAccounts.get(i);
            String name = prefix[account.getId()] + suffix;

            // running state 2 marks a failed sub account
            MultiItem item = new MultiItem(name, account.getLabel(), account.getSnapshotPath(), account.isActive(), false,
                    account.getRunningState() == 2);
            multiValues.add(item);
        }
        // With fewer than three rows, one creation row named with "E" is appended: two accounts
        // give three rows, the last for creation, while three accounts give no creation row.
        if (multiValues.size() < 3) {
            String name = prefix[4] + suffix;
            MultiItem item = new MultiItem(name, "", "", false, true, false);
            multiValues.add(item);
        }

        LogUtil.d(TAG, "updateRecyclerView Accounts: " + mAllSubAccounts.toString());

        LogUtil.d(TAG, "updateRecyclerView Items: " + multiValues.toString());

        // Kept so that onFinishProcess reads the same rows that the adapter shows.
        mMultiValues = multiValues;
        mMultiRecyclerAdapter.setValues(multiValues);
    }

    private AppUserProfile.ChangeObserver mAccountObserver = new AppUserProfile.ChangeObserver() {

        @Override
        public void onChanged(int type, Bundle data) {
            // The list is reloaded on the notifying thread, but the rows are rebuilt on the main
            // thread because updateRecyclerView touches the adapter.
            mAllSubAccounts = mAppUserProfile.getAllAccounts();
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    updateRecyclerView();
                }
            });
        }
    };

    public void setMultiAction(MultiAction action) {
        mMultiAction = action;
    }

    public void show() {
        // A positive cutout height moves the title and quit button down by that margin in
        // portrait, and in landscape pads the list by it on both sides; this is applied again on
        // each show.
        int cutoutHeight = YiKeProperties.getInt("cutoutHeight");
        if (cutoutHeight > 0) {
            Configuration configuration = mContext.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRootView.findViewById(R.id.title).getLayoutParams();
                layoutParams.topMargin = cutoutHeight;
                FrameLayout.LayoutParams layoutParamsQuit = (FrameLayout.LayoutParams) mRootView.findViewById(R.id.quit).getLayoutParams();
                layoutParamsQuit.topMargin = cutoutHeight;
            } else {
                mRootView.findViewById(R.id.multi_recyclerview).setPadding(cutoutHeight, 0, cutoutHeight, 0);
            }
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }

        // Refreshes the rows on every show, even when the dialog is already visible.
        updateRecyclerView();

    }

    /**
     * Also closes any open end-process confirmation, so none outlives the panel.
     */
    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mFinishDialog != null) {
            mFinishDialog.dismiss();
        }
    }

    /**
     * Top-start gravity, a transparent background, match-parent size and the fullscreen flag let
     * the layout cover the whole screen.
     */
    private void setDialogTheme(Dialog dialog) {
        dialog.getWindow().setGravity(Gravity.START | Gravity.TOP);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getDecorView().setSystemUiVisibility(ActivityUtils.getSystemUiVisibility());
        ActivityUtils.googlePEdges(dialog.getWindow());
    }

    @Override
    public void onClick(View v) {
        // Compares against the quit view by identity.
        if (v == mRootView.findViewById(R.id.quit)) {
            dismiss();
        } else if (v == mRootView) {
            mMultiRecyclerAdapter.emptyClick(true);
        }
    }

    public interface MultiAction {
        void onSubAccountChange();
    }

    private MultiRecyclerAdapter.onItemActionListener onItemActionListener = new MultiRecyclerAdapter.onItemActionListener() {

        /**
         * 切换激活
         * @param index 激活的 SubAccount 索引
         */
        @Override
        public void onChangeActive(int index) {
            LogUtil.d(TAG, "onChangeActive: " + index);
            // The index is a row position, and it matches the account position because rows are
            // built in list order. The panel closes whether or not an account is found.
            SubAccount subAccount = findAccountByIndex(index);
            if (subAccount != null) {
                mAppUserProfile.switchActiveAccount(subAccount.getId());
            }
            dismiss();
        }

        /**
         * 结束进程
         * @param index: 关闭的 SubAccount 索引
         */
        @Override
        public void onFinishProcess(int index) {
            LogUtil.d(TAG, "onFinishProcess: " + index);
            // Only one confirmation is kept: an earlier one is dismissed before the new one
            // replaces it.
            if (mFinishDialog != null) {
                mFinishDialog.dismiss();
            }
            // The row and its account are both read when the dialog opens, so a later list refresh
            // does not change which account is finished on confirm.
            MultiItem item = mMultiValues.get(index);
            final SubAccount targetAccount = findAccountByIndex(index);
            mFinishDialog = new VrAlertDialog(mContext);

            Resources resources = mContext.getResources();
            // The message shows the row's note; e.g. a row noted "work" is named in the prompt.
            mFinishDialog.setMessage(resources.getString(R.string.yike_multi_quit_process, item.getNote()));
            mFinishDialog.setNegativeButton(resources.getString(R.string.yike_alert_btn_cancel), null);
            // Cancel has no listener and only closes the confirmation; OK deletes the captured
            // account.
            mFinishDialog.setPositiveButton(resources.getString(R.string.yike_alert_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SubAccount subAccount = targetAccount;
                    if (subAccount != null) {
                        // Deletion goes by uuid, while switching and note updates go by id.
                        mAppUserProfile.deleteAccount(subAccount.getUuid());
                    }
                }
            });
            mFinishDialog.show();
        }

        /**
         * 创建进程
         * @param index 创建的 SubAccount 索引
         */
        @Override
        public void onCreateProcess(int index, String userName) {
            LogUtil.d(TAG, "onCreateProcess: " + userName);
            // Creation does not depend on the row index; only the user name is logged.
            mAppUserProfile.createNewSubAccount();
            dismiss();
        }

        /**
         * @param index 正在被标注的 SubAccount 索引
         * @param note 标注内容
         */
        @Override
        public void onChangeNote(int index, String note, boolean allSave) {
            // The account is found by row position and its note is updated by id, with allSave
            // passed through unchanged.
            SubAccount subAccount = findAccountByIndex(index);
            mAppUserProfile.updateAccountNote(subAccount.getId(), note, allSave);
        }
    };

    private SubAccount findAccountByIndex(int index) {
        // The lookup is by position only. An index at or beyond the account count, such as the
        // creation row's index, makes get throw IndexOutOfBoundsException.
        return mAllSubAccounts.get(index);
    }

    private RecyclerView.ItemDecoration mItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Uses the orientation taken at construction: in portrait each card gets the same top
            // and bottom spacing, in landscape the same left and right spacing.
            if (mIsPortrait) {
                outRect.top = outRect.bottom = mContext.getResources().getDimensionPixelSize(R.dimen.yike_multi_card_padding_p);
            } else {
                outRect.left = outRect.right = mContext.getResources().getDimensionPixelSize(R.dimen.yike_multi_card_padding);
            }
        }
    };
}
