/*
 * Drives the real-name verification screen: four step indicators, each a badge and caption
 * TextView pair, plus one fragment container. bindViews must run first because it looks up those
 * views and the fragment manager, then calls switchState. switchState restyles each indicator from
 * the stepStateTable row for the step. In one transaction it then shows the fragment for steps 0
 * to 2, or for step 3 the result fragment chosen by result, and hides the other step fragments
 * that are attached.
 */
package meltefen;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFaceDetectTooMuch;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFailedFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultSuccessfulFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultVerifyingFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

import java.util.Arrays;
import java.util.List;

public class RealNameAuthStepController {

    public FragmentManager fragmentManager;
    /**
     * showStepFragment walks this list to hide every step fragment except the one being shown.
     */
    public static final List<Class<? extends BaseFragment>> authStepFragments = Arrays.asList(
            AuthBindPhoneFragment.class,
            AuthSignAgreementFragment.class,
            AuthFillInfoFragment.class,
            AuthResultSuccessfulFragment.class,
            AuthResultFailedFragment.class,
            AuthResultVerifyingFragment.class,
            AuthResultFaceDetectTooMuch.class);
    /**
     * Each list holds the badge view at index 0 and the caption view at index 1, the order
     * updateStepViews reads.
     */
    public List<TextView> bindPhoneStepViews;
    public List<TextView> checkIdentityStepViews;
    public List<TextView> fillUserInfoStepViews;
    public List<TextView> signAgreementStepViews;
    public static final int stepActiveColor = Color.parseColor("#0093FB");
    public static final int stepInactiveColor = Color.parseColor("#999999");
    /**
     * Both start at -1, so the first switchState call always differs from the current state and
     * applies.
     */
    public int currentResult = -1;
    public int currentStep = -1;
    /**
     * Rows are indexed by step, and columns by indicator: bind phone, sign agreement, fill info,
     * check identity. A value of 0 means processing, 1 finished and 2 unfinished. For step 2 the
     * row is {1,1,0,2}: the first two steps show finished, fill info is active and check identity
     * is pending. A step outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[][] stepStateTable = {new int[]{0, 2, 2, 2}, new int[]{1, 0, 2, 2}, new int[]{1, 1, 0, 2}, new int[]{1, 1, 1, 0}};

    public void bindViews(FragmentActivity fragmentActivity, int step, int result) {
        bindPhoneStepViews = Arrays.asList((TextView) fragmentActivity.findViewById(R.id.tv_bind_phone_step), (TextView) fragmentActivity.findViewById(R.id.tv_bind_phone));
        signAgreementStepViews = Arrays.asList((TextView) fragmentActivity.findViewById(R.id.tv_sign_agreement_step), (TextView) fragmentActivity.findViewById(R.id.tv_sign_agreement_info));
        fillUserInfoStepViews = Arrays.asList((TextView) fragmentActivity.findViewById(R.id.tv_fill_user_info_step), (TextView) fragmentActivity.findViewById(R.id.tv_fill_user_info));
        checkIdentityStepViews = Arrays.asList((TextView) fragmentActivity.findViewById(R.id.tv_check_identity_step), (TextView) fragmentActivity.findViewById(R.id.tv_check_identity));
        // Uses the framework FragmentManager, matching the android.app.Fragment types that
        // showStepFragment works with.
        fragmentManager = fragmentActivity.getFragmentManager();
        switchState(step, result);
    }

    public void switchState(int step, int result) {
        CLog.i("TAG_REAL_NAME", "switchState step: " + step + ", result: " + result);
        // Repeating the same step and result does nothing. A changed result still reruns
        // everything, even at steps 0 to 2 where result does not affect the fragment.
        if (currentStep != step || currentResult != result) {
            currentStep = step;
            currentResult = result;
            updateStepViews(bindPhoneStepViews, stepStateTable[step][0]);
            updateStepViews(signAgreementStepViews, stepStateTable[step][1]);
            updateStepViews(fillUserInfoStepViews, stepStateTable[step][2]);
            updateStepViews(checkIdentityStepViews, stepStateTable[step][3]);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (step == 0) {
                showStepFragment(fragmentManager, transaction, AuthBindPhoneFragment.class);
            } else if (step == 1) {
                showStepFragment(fragmentManager, transaction, AuthSignAgreementFragment.class);
            } else if (step == 2) {
                showStepFragment(fragmentManager, transaction, AuthFillInfoFragment.class);
            } else if (result == 0) {
                showStepFragment(fragmentManager, transaction, AuthResultSuccessfulFragment.class);
            } else if (result == 1) {
                showStepFragment(fragmentManager, transaction, AuthResultFailedFragment.class);
            } else if (result == 2) {
                showStepFragment(fragmentManager, transaction, AuthResultVerifyingFragment.class);
            } else if (result == 3) {
                showStepFragment(fragmentManager, transaction, AuthResultFaceDetectTooMuch.class);
            }
            // Commits even after the activity has saved its state, so the change may be lost if
            // the activity is recreated.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Styles one indicator pair. States 0 and 2 restore the badge text from the badge's tag, which
     * must be non-null or the call throws NullPointerException. Any other state value leaves the
     * views unchanged.
     */
    public final void updateStepViews(List<TextView> views, int state) {
        TextView imageText = views.get(0);
        TextView infoText = views.get(1);
        switch (state) {
            case 0:
                imageText.setText(imageText.getTag().toString());
                imageText.setBackgroundResource(R.drawable.ccrlsdk_icon_zhima_step_processing);
                // A color value of -1 is 0xFFFFFFFF, which is opaque white.
                imageText.setTextColor(-1);
                infoText.setTextColor(stepActiveColor);
                return;
            case 1:
                imageText.setBackgroundResource(R.drawable.ccrlsdk_icon_zhima_step_finished);
                infoText.setTextColor(stepActiveColor);
                // The badge text is cleared so only the finished background shows; states 0 and 2
                // restore it from the tag.
                imageText.setText("");
                return;
            case 2:
                imageText.setText(imageText.getTag().toString());
                imageText.setBackgroundResource(R.drawable.ccrlsdk_icon_zhima_step_unfinished);
                imageText.setTextColor(stepInactiveColor);
                infoText.setTextColor(stepInactiveColor);
                return;
            default:
                return;
        }
    }

