/*
 * Holds one page per id in a SparseArray, creating each page the first time it is shown through
 * the subclass's createPage. showPage releases the float editor, records the current id, shows the
 * requested page and reports its name, then hides every other stored page. Subclasses supply page
 * creation and the names used for stats.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.mpay.BaseActivity;
import com.netease.mpay.view.widget.FloatEditorPresenter;
import com.netease.mpay.widget.StatsTracker;

public abstract class PageManager {

    /**
     * Defaults to 0 before any showPage call. getCurrentPage returns null until a page is stored
     * under this id.
     */
    int currentPageId;
    SparseArray<BaseLoginView> pages = new SparseArray<>();

    protected abstract String getPageName(int pageId);

    abstract public BaseLoginView createPage(int pageId);

    protected BaseLoginView getCurrentPage() {
        return getPage(currentPageId);
    }

    public void showPage(int pageId) {
        FloatEditorPresenter.getInstance().release();
        currentPageId = pageId;

        BaseLoginView currentPage = pages.get(pageId);
        if (null == currentPage) {
            currentPage = createPage(pageId);
            // A null result is stored too, but get still returns null for it, so the next showPage
            // for this id calls createPage again.
            pages.put(pageId, currentPage);
        }
        if (null != currentPage) {
            currentPage.show();
            Activity activity = currentPage.getActivity();
            String pageName = getPageName(pageId);
            // The page name is recorded and logged only when the activity is a BaseActivity and
            // the name is non-empty.
            if (activity instanceof BaseActivity && !TextUtils.isEmpty(pageName)) {
                ((BaseActivity) activity).setPageName(pageName);
                StatsTracker.getInstance().logPageSwitch(activity, pageName);
            }
        }

        // Every other stored page is hidden after the new page is shown.
        for (int i = 0; i < pages.size(); ++i) {
            if (pages.keyAt(i) != pageId) {
                BaseLoginView page = pages.valueAt(i);
                if (null != page) {
                    page.hide();
                }
            }
        }
    }

    public BaseLoginView getPage(int pageId) {
        return pages != null ? pages.get(pageId) : null;
    }
}
