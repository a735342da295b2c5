/*
 * Holds a server list of sign methods and picks one from it. findByCode matches the numeric type
 * field. findAvailable takes the first entry that needs no particular app or whose app is
 * installed, so list order sets priority. SignMethod is Parcelable and writes its fields in a
 * fixed order that its Parcel constructor reads back. It also carries static tables that map a
 * method code to a drawable, with -1 for unknown codes.
 */
package com.netease.mpay.server.response;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.mpay.AppInstallUtil;
import com.netease.mpay.R;
import com.netease.mpay.server.LoginMethodCodes;

import java.util.ArrayList;

public class SignMethods extends BaseResponse {
    /**
     * Starts empty; both finders also accept a null list and return null for it.
     */
    public ArrayList<SignMethod> methods = new ArrayList<>();

    /**
     * 根据方式代码查询方式对象
     * @param code 方式代码
     */
    public SignMethod findByCode(int code) {
        if (methods != null) {
            for (SignMethod method : methods) {
                // Compares code with type, not id; null entries are skipped and the first match
                // wins.
                if (method != null && method.type == code) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * 获取第一个无需指定应用或所需应用已安装的方式。
     * @param activity 当前 Activity
     */
    public SignMethod findAvailable(Activity activity) {
        if (methods != null) {
            for (SignMethod method : methods) {
                if (method == null) {
                    continue;
                }
                // An empty or null packageName means no app is needed; otherwise the method counts
                // only when AppInstallUtil finds the package on the device. Example: for the list
                // [needs a missing app, needs no app], the second entry is returned.
                if (TextUtils.isEmpty(method.packageName)
                        || AppInstallUtil.isPackagePresent(activity, method.packageName)
                ) {
                    return method;
                }
            }
        }
        return null;
    }

    public static class SignMethod implements Parcelable {
        public int id;
        public String name;
        public int type;
        public String iconUrl;
        public String description;
        public String hint;
        public boolean enabled;
        public LoginMethodCodes.PayType payType;
        public String packageName;

        public SignMethod(int id, String name, int type,
                           String iconUrl, String description,
                           String hint, boolean enabled,
                           LoginMethodCodes.PayType payType, String packageName) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.iconUrl = iconUrl;
            this.description = description;
            this.hint = hint;
            this.enabled = enabled;
            this.payType = payType;
            this.packageName = packageName;
        }

        /**
         * Reads in the order writeToParcel writes; payType comes back from its string value
         * through PayType.parse.
         */
        protected SignMethod(Parcel in) {
            id = in.readInt();
            name = in.readString();
            type = in.readInt();
            iconUrl = in.readString();
            description = in.readString();
            hint = in.readString();
            enabled = in.readByte() != 0;
            payType = LoginMethodCodes.PayType.parse(in.readString());
            packageName = in.readString();
        }

        public static final Creator<SignMethod> CREATOR = new Creator<SignMethod>() {
            @Override
            public SignMethod createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            public SignMethod readFromParcel(Parcel in) {
                return new SignMethod(in);
            }

            @Override
            public SignMethod[] newArray(int size) {
                return newSignMethodArray(size);
            }

            public SignMethod[] newSignMethodArray(int size) {
                return new SignMethod[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(id);
            parcel.writeString(name);
            parcel.writeInt(type);
            parcel.writeString(iconUrl);
            parcel.writeString(description);
            parcel.writeString(hint);
            parcel.writeByte((byte) (enabled ? 1 : 0));
            // payType is stored as its string value, or null when unset.
            parcel.writeString(payType != null ? payType.getValue() : null);
            parcel.writeString(packageName);
        }


        /**
         * @return 方式代码对应的图标（含扫码图标），未知代码返回 -1
         * @param type 方式代码
         */
        public static int getScanIconRes(int type) {
            // Codes 1 and 3 give the plain icons and 2 and 4 their scan variants; any other code
            // leaves the switch and returns -1.
            switch (type) {
                case 1:
                    return R.drawable.netease_mpay__img_src_icon_alipay;
                case 2:
                    return R.drawable.netease_mpay__img_src_icon_alipay_scan;
                case 3:
                    return R.drawable.netease_mpay__img_src_icon_wechatpay;
                case 4:
                    return R.drawable.netease_mpay__img_src_icon_wechatpay_scan;
            }
            return -1;
        }

        /**
         * @return 方式图标，未知代码返回 -1
         * @param type 方式代码
         */
        public static int getIconRes(int type) {
            // Only codes 1 and 2 are known here, and 2 gives the icon that getScanIconRes returns
            // for 3, not the one it returns for 2.
            switch (type) {
                case 1:
                    return R.drawable.netease_mpay__img_src_icon_alipay;
                case 2:
                    return R.drawable.netease_mpay__img_src_icon_wechatpay;
                default:
                    return -1;
            }
        }
    }
}
