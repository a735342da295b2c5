/*
 * Shows the anchor's profile page with avatar, nickname, fan count, web address and editable live
 * title. It can save the title, copy the address or log out. The "close_type" extra, defaulting to
 * 2, decides how closing behaves. Type 1 posts CloseActivityEvent(false) on create and
 * CloseActivityEvent(true) on leaving. Type 2 stops the live task from onCloseAct. The "from"
 * extra hides the title bar for the floating window and shows logout only from the settings
 * screen. The fan count is redrawn whenever LiveInfoManager posts FansNumUpdateEvent, because the
 * activity stays on the EventBus between onCreate and onDestroy.
 */
package com.netease.ccrlsdk.live.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import meltefen.AppActivityManager;
import meltefen.AppContextHolder;
import meltefen.CcUtils;
import meltefen.ChatInputWatcher;
import meltefen.CloseActivityEvent;
import meltefen.FansNumUpdateEvent;
import meltefen.ImageHelper;
import meltefen.LiveEndConfig;
import meltefen.LiveTaskHolder;
import meltefen.LoginManager;
import meltefen.ResourceHelper;
import meltefen.StringUtil;
import meltefen.StringUtils2;
import meltefen.TitleSaveCallback;
import meltefen.ToastUtil2;
import meltefen.UserInfoController;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LivePersonActivity extends BaseActivity implements View.OnClickListener{
    public String TAG = "LivePersonActivity";
    public EditText titleEdit;
    public TextView addressView;

    @Override
    public void onTopBack() {
        hideSoftInput();
        finish();
        if (getIntent().getIntExtra("close_type", 2) == 1) {
            EventBus.getDefault().post(new CloseActivityEvent(true));
        }
    }
    @Override
    public void onCloseAct() {
        // Type 2 closes and stops the live task, type 1 signals then finishes, and any other value
        // does nothing.
        int closeType = getIntent().getIntExtra("close_type", 2);
        if (closeType == 2) {
            CLog.i("BaseActivity", "onCloseAct");
            closeAct();
            LiveTaskHolder.stopLive();
        } else if (closeType == 1) {
            EventBus.getDefault().post(new CloseActivityEvent(true));
            finish();
        }
    }


    public final void refreshFansNum() {
        TextView fansNum = findViewById(R.id.tv_fans_num);
        // The view lookup is repeated on each call, and a null view makes the refresh a no-op.
        if (fansNum != null) {
            int liveCount = UserInfoController.getInstance().followerNum;
            String fans = String.valueOf(liveCount);
            // Counts above 10000 are divided by 10000 as a double: 25000 becomes 2.5. Exactly
            // 10000 is shown as "10000".
            if (liveCount>10000) {
                double num = (double) liveCount / 10000;
                fans = String.format(Locale.getDefault(), "", num);
            }
            fansNum.setText(fans);
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public void onBackPressed() {
        // The default handling already finishes, so the explicit finish calls add only the type 1
        // event.
        super.onBackPressed();
        int closeType = getIntent().getIntExtra("close_type", 2);
        if (closeType == 2) {
            finish();
        } else if (closeType == 1) {
            EventBus.getDefault().post(new CloseActivityEvent(true));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_save) {//保存标题
            Object tag = v.getTag();
            // onCreate sets the tag to false, so a save click does nothing until the tag changes.
            // A true or non-Boolean tag lets the save go ahead.
            if (tag instanceof Boolean && !((Boolean) tag)) {
                return;
            }
            showProgressDialog("", R.style.dialog_tran_no_background);
            String liveTitle = titleEdit.getText().toString();
            // The entered title goes to CcUtils.searchWord together with a TitleSaveCallback,
            // which holds this activity and the title. The progress dialog shown above is left for
            // that path to dismiss.
            CcUtils.searchWord(liveTitle, new TitleSaveCallback(this, liveTitle), null);
        } else if (id == R.id.tv_copy) {//复制直播地址
            String url = addressView.getText().toString();
            // The copied text is a resource message with the displayed address inserted, not the
            // bare address.
            String copyUrl = ResourceHelper.getString(R.string.ccrlsdk_text_copy_open_live_msg, url);
            ClipboardManager cmb = (ClipboardManager) AppContextHolder.getContext().
                    getSystemService(Context.CLIPBOARD_SERVICE);
            // A missing clipboard service shows a failure toast instead of copying.
            if (cmb != null) {
                cmb.setPrimaryClip(ClipData.newPlainText("", String.valueOf(copyUrl)));
                ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_tip_copy_open_live_msg_success, Toast.LENGTH_SHORT);
            } else {
                ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_tip_copy_failure, Toast.LENGTH_SHORT);
            }

        }else if(id == R.id.tv_logout){//退出登录
            // All tracked activities are finished before the logout itself runs.
            AppActivityManager.instance.finishAllActivities();
            LiveEndConfig.logout();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before fetchFans is requested, so a later FansNumUpdateEvent reaches onEvent.
        ResourceHelper.registerEventBus(this);
        setContentView(R.layout.ccrlsdk_activity_person);

        ImageView headView = findViewById(R.id.img_anchor_avatar);
        ImageHelper.showFaceOrImage(this, headView, UserConfig.getUserPUrl(), UserConfig.getUserPType());

        TextView liveName = findViewById(R.id.tv_anchor_name);
        liveName.setText(UserConfig.getUserNickName());

        UserInfoController.getInstance().fetchFans(StringUtil.parseIntSafe(UserInfoController.getInstance().uid));
        // Shows the count already held by UserInfoController right away; onEvent redraws it when
        // updateFansNum posts an update.
        refreshFansNum();

        addressView = findViewById(R.id.tv_live_address);
        // The address is the user's id followed by "/", passed through CcUtils.buildWebUrl.
        StringBuilder webUrl = StringUtils2.newBuilder("").append(UserConfig.getUserCCID()).append("/");
        String address = CcUtils.buildWebUrl(webUrl.toString());
        addressView.setText(address);

        titleEdit = findViewById(R.id.ev_live_title);

        titleEdit.setText(LiveInfoManager.getInstance().getLiveTitle());
        TextView saveTitleView = findViewById(R.id.tv_save);
        saveTitleView.setTag(false);
        // Puts the cursor after the last character of the saved title.
        int index = LiveInfoManager.getInstance().getLiveTitle().length();
        titleEdit.setSelection(index);
        ChatInputWatcher chatInputWatcher = new ChatInputWatcher(this, saveTitleView);
        titleEdit.addTextChangedListener(chatInputWatcher);
        saveTitleView.setOnClickListener(this);

        TextView copyTv = findViewById(R.id.tv_copy);
        copyTv.setOnClickListener(this);

        initTitle("");
        int closeType = getIntent().getIntExtra("close_type", 2);
        if (closeType == 1) {
            EventBus.getDefault().post(new CloseActivityEvent(false));
        }

        String from = getIntent().getStringExtra("from");
        if(TextUtils.equals(from,"from_float_window")){
            titleBarView.setVisibility(View.GONE);
        }
        //只在设置页面显示
        TextView logoutView = findViewById(R.id.tv_logout);
        // Logout is offered only when the page came from the settings screen and the login is
        // still valid; otherwise it is hidden and has no click listener.
        if(TextUtils.equals(from,"from_setting_activity") && LoginManager.getInstance().isUrsLoginValid()){
            logoutView.setVisibility(View.VISIBLE);
            logoutView.setOnClickListener(this);
        }else{
            logoutView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        ResourceHelper.unregisterEventBus(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FansNumUpdateEvent event) {
        CLog.i(TAG, "onEvent FansNumUpdateEvent refreshFansNum()");
        refreshFansNum();
    }



    public static void startLivePersonActivity(String from,int close_type){
        // Starts from the current activity when one is tracked. Otherwise it uses the app context,
        // which needs FLAG_ACTIVITY_NEW_TASK.
        if (AppContextHolder.getCurrentActivity() != null) {
            Intent intent = new Intent(AppContextHolder.getCurrentActivity(), LivePersonActivity.class);
            intent.putExtra("close_type", close_type);
            intent.putExtra("from", from);
            AppContextHolder.getCurrentActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(AppContextHolder.getContext(), LivePersonActivity.class);
            intent.putExtra("close_type", close_type);
			intent.putExtra("from",from);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getContext().startActivity(intent);
        }
    }
}
