package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;

import java.util.Stack;

/**
 * A screen that shows one full-size fragment at a time in R.id.fragment_content, starting with
 * getFirstFragment(); back returns to the page before. Back on the first page asks interceptExit(): by default a dialog with getExitDialogMsg(), or a
 * plain exit when there is no message.
 */
public abstract class FragmentLayoutActivity extends SdkActivity {
    /** The pages shown, the current one on top; back returns to the one under it. */
    protected final Stack<Fragment> fragments = new Stack<>();

    public abstract Fragment getFirstFragment();

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (findViewById(R.id.fragment_content) == null) {
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.fragment_content);
            setContentView(content);
        }
        Fragment first = getFirstFragment();
        if (first != null && savedInstanceState == null) {
            setContentFragment(first);
        }
    }

    public void setContentFragment(Fragment fragment) {
        if (fragment == null || isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment);
        if (!fragments.isEmpty()) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        fragments.push(fragment);
    }

    /** Drops the pages shown so far and starts again from the one given. */
    public void clearAndShowFragment(Fragment fragment) {
        if (fragment == null || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragments.clear();
        setContentFragment(fragment);
    }

    /** Lets the redirect handler see the pages, to go back to the one a result code asks for. */
    public void setFragments(RedirectHandlerImpl handler) {
        handler.setFragments(fragments);
    }

    @Override
    public void onBackPressed() {
        if (fragments.size() > 1 && !getSupportFragmentManager().isStateSaved()) {
            fragments.pop();
            getSupportFragmentManager().popBackStack();
        } else {
            interceptExit();
        }
    }

    public void interceptExit() {
        String msg = getExitDialogMsg();
        if (TextUtils.isEmpty(msg)) {
            realExit();
            return;
        }
        LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return msg;
            }

            @Override
            public String getLeft() {
                return interceptExitDialogLeft();
            }

            @Override
            public String getRight() {
                return interceptExitDialogRight();
            }

            @Override
            public void leftClick() {
                exitDialogLeftClick();
            }

            @Override
            public void rightClick() {
                exitDialogRightClick();
            }
        }), this);
    }

    protected String getExitDialogMsg() {
        return null;
    }

    protected String interceptExitDialogLeft() {
        return "退出";
    }

    protected String interceptExitDialogRight() {
        return "继续";
    }

    protected void exitDialogLeftClick() {
        realExit();
    }

    protected void exitDialogRightClick() {
    }

    /** The page is left with the code given; by default it just closes. */
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
        realExit();
    }

    public void realExit() {
        finish();
    }
}
