/*
 * Collects a real name, an ID number and a region, then asks the callbacks to verify them. Text
 * watchers copy trimmed input into userName and idNumber. The zone selector keeps regionCode and
 * regionName and relabels the ID field to match. submit reads these fields, rejects empty ones and
 * hands them to verifyIdentity. A failure shows an alert, and success passes the bind token and
 * bound flag to onVerifySuccess. render must call bindInputs before bindZoneSelector, because the
 * zone code updates the ID views that bindInputs looks up.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.AppInstallUtil;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.config.model.StringPair;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.server.response.BindStatusResponse;
import com.netease.mpay.task.IdVerifyTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.widget.BasePopupList;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.WidgetUtils;

import java.util.ArrayList;

public class RealNameVerifyPage extends BaseLoginView<RealNameVerifyPage.RealNameVerifyData, RealNameVerifyPage.RealNameVerifyActions> {

    /**
     * Set only by the text watchers; if a field is absent or never edited the value stays null,
     * and submit reports it as empty.
     */
    private String userName;
    private String idNumber;
    /**
     * Key and display text of the chosen zone. When nothing has been picked the first zone fills
     * them, and a pick made earlier survives a later render.
     */
    private String regionCode;
    private String regionName;
    private EditText nameInput;
    private TextView idTitle;
    private EditText idInput;
    /**
     * Built only when there are two or more zones; toggleZoneList ignores calls while it is null.
     */
    private BasePopupList<StringPair> zoneList;

    /**
     * The ID field's keyboard action reaches submit through this listener, the same method the
     * positive button calls.
     */
    private View.OnClickListener enterListener = new UiUtils.ThrottledClickListener() {
        @Override
        protected void onThrottledClick(View v) {
            submit();
        }
    };

    public RealNameVerifyPage(Activity activity, RealNameVerifyPage.RealNameVerifyData initData, RealNameVerifyPage.RealNameVerifyActions callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__realname_verify), initData, callbacks);
    }

    /**
     * A null or empty message shows no alert; otherwise the text is shown in an alert whatever the
     * field.
     */
    private void showError(IdVerifyTask.InvalidField invalidField, String error) {
        if (TextUtils.isEmpty(error)) {
            return;
        }
        new Alerters(activity).showAlerter(error);
    }

    private void bindInputs() {
        nameInput = rootView.findViewById(R.id.netease_mpay__realname_name);
        if (nameInput != null) {
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable == null) {
                        return;
                    }
                    // Trimmed, so input of spaces alone becomes an empty name and fails the check
                    // in submit.
                    userName = editable.toString().trim();
                }
            });
        }
        idTitle = rootView.findViewById(R.id.netease_mpay__realname_id_title);
        idInput = rootView.findViewById(R.id.netease_mpay__realname_id);
        if (idInput != null) {
            idInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable == null) {
                        return;
                    }
                    // Trimmed the same way; an ID made only of spaces counts as empty.
                    idNumber = editable.toString().trim();
                }
            });
            // Lets the keyboard action on the ID field submit without tapping the button.
            idInput.setOnEditorActionListener(new UiUtils.EditorActionClickListener(enterListener));
        }
    }

    private void bindZoneSelector() {
        // The zone count picks the layout. None hides the title and the list, and leaves
        // regionCode as it was. One shows the title only and builds no popup. Two or more show
        // both and build the popup list.
        final ArrayList<StringPair> zones = initData.zones;

        final boolean isEmpty = (zones == null || zones.size() < 1);
        final boolean isSingle = (zones != null && zones.size() == 1);

        final View zoneSelector = rootView.findViewById(R.id.netease_mpay__realname_zone);
        final TextView zoneTitle = rootView.findViewById(R.id.netease_mpay__realname_zone_title);
        final View zoneListContainer = rootView.findViewById(R.id.netease_mpay__realname_zone_list);
        if (isEmpty) {
            zoneTitle.setVisibility(View.GONE);
            zoneListContainer.setVisibility(View.GONE);
        } else {
            // Defaults to the first zone only when nothing is chosen yet, so a region picked
            // before a re-render is kept.
            if (TextUtils.isEmpty(regionCode)) {
                StringPair first = zones.get(0);
                regionCode = first.key;
                regionName = first.value;
            }

            // Relies on idInput and idTitle, which bindInputs sets, so that call has to come
            // first.
            updateIdHint();

            zoneTitle.setVisibility(View.VISIBLE);
            zoneTitle.setText(regionName);
            zoneListContainer.setVisibility(isSingle ? View.GONE : View.VISIBLE);
            if (isSingle) {
                // With a single zone there is nothing to choose, so no popup is built and on the
                // first render zoneList remains null.
                return;
            }

            zoneList = new BasePopupList<StringPair>(zones,
                    R.layout.netease_mpay__realname_country_zone_list,
                    R.id.netease_mpay__realname_zone_list,
                    R.layout.netease_mpay__realname_country_zone_list_item,
                    R.dimen.netease_mpay__list_item_02_height,
                    R.dimen.netease_mpay__line_05_height,
                    4,
                    -1,
                    zoneSelector,
                    R.dimen.netease_mpay__space_0) {
                @Override
                public void onDataChanged() {
                }

                @Override
                public void onBindItem(View itemView,
                                       StringPair item,
                                       int position) {
                    // Null items are left unbound, with no text or click handler.
                    if (item == null) {
                        return;
                    }

                    TextView zoneName = itemView.findViewById(R.id.netease_mpay__realname_zone_name);
                    zoneName.setText(item.value);
                    itemView.setTag(item);
                    itemView.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Closes the popup first, then reads the zone from the tag set just
                            // above, updates the title and relabels the ID field for the new
                            // region.
                            toggleZoneList(false);
                            final StringPair pair = (StringPair) (v.getTag());
                            regionCode = pair.key;
                            regionName = pair.value;
                            zoneTitle.setText(regionName);

                            updateIdHint();
                        }
                    });
                }
            };

            zoneSelector.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View zoneSelector) {
                    if (zoneList == null) {
                        return;
                    }
                    toggleZoneList(true);
                }
            });
        }
    }

    private void updateIdHint() {
        // Supported calling codes ask for an ID-card number; any other region, including a null
        // code, asks for a passport.
        if (WidgetUtils.isSupportedCallingCode(regionCode)) {
            idInput.setHint(R.string.netease_mpay__realname_idcard_hint);
            idTitle.setText(R.string.netease_mpay__realname_id);
        } else {
            idInput.setHint(R.string.netease_mpay__realname_id_hint);
            idTitle.setText(R.string.netease_mpay__realname_passport);
        }
    }

    private void submit() {
        // The name is checked before the ID, so when both are empty only the name error shows.
        if (TextUtils.isEmpty(userName)) {
            showError(IdVerifyTask.InvalidField.REALNAME,
                    PluginHelper.getString(activity, R.string.netease_mpay__realname_name_error));
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            showError(IdVerifyTask.InvalidField.ID_NUM,
                    PluginHelper.getString(activity, R.string.netease_mpay__realname_id_error));
            return;
        }
        // regionCode can still be null here when no zones were supplied.
        callbacks.verifyIdentity(userName, idNumber, regionCode, new IdVerifyTask.VerifyListener() {
            @Override
            public void onFailure(ResultCallback2.ErrorCode errorCode, String errorMessage, IdVerifyTask.InvalidField invalidField) {
                showError(invalidField, errorMessage);
            }

            @Override
            public void onSuccess(BindStatusResponse response) {
                // Only the bind token and bound flag of the response are passed on.
                callbacks.onVerifySuccess(response.bindToken, response.bound);
            }
        });
    }

    @Override
    void render() {

        bindInputs();
        bindZoneSelector();

        TextView messageTextView = rootView.findViewById(R.id.netease_mpay__realname_msg);
        // An empty message falls back to the unRealnameText of the stored common config.
        String content = TextUtils.isEmpty(initData.message)
                ? (new CommonConfigStore(activity)).getCommonConfig().unRealnameText
                : initData.message;

        AASProxy.getInstance().setNtSdkStringWithReplaceH22(activity, messageTextView, content);

        Button close = rootView.findViewById(R.id.netease_mpay__realname_negative);
        // canQuit changes only the button's label; either way a click calls onClose.
        close.setText(initData.canQuit ? R.string.netease_mpay__realname_quit : R.string.netease_mpay__close);
        close.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callbacks.onClose();
            }
        });


        rootView.findViewById(R.id.netease_mpay__realname_positive).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                submit();
            }
        });

        View onePassesButton = rootView.findViewById(R.id.netease_mpay__alipay_one_pass);
        // The one-pass button appears only when the data is marked overseas, Alipay is installed
        // and the SDK availability check passes; failing any one of the three hides it.
        if (!initData.overseas
                || !AppInstallUtil.isAlipayInstalled(activity)
                || !SdkSupportUtils.isSdkAvailable(activity, 20001)) {
            onePassesButton.setVisibility(View.GONE);
        } else {
            onePassesButton.setVisibility(View.VISIBLE);
            onePassesButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    callbacks.onOnePassLogin();
                }
            }.enableCustomListener());
        }
    }

    /**
     * Show and dismiss are skipped when the list is already in the wanted state, so repeated calls
     * have no effect.
     */
    public void toggleZoneList(boolean show) {
        if (zoneList == null) {
            return;
        }
        if (show) {
            if (zoneList.isShowing()) {
                return;
            }
            zoneList.show(activity, new BasePopupList.ShowCallback() {
                @Override
                public void onShown() {
                }
            });
        } else {
            if (!zoneList.isShowing()) {
                return;
            }
            zoneList.dismiss();
        }
    }

    /**
     * zones drives the region selector, message replaces the config text when set, canQuit picks
     * the close label and overseas gates the one-pass button.
     */
    public static class RealNameVerifyData {
        protected ArrayList<StringPair> zones;
        protected String message;
        protected boolean canQuit;
        protected boolean overseas;

        public RealNameVerifyData(boolean canQuit, String message, ArrayList<StringPair> zones, boolean overseas) {
            this.zones = zones;
            this.message = message;
            this.canQuit = canQuit;
            this.overseas = overseas;
        }
    }

    /**
     * verifyIdentity reports through VerifyListener: a failure with message and field, or success
     * with a bind status.
     */
    public interface RealNameVerifyActions extends LoginErrorListener {
        void onOnePassLogin();

        void verifyIdentity(String userName, String idNumber, String regionCode, IdVerifyTask.VerifyListener listener);

        void onVerifySuccess(String bindToken, boolean bind);

        void onClose();
    }
}
