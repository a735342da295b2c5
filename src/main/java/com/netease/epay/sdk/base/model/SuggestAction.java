/*
 * Carries a fallback action to offer the user, chosen by one of the Way constants, with its
 * content, title, sub-content and two flags. It is Parcelable, so it can pass between Android
 * components, and writing and reading use the same field order.
 */
package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringDef;

public class SuggestAction implements Parcelable {

    public static final String CLOSE = "close";
    public static final String QUIT = "quit";
    public static final String CUS_SERVICE = "cus_service";
    public static final String REDIRECT_INNER = "redirect_inner";
    public static final String REDIRECT_OUTER = "redirect_outer";
    public static final String ROUTE = "route";

    @StringDef({CLOSE, QUIT, CUS_SERVICE, REDIRECT_INNER, REDIRECT_OUTER, ROUTE})
    public @interface Way {}

    /*兜底操作*/
    public String way; // 'close','quit','cus_service','redirect_inner','redirect_outer','route'
    public String content; // 根据way类型区别, route类型中为相对路由
    public String title;
    public String subContent;
    public boolean quitAfterClose;
    public boolean hideBackButton;

    public SuggestAction() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (title, way, content, subContent, then the two flag bytes) must match the
        // Parcel constructor exactly, because a Parcel is read back by position.
        dest.writeString(this.title);
        dest.writeString(this.way);
        dest.writeString(this.content);
        dest.writeString(this.subContent);
        dest.writeByte(this.quitAfterClose ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideBackButton ? (byte) 1 : (byte) 0);
    }

    protected SuggestAction(Parcel in) {
        this.title = in.readString();
        this.way = in.readString();
        this.content = in.readString();
        this.subContent = in.readString();
        // Any nonzero byte reads back as true. writeToParcel only writes 1 or 0.
        this.quitAfterClose = (in.readByte() != 0);
        this.hideBackButton = (in.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract needs this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SuggestAction> CREATOR = new Creator<SuggestAction>() {
        @Override
        public SuggestAction createFromParcel(Parcel source) {
            return new SuggestAction(source);
        }

        @Override
        public SuggestAction[] newArray(int size) {
            return new SuggestAction[size];
        }
    };
}