    /**
     * Looks for an existing instance first in the given manager, then in this.fragmentManager; in
     * switchState both are the same object. A new instance is created and added only if neither
     * finds one, and otherwise the found one is shown. Fragments are hidden rather than removed,
     * so each keeps its state when the user returns to it.
     */
    public final <T extends Fragment> void showStepFragment(FragmentManager fragmentManager, FragmentTransaction transaction, Class<T> fragmentClass) {
        Fragment fragment = CcUtils.findFragmentByClass(fragmentManager, fragmentClass);
        if (fragment == null) {
            fragment = CcUtils.findFragmentByClass(this.fragmentManager, fragmentClass);
            if (fragment == null) {
                if (fragmentClass == AuthBindPhoneFragment.class) {
                    fragment = new AuthBindPhoneFragment();
                } else if (fragmentClass == AuthSignAgreementFragment.class) {
                    fragment = new AuthSignAgreementFragment();
                } else if (fragmentClass == AuthFillInfoFragment.class) {
                    fragment = new AuthFillInfoFragment();
                } else if (fragmentClass == AuthResultSuccessfulFragment.class) {
                    fragment = new AuthResultSuccessfulFragment();
                } else if (fragmentClass == AuthResultFailedFragment.class) {
                    fragment = new AuthResultFailedFragment();
                } else if (fragmentClass == AuthResultVerifyingFragment.class) {
                    fragment = new AuthResultVerifyingFragment();
                } else if (fragmentClass == AuthResultFaceDetectTooMuch.class) {
                    fragment = new AuthResultFaceDetectTooMuch();
                }
            }
            // The fragment is tagged with its class's simple name.
            transaction.add(R.id.authstep_container, fragment, fragmentClass.getSimpleName());
        } else {
            transaction.show(fragment);
        }
        for (int i = 0; i < authStepFragments.size(); i++) {
            // The target class is skipped, and only attached instances of the other classes are
            // hidden.
            if (fragmentClass != authStepFragments.get(i)) {
                Fragment otherFragment = CcUtils.findFragmentByClass(fragmentManager, authStepFragments.get(i));
                if (otherFragment != null && otherFragment.isAdded()) {
                    transaction.hide(otherFragment);
                }
            }
        }
    }
}
