/*
 * Shows the guest account binding flow as one of three pages, chosen from the account list in
 * BindParams, and forwards every page event to the Callback2 listener. initViews first filters the
 * accounts into boundAccounts and then asks the PageManager to show the chosen page. ViewFactory
 * builds each page by position, and pages 0 and 2 receive the boundAccounts list itself. Page 0
 * can move on to page 1 or 2 through onOtherChannels, which also shows the go-back control. reset
 * returns to page 0 with that control hidden.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.config.model.StringPair;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.view.login2.BaseLoginView;
import com.netease.mpay.view.login2.BindMobilePage;
import com.netease.mpay.view.login2.ChannelListPage;
import com.netease.mpay.view.login2.PageManager;
import com.netease.mpay.view.login2.UrsLoginPage;

import java.util.ArrayList;

public class GuestBindPresenter extends BaseView<GuestBindPresenter.BindParams, GuestBindPresenter.Callback2> {
    /**
     * Page manager for this view; the inner ViewFactory reads the outer data, listener and
     * boundAccounts when it builds a page.
     */
    private PageManager factory = new ViewFactory();
    /**
     * Holds data.accounts without null and channel 7 entries; initViews fills it before its first
     * showPage call.
     */
    private ArrayList<LoginEntry> boundAccounts = new ArrayList<>();

    public GuestBindPresenter(Activity activity, BindParams data, Callback2 listener) {
        super(activity, data, listener, R.layout.netease_mpay__bind);
    }

    @Override
    void initViews() {
        // The first page starts without a go-back control; onOtherChannels turns it on when
        // leaving page 0.
        setGoBackVisible(false);

        if (data.accounts != null) {
            for (LoginEntry entry : data.accounts) {
                if (entry == null) {
                    continue;
                }
                // entries of channel 7 are not counted as bound accounts
                if (7 == entry.channelId) {
                    continue;
                }
                boundAccounts.add(entry);
            }
        }
        // Page choice: 0 when the filter above dropped any entry, 1 when the list is exactly one
        // account of channel 1, else 2. For example, [channel 7, channel 1] leaves one bound entry
        // out of two, so page 0; [channel 1] gives page 1; a null or empty list gives page 2.
        int pageIndex = 0;
        // Like the loop above, a null accounts list is treated as empty.
        if (data.accounts != null && data.accounts.size() > boundAccounts.size()) {
            pageIndex = 0;
        } else if (data.accounts != null && 1 == data.accounts.size() && 1 == data.accounts.get(0).channelId) {
            pageIndex = 1;
        } else {
            pageIndex = 2;
        }
        factory.showPage(pageIndex);
    }

    /**
     * Returns to the mobile binding page and hides go-back again, as initViews does.
     */
    public void reset() {
        setGoBackVisible(false);
        factory.showPage(0);
    }

    /**
     * Input of the view: accounts decides the first page and feeds boundAccounts; channels goes
     * only to the mobile binding page.
     */
    public static class BindParams {
        ArrayList<LoginEntry> accounts;
        ArrayList<StringPair> channels;

        public BindParams(ArrayList<LoginEntry> accounts, ArrayList<StringPair> channels) {
            this.accounts = accounts;
            this.channels = channels;
        }
    }

    /**
     * Host side of the view; each page action below is forwarded to one of these methods, and
     * tagOf supplies the tag for the page at a position.
     */
    public interface Callback2 extends PresenterCallback {
        public String tagOf(int position);

        public void onRebind();

        public void onNotice(String msg);

        public void onSubmit(String username, String password, UrsLoginPage.UrsPasswordCallback statusChangeCallback);

        public void onAccountClick(View button, TextView statusTextView, LoginEntry account);

        public void onSkip();

        public void onTabChanged(int position);

        public boolean isAgreed();

        public void onFinish();
    }

    private class ViewFactory extends PageManager {
        @Override
        protected String getPageName(int position) {
            switch (position) {
                case 0:
                    return "guest_bind_mobile";
                case 1:
                    return "guest_bind_urs";
                case 2:
                    return "guest_bind_other";
            }
            return null;
        }

        @Override
        public BaseLoginView createPage(int position) {
            BaseLoginView view = null;
            switch (position) {
                case 0:
                    view = new BindMobilePage(activity, new BindMobilePage.BindMobileData(data.channels, boundAccounts), new BindMobilePage.BindMobileActions() {
                        @Override
                        public void onOtherChannels() {
                            GuestBindPresenter.this.setGoBackVisible(true);
                            // Same rule as initViews for pages 1 and 2, but read from
                            // boundAccounts: exactly one bound account of channel 1 goes to page
                            // 1, anything else goes to page 2.
                            int pageIndex = 0;
                            if (boundAccounts != null && boundAccounts.size() == 1 && 1 == boundAccounts.get(0).channelId) {
                                pageIndex = 1;
                            } else {
                                pageIndex = 2;
                            }
                            factory.showPage(pageIndex);
                        }

                        @Override
                        public boolean isMobileEditable() {
                            // The mobile field is editable only while the listener reports
                            // agreement.
                            return listener.isAgreed();
                        }

                        @Override
                        public void onSubmit(String msg) {
                            // A submit from the page reaches the host as onNotice carrying the
                            // page's message.
                            listener.onNotice(msg);
                        }

                        @Override
                        public void onMessage(String msg) {
                            listener.onMessage(msg);
                        }

                        @Override
                        public void onCancel() {
                            listener.onFinish();
                        }
                    });
                    break;
                case 1:
                    // The position is passed to tagOf, so the host supplies this page's tag.
                    view = new UrsLoginPage(activity, new UrsLoginPage.UrsLoginData(false, listener.tagOf(position)), new UrsLoginPage.UrsLoginActions() {
                        @Override
                        public void onRegister() {
                            // The page's register action reaches the host as onRebind, and
                            // forgotten password below reaches it as onSkip.
                            listener.onRebind();
                        }

                        @Override
                        public void onLogin(String username, String password, UrsLoginPage.UrsPasswordCallback statusChangeCallback) {
                            listener.onSubmit(username, password, statusChangeCallback);
                        }

                        @Override
                        public void onForgetPassword() {
                            listener.onSkip();
                        }

                        @Override
                        public void onMessage(String msg) {
                            listener.onMessage(msg);
                        }
                    });
                    break;
                case 2:
                default:
                    view = new ChannelListPage(activity, new ChannelListPage.ChannelListData(ChannelListPage.LoginMode.BIND, boundAccounts), new ChannelListPage.ChannelListView() {
                        @Override
                        public void onEntryClick(int position) {
                            listener.onTabChanged(position);
                        }

                        @Override
                        public void onEntryBind(View button, TextView statusTextView, LoginEntry account) {
                            listener.onAccountClick(button, statusTextView, account);

                        }

                        @Override
                        public void onMessage(String msg) {
                            listener.onMessage(msg);
                        }
                    });
                    break;
            }


            return view;
        }
    }
}
