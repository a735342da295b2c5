/*
 * Receives deep-link intents, routes them by URI path segments to one of three handlers, and
 * finishes itself on every path, so it never shows content of its own. Segment 0 is never checked;
 * segment 1 picks the branch and deeper segments must match exactly, with a size check guarding
 * each get. Two of the routes are skipped while MpayRouter reports a pending login. Each handler
 * reads query parameters and hands the result to MpayRouter or DaShenAuthHelper.
 */
package com.netease.mpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.auth.DaShenAuthHelper;
import com.netease.mpay.widget.DataDecoder;

import java.util.Arrays;
import java.util.List;

public class MpayRouteActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            Uri uri = intent.getData();
            if (uri != null) {
                List<String> paths = uri.getPathSegments();
                Logger2.log("MpayRoute: " + uri.toString());
                Logger2.log("MpayRoute: action = " + intent.getAction() + ", data = " + uri + ", "
                        + uri.getScheme() + " " + uri.getAuthority() + " " + uri.getHost() + " "
                        + uri.getPath() + " " + Arrays.toString(paths.toArray()));
                // Worked example: a path /x/login yields two segments, so the login branch is
                // entered but its third-segment check fails and nothing is dispatched; a path with
                // one segment logs EMPTY.
                if (paths.size() >= 2) {
                    if ("login".equals(paths.get(1))) {
                        if (paths.size() >= 3 && "dashen".equals(paths.get(2))) {
                            handleDashenLogin(uri);
                        }
                    } else if ("mpsdk".equals(paths.get(1))) {
                        if (paths.size() >= 3 && "login".equals(paths.get(2))) {
                            if (paths.size() >= 4 && "cbg_evoke".equals(paths.get(3))) {
                                // While another login is pending this request is ignored and the
                                // activity still finishes.
                                if (!MpayRouter.getInstance().hasPendingLogin()) {
                                    handleCbgLogin(uri);
                                }
                            }
                        }
                    } else if ("unisdk".equals(paths.get(1))) {
                        if (paths.size() >= 3 && "login".equals(paths.get(2))) {
                            if (paths.size() >= 4 && "game_auth".equals(paths.get(3))) {
                                if (!MpayRouter.getInstance().hasPendingLogin()) {
                                    handleH5Auth(uri);
                                }
                            }
                        }
                    }
                } else {
                    Logger2.log("MpayRoute: intent.getData() is EMPTY");
                }
            } else {
                Logger2.log("MpayRoute: intent.getData() is NULL");
            }
        }
        // Reached on every path, including a null intent or null data.
        this.finish();
    }

    private void handleH5Auth(Uri uri) {
        final String h5Data = uri.getQueryParameter("data");
        if (!TextUtils.isEmpty(h5Data)) {
            try {
                // The decoded bytes become a String in the platform default charset; if decoding
                // throws IllegalArgumentException it is logged and the router is not notified.
                final String rawData = new String(DataDecoder.decode(h5Data, 8));
                Logger2.log("H5auth rawData " + rawData);
                MpayRouter.getInstance().notifyH5Login(this, rawData);
            } catch (IllegalArgumentException e) {
                Logger2.log("H5auth throw IllegalArgumentException " + e);
            }
        } else {
            Logger2.log("H5auth h5Data is null");
        }
    }

    private void handleDashenLogin(Uri uri) {
        final String action = uri.getQueryParameter("action");
        // A missing or empty action ends here; actions other than startlogin and finishlogin are
        // ignored as well.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if ("startlogin".equals(action)) {
            MpayRouter.getInstance().notifyDaShenLogin(this);
        } else if ("finishlogin".equals(action)) {
            // getBooleanQueryParameter reads "false" or "0" in any case as false and any other
            // present value as true, so code=1 gives true and a missing code gives false.
            final boolean code = uri.getBooleanQueryParameter("code", false);
            new DaShenAuthHelper(this).notifyResult(code);
        }
    }

    private void handleCbgLogin(Uri uri) {
        // Any of these four values is null when its parameter is absent; isAvailable gates whether
        // the router is notified.
        final String type = uri.getQueryParameter("type");
        final String reqCode = uri.getQueryParameter("req_code");
        final String callbackUrl = uri.getQueryParameter("callback_url");
        final String pkgName = uri.getQueryParameter("pkg_name");
        MpayRouter.CbgLoginCallback mpayLoginCallback = new MpayRouter.CbgLoginCallback(type, reqCode, callbackUrl, pkgName);
        if (mpayLoginCallback.isAvailable(this)) {
            MpayRouter.getInstance().notifyCbgLogin(this, mpayLoginCallback);
        } else {
            Logger2.log("MpayRoute: pre checked cbgLoginData is INVALID");
        }
    }
}
