/*
 * Activity shell that shows content fragments in one container and picks their transition
 * animation from a stack of fragment class names it keeps. showContentFragment adds the new
 * fragment, classifies it through getPageStyle as a first page, a forward step (ENTER) or a step
 * back (POP), and hides or removes the fragment currently in the container within the same
 * transaction. On Lollipop and later the outer content view is shared with the new fragment so its
 * bounds animate between pages. The stack lives only as long as the activity and is cleared when
 * it is destroyed.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;

import java.util.Stack;

/**
 * 根据页面栈决定fragment的转场动画
 */
public abstract class FragmentDialogActivity extends SdkActivity {

    /**
     * Simple class names of shown pages, bottom to top; it tracks names only, not fragment
     * instances.
     */
    private Stack<String> stack = new Stack<>();

    protected PageStyle getFirstPageStyle() {
        return PageStyle.FIRST;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_full_fragment_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stack != null) {
            stack.clear();
        }
    }

    @Override
    public void back(View view) {
        //不可用
    }

    public void showContentFragment(SdkFragment fragment, boolean cancelable) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (null != fragment) {
            FragmentTransaction ft = fm.beginTransaction();
            // Shared element transitions need API 21; below that only the custom animations run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View view = findViewById(R.id.fl_content);
                if (view != null) {
                    ft.addSharedElement(view, MockDialogFragmentLayout.TAG);
                    fragment.setSharedElementEnterTransition(new DetailsTransition());
                    fragment.setSharedElementReturnTransition(new DetailsTransition());
                }
            }

            PageStyle pageStyle = getPageStyle(fragment);
            if (pageStyle == PageStyle.FIRST) {
                ft.setCustomAnimations(R.anim.epaysdk_dialog_in, R.anim.epaysdk_dialog_out);
            } else if (pageStyle == PageStyle.ENTER) {
                ft.setCustomAnimations(R.anim.epaysdk_frag_enter, R.anim.epaysdk_frag_exit);
            } else {
                ft.setCustomAnimations(R.anim.epaysdk_frag_pop_enter, R.anim.epaysdk_frag_pop_exit);
            }

            ft.add(R.id.fragment_content, fragment);
            // Runs after add in the same transaction so the swap animates as one step; cancelable
            // hides the old fragment so it stays in the manager, otherwise it is removed.
            hideCurrentFragment(cancelable, ft);
            // Commits even after state is saved; the change may then be lost on restore.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Example: with stack [A, B], showing B again returns FIRST with no change, showing A pops B
     * and returns POP, showing a new C returns ENTER and gives [A, B, C], and a new
     * IPayDialogFragment D clears the stack, returns POP and leaves [D].
     */
    private PageStyle getPageStyle(SdkFragment fragment) {
        PageStyle pageStyle;
        String newPageName = fragment.getClass().getSimpleName();
        if (stack.isEmpty()) {
            pageStyle = getFirstPageStyle();
            stack.push(newPageName);
        } else {
            if (stack.contains(newPageName)) {
                if (newPageName.equals(stack.peek())) {
                    pageStyle = PageStyle.FIRST;
                } else {
                    while (!stack.empty() && !newPageName.equals(stack.peek())) {
                        stack.pop();
                    }
                    pageStyle = PageStyle.POP;
                }
            } else {
                if (fragment instanceof IPayDialogFragment) {
                    while (!stack.empty()) {
                        stack.pop();
                    }
                    pageStyle = PageStyle.POP;
                } else {
                    pageStyle = PageStyle.ENTER;
                }
                stack.push(newPageName);
            }
        }
        return pageStyle;
    }

    private void hideCurrentFragment(boolean cancelable, FragmentTransaction ft) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (currentFragment != null) {
            if (currentFragment.getView() != null) {
                // Hides the keyboard of the password grid, if the outgoing page has one, before
                // that page goes away.
                GridPasswordView pwd = currentFragment.getView().findViewWithTag(GridPasswordView.TAG);
                if (pwd != null) {
                    pwd.hideKeyboard();
                }
            }
            if (cancelable) {
                ft.hide(currentFragment);
            } else {
                ft.remove(currentFragment);
            }
        }
    }


    //移除当前显示的Fragment
    public void hideCurrentFragment() {
        // Always removes rather than hides, using the dialog in and out animations; nothing is
        // popped from the page stack.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.epaysdk_dialog_in, R.anim.epaysdk_dialog_out);
        hideCurrentFragment(false, ft);
        ft.commitAllowingStateLoss();
    }

    public static class DetailsTransition extends TransitionSet {

        public DetailsTransition() {
            setOrdering(ORDERING_TOGETHER);
            addTransition(new ChangeBounds()).
                    addTransition(new ChangeTransform()).
                    addTransition(new ChangeImageTransform());
        }
    }

    public enum PageStyle {
        FIRST, ENTER, POP
    }


}
