/*
 * Carries a QR scan to the component that handles it: the raw scanned text, extra data, a scene
 * name, a scanner callback and scanner options. Rather than the two objects, writeToBundle
 * registers each with LoginManager and stores only the returned long id, and the Intent
 * constructor looks them up again by that id. parseData hands the raw text to QrDataParser, which
 * turns a scan URL or a JSON code into a QrParseResult subclass, or returns null.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.QrCodeScannerCallback;
import com.netease.mpay.ServerUrls;
import com.netease.mpay.LoginManager;
import com.netease.mpay.Logger2;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.codescanner.QrScannerOptions;
import com.netease.mpay.widget.WidgetUtils;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class QrCodeScanIntent extends AuthCallbackIntent {
    public String extraData;
    public QrCodeScannerCallback scannerCallback;
    public QrScannerOptions scannerOptions;

    public String getScene() {
        return scene;
    }
    private String scene;

    /**
     * Raw scanned text; private and only reached through parseData.
     */
    private String scannerData;
    public QrCodeScanIntent(Intent intent) {
        super(intent);
        scene = getString(intent, IntentExtraKey.QR_CODE_SCENE);
        scannerData = getString(intent, IntentExtraKey.QR_CODE_SCANNER_DATA);
        extraData = getString(intent, IntentExtraKey.QR_CODE_SCANNER_EXTRA_DATA);

        // An id of -1 means no callback was stored; any other id is looked up in LoginManager's
        // registry.
        long callbackId = getLong(intent, IntentExtraKey.QR_CODE_SCANNER_CALLBACK);
        scannerCallback = callbackId == -1L ? null : LoginManager.getInstance().qrCodeScannerCallbacks.get(callbackId);

        long extCallbackId = getLong(intent, IntentExtraKey.QR_CODE_SCANNER_EXT_CALLBACK);
        scannerOptions = extCallbackId == -1L ? null : LoginManager.getInstance().qrScannerOptions.get(extCallbackId);
    }

    /**
     * Only the auth callback goes to the parent, with null and false for its other two arguments.
     */
    public QrCodeScanIntent(BaseIntentParams.AccountParams param, String scannerData, String extraData, String scene, AuthenticationCallback callback, QrCodeScannerCallback scannerCallback, QrScannerOptions options) {
        super(param,callback,null,false);
        this.extraData = extraData;
        this.scannerData = scannerData;
        this.scannerCallback = scannerCallback;
        scannerOptions = options;
        this.scene = scene;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        put(bundle, IntentExtraKey.QR_CODE_SCENE, scene);
        put(bundle, IntentExtraKey.QR_CODE_SCANNER_DATA, scannerData);
        put(bundle, IntentExtraKey.QR_CODE_SCANNER_EXTRA_DATA, extraData);

        // register is called on every write, and the id it returns is what the reading side later
        // passes to get.
        if (scannerCallback != null) {
            long callbackId = LoginManager.getInstance().qrCodeScannerCallbacks.register(scannerCallback);
            put(bundle, IntentExtraKey.QR_CODE_SCANNER_CALLBACK, callbackId);
        }

        if (scannerOptions != null) {
            long callbackId = LoginManager.getInstance().qrScannerOptions.register(scannerOptions);
            put(bundle, IntentExtraKey.QR_CODE_SCANNER_EXT_CALLBACK, callbackId);
        }
    }

    /**
     * Builds a fresh parser each call, so the raw text is parsed again every time, and the result
     * may be null.
     */
    public QrParseResult parseData() {
        return new QrParseResult.QrDataParser(scannerData).parse();
    }

    public static class QrParseResult{

        /**
         * Kind tag checked by isTypeOne and isTypeTwo; ActionResult and ScanUrlResult both use 2,
         * and UuidResult uses 3.
         */
        private final int type;
        public QrParseResult(int type) {
            this.type = type;
        }

        public boolean isTypeOne() {
            return type == 1;
        }

        public boolean isTypeTwo() {
            return type == 2;
        }

        public static class QrDataParser {
            String rawData;
            public QrDataParser(String rawData) {
                this.rawData = rawData;
            }

            public QrParseResult parse() {
                Logger2.log("parse qr data : " + rawData);

                // Scan URLs are checked first, so text that passes both checks is parsed as a URL.
                if (ServerUrls.isQrcodeScanUrl(rawData)) {
                    try {
                        URL queryUrl = new URL(rawData.trim());
                        Map<String, String> params = WidgetUtils.parseQuery(queryUrl);
                        // Example: query uid=u1&data_id=d7 gives ScanUrlResult(u1, d7); with no
                        // data_id but uuid=x9 it gives UuidResult(x9); with neither, control falls
                        // through to return null.
                        String uuid = params.get("uuid");
                        String uid = params.get("uid");
                        String dataId = params.get("data_id");
                        if (!TextUtils.isEmpty(dataId)) {
                            return new ScanUrlResult(uid, dataId);
                        } else if (!TextUtils.isEmpty(uuid)) {
                            return new UuidResult(uuid);
                        }
                    } catch (Exception e) {
                        // A malformed URL or query is logged and the parser returns null.
                        Logger2.log(e);
                    }
                } else if (!ServerConfig.isGuestMode && ServerUrls.isMpayQrCode(rawData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(rawData);
                        // getString throws when a key is missing, which lands in the catch and
                        // yields null, so both id and action must be present.
                        String id = jsonObject.getString("id");
                        String action = jsonObject.getString("action");
                        return new ActionResult(id, action);
                    } catch (Exception e) {
                        Logger2.log(e);
                    }
                }
                return null;
            }
        }
    }

    /**
     * Result for a scan URL with a uuid but no data_id; tag 3 makes both isTypeOne and isTypeTwo
     * false.
     */
    public static class UuidResult extends QrParseResult {
        public String uuid;
        UuidResult(String uuid) {
            super(3);
            this.uuid = uuid;
        }
    }

    /**
     * Result for a JSON code holding both an id and an action.
     */
    public static class ActionResult extends QrParseResult {
        public String id;
        public String action;
        ActionResult(String id, String action) {
            super(2);
            this.id = id;
            this.action = action;
        }
    }

    /**
     * Result for a scan URL with a data_id; uid is null when the query lacks that parameter.
     */
    public static class ScanUrlResult extends QrParseResult{
        public String uid;
        public String dataId;
        ScanUrlResult(String uid, String dataId) {
            super(2);
            this.uid = uid;
            this.dataId = dataId;
        }
    }
}
