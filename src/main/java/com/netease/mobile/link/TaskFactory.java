package com.netease.mobile.link;

import com.netease.mobile.link.fragment.PageInfo;
import com.netease.mobile.link.fragment.view.CurrentPhonePage;
import com.netease.mobile.link.fragment.view.HistoryPhonePage;
import com.netease.mobile.link.fragment.view.OnePassPhonePage;
import com.netease.mobile.link.fragment.view.PhoneInputPage;
import com.netease.mobile.link.fragment.view.PhoneVerifyPage;
import com.netease.mobile.link.fragment.view.SmsPhonePage;
import com.netease.mobile.link.fragment.view.SmsVerifyPage;
import com.netease.mobile.link.fragment.view.SuccessPage;

/**
 * The page each step shows. "from" is the name of the page it is reached from (back goes there);
 * empty for a first page.
 */
public final class TaskFactory {
    private TaskFactory() {
    }

    /** The linked phone, for an account with nothing left to do. */
    public static PageInfo newHistoryPhoneTask(ActionType2 type, String from, LinkCallback callback) {
        return new PageInfo(type, CurrentPhonePage.class.getName(), from, callback);
    }

    /** Offer to link the phone the account had before. */
    public static PageInfo newProtocolTask(ActionType2 type, String from, LinkCallback callback) {
        return new PageInfo(type, HistoryPhonePage.class.getName(), from, callback);
    }

    /** Link a typed phone with an SMS code. */
    public static PageInfo newLinkPhoneTask(ActionType2 type, String from, LinkCallback callback) {
        return new PageInfo(type, SmsPhonePage.class.getName(), from, callback);
    }

    /** Link this device's own number by carrier one-pass. */
    public static PageInfo newOtherPhoneTask(ActionType2 type, String from, LinkCallback callback) {
        return new PageInfo(type, OnePassPhonePage.class.getName(), from, callback);
    }

    /** Verify the linked (or former) phone with an SMS code. */
    public static PageInfo newVerifyTask(ActionType2 type, String from, LinkCallback callback) {
        return new PageInfo(type, SmsVerifyPage.class.getName(), from, callback);
    }

    /** Confirm the linked phone is still the user's. */
    public static PageInfo newSmsVerifyTask(ActionType2 type, String from, LinkCallback callback) {
        return new PageInfo(type, PhoneVerifyPage.class.getName(), from, callback);
    }

    /** Change the linked phone: verify the current one by SMS first. */
    public static PageInfo newUpdatePhoneTask(ActionType2 type, String from, LinkCallback callback) {
        return new PageInfo(type, SmsVerifyPage.class.getName(), from, callback);
    }

    /** Change the linked phone: type the current one first. */
    public static PageInfo newVerifyUpdateTask(ActionType2 type, String from, LinkCallback callback) {
        return new PageInfo(type, PhoneInputPage.class.getName(), from, callback);
    }

    public static PageInfo newLinkSuccessTask(ActionType2 type, LinkCallback callback) {
        return new PageInfo(type, SuccessPage.class.getName(), "", callback);
    }
}
