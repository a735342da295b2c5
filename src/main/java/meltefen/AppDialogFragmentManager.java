/*
 * Tracks dialog fragments in the order they were added, so the newest one can be fetched and all
 * of them can be dismissed together. The list is static and shared by every instance.
 */
package meltefen;

import android.app.DialogFragment;

import com.netease.cc.common.log.Log;

import java.util.LinkedList;
import java.util.Locale;

public class AppDialogFragmentManager {

    public static AppDialogFragmentManager instance = new AppDialogFragmentManager();

    /**
     * Created eagerly and kept as a LinkedList, so duplicates stay and getLast gives the most
     * recently added fragment.
     */
    public static LinkedList<DialogFragment> fragments = new LinkedList<>();

    public void addDialogFragment(DialogFragment fragment) {
        if (fragments == null) {
            fragments = new LinkedList<>();
        }
        fragments.add(fragment);
    }

    /**
     * Returns null for a null or empty list instead of letting getLast throw
     * NoSuchElementException.
     */
    public DialogFragment getLastDialogFragment() {
        if (fragments != null && !fragments.isEmpty())
            return fragments.getLast();
        return null;
    }

    public void dismissAllDialogFragments() {
        if (fragments != null) {
            for (DialogFragment fragment : fragments) {
                if (fragment != null) {
                    Log.i("AppDialogFragmentManage", String.format(Locale.getDefault(), "finishAllDialogFragment %s", fragment.getClass().getSimpleName()), true);
                    // Dismissing with state loss allowed means this also works after the host has
                    // saved its state.
                    fragment.dismissAllowingStateLoss();
                }
            }
            fragments.clear();
        }
    }

    public void removeDialogFragment(DialogFragment fragment) {
        if (fragments != null) {
            // LinkedList.remove drops only the first matching entry, so a fragment added twice
            // leaves one copy behind.
            fragments.remove(fragment);
        }
    }
}
