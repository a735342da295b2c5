/*
 * Shows the result of a QR code scan, either scanned or expired, by making one of two layout
 * groups visible and filling its texts and button. initViews must run before showAgeTips, because
 * it creates the ViewCache that showAgeTips uses to switch groups. In both outcomes the button
 * calls the listener's onRetry; only its label differs.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

import java.util.HashMap;
import java.util.Map;

public class QrCodeResultPresenter extends BaseView<Void, QrCodeResultPresenter.Callback2> {
    public enum ScanResult {
        LOGIN_QR_CODE_SCANNED,
        QR_CODE_EXPIRED;
    }

    public QrCodeResultPresenter(Activity activity, Callback2 listener) {
        super(activity, null, listener, R.layout.netease_mpay__qrcode_scan_result);
    }

    @Override
    void initViews() {
        // Go-back is shown only when a listener exists and its isChecked returns true.
        setGoBackVisible((listener != null) ? listener.isChecked() : false);
        viewCache = new ViewCache();
    }

    /**
     * Each call shows only the group for the given result and sets a new click listener on its
     * button; a result with no case leaves ok null, so no listener is set.
     */
    public void showAgeTips(ScanResult result) {
        Button ok = null;
        switch (result) {
            case LOGIN_QR_CODE_SCANNED: {
                ViewGroup group = viewCache.findGroup(R.id.netease_mpay__qrcode_scanned_success);

                TextView resultText = group.findViewById(R.id.netease_mpay__result_text);
                resultText.setText(R.string.netease_mpay__scan_qrcode_success);

                TextView descText = group.findViewById(R.id.netease_mpay__description_text);
                descText.setText(R.string.netease_mpay__confirm_on_mobile);

                ok = group.findViewById(R.id.netease_mpay__ok);
                ok.setText(R.string.netease_mpay__retry_scan);
                break;
            }
            case QR_CODE_EXPIRED: {
                ViewGroup group = viewCache.findGroup(R.id.netease_mpay__qrcode_expired);

                TextView resultText = group.findViewById(R.id.netease_mpay__result_text);
                resultText.setText(R.string.netease_mpay__scan_qrcode_expired);
                TextView descText = group.findViewById(R.id.netease_mpay__description_text);
                descText.setText(R.string.netease_mpay__refresh_qrcode);

                ok = group.findViewById(R.id.netease_mpay__ok);
                ok.setText(R.string.netease_mpay__refresh);
                break;
            }
            default:
                break;
        }
        if (ok != null) {
            ok.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            }.enableCustomListener());
        }
    }

    public interface Callback2 extends PresenterCallback {
        public void onRetry();

        public boolean isChecked();
    }

    private ViewCache viewCache;

    // shows the requested group and hides every other group shown before
    private class ViewCache {
        /**
         * Created lazily; maps a group id to its view and holds only the groups that findGroup has
         * been asked for.
         */
        HashMap<Integer, ViewGroup> groups;

        /**
         * Reuses a cached group or otherwise looks it up in the activity. Groups that were never
         * requested are not hidden here, so their visibility comes from the layout. Example:
         * findGroup for the scanned group and then for the expired group hides the scanned group,
         * shows the expired one and caches both.
         */
        ViewGroup findGroup(int resId) {
            if (groups == null) {
                groups = new HashMap<>();
            }
            ViewGroup group = groups.get(resId);
            if (group == null) {
                group = activity.findViewById(resId);
            }
            for (Map.Entry<Integer, ViewGroup> entry : groups.entrySet()) {
                if (entry == null) {
                    continue;
                }
                if (resId == entry.getKey()) {
                    continue;
                }
                ViewGroup storedGroup = entry.getValue();
                if (storedGroup != null) {
                    storedGroup.setVisibility(View.GONE);
                }
            }
            group.setVisibility(View.VISIBLE);
            // Storing the group makes the next call with a different id hide it.
            groups.put(resId, group);
            return group;
        }
    }
}
