/*
 * Drives a phone number form inside a given container view, made of an optional country code
 * picker backed by a BasePopupList, a clearable number editor and an optional one-pass button.
 * Subclasses supply the zone list, the hint and the reactions through the abstract methods.
 * areaCode is shared by the picker and the editor, and getFullNumber joins it with the editor's
 * cleaned text. The enabled flag decides whether the picker may open and whether popup toggles are
 * reported.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.netease.mpay.R;
import com.netease.mpay.PhoneUtils;
import com.netease.mpay.config.model.StringPair;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

import java.util.ArrayList;

public abstract class PhoneInputHelper {
    private Activity activity;

    private BasePopupList<StringPair> zonePopup;

    private String areaCode;
    private ClearableInputView editor;

    public abstract ArrayList<StringPair> getZones();

    public abstract void onNumberChanged(String newNumber);

    public abstract void onPopupToggled(boolean popUp);

    public abstract String getInitialNumber();

    /**
     * Reports through onPopupToggled, passing false once the list is showing and true after it is
     * hidden. While disabled, a show request does nothing, and a hide request still dismisses the
     * list but reports nothing. Without zones the popup is null and every call returns at once.
     */
    public void setZonePopupShown(boolean show) {
        if (zonePopup == null) {
            return;
        }

        if (show) {
            if (!enabled) {
                return;
            }

            if (!zonePopup.isShowing()) {
                zonePopup.show(activity, new BasePopupList.ShowCallback() {
                    @Override
                    public void onShown() {
                        onPopupToggled(false);
                    }
                });
            } else {
                onPopupToggled(false);
            }

        } else {
            if (zonePopup.isShowing()) {
                zonePopup.dismiss();
            }

            if (!enabled) {
                return;
            }
            onPopupToggled(true);
        }
    }

    /**
     * Only the number part of the parsed result is checked, so an area code in the input does not
     * by itself make the number non-empty.
     */
    public static boolean isNumberEmpty(String number) {
        PhoneUtils.PhoneNumber phoneNumber = PhoneUtils.parsePhone(number);
        return TextUtils.isEmpty(phoneNumber.number);
    }

    public abstract void onOnePassClick();

    /**
     * getZones and getInitialNumber are called from this constructor, before any subclass field
     * initializers have run, so those overrides must not depend on subclass fields. The container
     * must hold the zone, editor, delete and one-pass views looked up here.
     */
    public PhoneInputHelper(Activity act, final View container, String phoneNumber, boolean onepass) {
        activity = act;
        zonePopup = null;
        PhoneUtils.PhoneNumber number = PhoneUtils.parsePhone(phoneNumber);
        areaCode = number.areaCode;
        enabled = true; // 初始化必默认为enable状态
        final ArrayList<StringPair> zones = getZones();

        final View zoneView = container.findViewById(R.id.netease_mpay__mobile_international_area_zone);
        // With no zones the picker stays hidden, zonePopup stays null, and areaCode keeps whatever
        // parsePhone returned, which getFullNumber then uses as is.
        if (null == zones || 1 > zones.size()) {
            zoneView.setVisibility(View.GONE);
        } else {
            // A picker with zones never starts with an empty code; 86 is used when the initial
            // number carries none.
            if (TextUtils.isEmpty(areaCode)) {
                areaCode = "86";
            }
            zoneView.setVisibility(View.VISIBLE);
            final TextView zoneText = zoneView.findViewById(R.id.netease_mpay__mobile_area_zone);
            zoneText.setText(PhoneUtils.withCountryPrefix(areaCode));

            final View zoneSelector = zoneView.findViewById(R.id.netease_mpay__mobile_area_zone_selector);
            zonePopup = new BasePopupList<StringPair>(
                zones,
                R.layout.netease_mpay__popup_country_zone_list,
                R.id.netease_mpay__mobile_zone_list,
                R.layout.netease_mpay__login_phone_list_item,
                R.dimen.netease_mpay__list_item_02_height,
                R.dimen.netease_mpay__line_05_height,
                5,
                R.dimen.netease_mpay__list_phone_width,
                container,
                R.dimen.netease_mpay__space_0) {

                // Any change to the list's data closes the popup and reports it as hidden.
                @Override
                public void onDataChanged() {
                    setZonePopupShown(false);
                }

                @Override
                public void onBindItem(View itemView, final StringPair pair, final int index) {
                    if (pair == null) {
                        return;
                    }

                    ((TextView) itemView.findViewById(R.id.netease_mpay__phone_zone_country)).setText(pair.value);
                    ((TextView) itemView.findViewById(R.id.netease_mpay__phone_zone_number)).setText(
                        PhoneUtils.withCountryPrefix(pair.key));

                    itemView.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            setZonePopupShown(false);
                            // Picking the code that is already selected only closes the list and
                            // leaves the editor untouched.
                            if (!TextUtils.equals(areaCode, pair.key)) {
                                areaCode = pair.key;
                                zoneText.setText(PhoneUtils.withCountryPrefix(areaCode));
                                //区域修改，重新检查手机号
                                editor.setText(editor.getText());
                            }
                        }
                    });
                }
            };
            zoneView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (zonePopup != null) {
                        setZonePopupShown(true);
                    }
                }
            });

            zoneView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Mirrors the press on the selector arrow; returning false leaves the event
                    // free to reach the click listener set above.
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            zoneSelector.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            zoneSelector.setPressed(false);
                            break;
                    }
                    return false;
                }
            });
        }

        // ClearableInputView decides when this fires; each time it reports the full number with
        // the area code current at that moment.
        UiUtils.ThrottledClickListener clickListener = new UiUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                onNumberChanged(getFullNumber());
            }
        };

        editor = new ClearableInputView((EditText) container.findViewById(R.id.netease_mpay__mobile_editor),
            container.findViewById(R.id.netease_mpay__delete),
            clickListener) {

            @Override
            public String transformText(String raw) {
                // Removes every space, not only those at the ends; for example " 138 0013 "
                // becomes "1380013".
                return raw.trim().replace(" ", "");
            }
        };

        // The hint comes from the subclass, and the editor is prefilled only when the parsed
        // number part is not empty.
        editor.setHint(getInitialNumber());
        if (!TextUtils.isEmpty(number.number)) {
            editor.setText(number.number);
        }

        final View oneDivider = container.findViewById(R.id.netease_mpay__one_pass_divider);
        final View onepassButton = container.findViewById(R.id.netease_mpay__one_pass_button);
        // Without one-pass, both the button and its divider are set to GONE so they take no space
        // in the layout.
        if (onepass) {
            oneDivider.setVisibility(View.VISIBLE);
            onepassButton.setVisibility(View.VISIBLE);
            onepassButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    onOnePassClick();
                }
            }.enableCustomListener());
        } else {
            oneDivider.setVisibility(View.GONE);
            onepassButton.setVisibility(View.GONE);
        }
    }

    public String getFullNumber() {
        return PhoneUtils.joinPhone(areaCode, editor.getText());
    }

    private boolean enabled;

    /**
     * The popup is hidden while enabled is still true, so onPopupToggled(true) is still reported;
     * the flag is cleared last.
     */
    public void disable() {
        setZonePopupShown(false);
        UiUtils.hideKeyboard(activity);
        enabled = false;
    }

    /**
     * Only reopens the gate; it neither shows the picker nor reports a toggle.
     */
    public void enable() {
        enabled = true;
    }
}
