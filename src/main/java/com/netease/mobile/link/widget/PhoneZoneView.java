/*
 * Drives the phone-number part of a form: a country-code picker and a clearable number input. The
 * constructor uses PhoneFormatter to split the initial phone into an area code and a number, then
 * asks the subclass for the zone list. If that list is empty the picker is hidden; otherwise a
 * TextBuilder popup is wired so that choosing an item updates areaCode and the displayed code.
 * getFullNumber joins the current areaCode with the input text. The constructor calls the abstract
 * getCountryZones and getInitialPhone, so those overrides run before any subclass field is
 * initialized and must not depend on one.
 */
package com.netease.mobile.link.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.netease.mobile.link.R;
import com.netease.mobile.link.core.PhoneItem;
import com.netease.mobile.link.util.DeviceUtil;
import com.netease.mobile.link.util.PhoneFormatter;
import com.netease.mobile.link.widget.popup.TextBuilder;

import java.util.ArrayList;

public abstract class PhoneZoneView {
    private final Activity activity;
    private final View placeholderView;
    private final TextView showAreaView;
    /**
     * Stays null when no zones are supplied, and toggleZoneList then does nothing.
     */
    TextBuilder<PhoneItem> zoneSelector;
    private final View intlAreaView;
    /**
     * Set only in the constructor; while it is false, toggleZoneList(true) does nothing.
     */
    private boolean enabled;
    public final ClearableInputHelper phoneInput;
    /**
     * The selected country code. When zones exist but the phone carried no code, it becomes empty
     * rather than null.
     */
    String areaCode;
    public abstract ArrayList<PhoneItem> getCountryZones();

    public abstract void onPhoneNumberChanged(String s);

    /**
     * true opens the popup if the view is enabled and the popup is not already showing; false
     * closes the popup if it is showing.
     */
    public final void toggleZoneList(boolean b) {
        if(this.zoneSelector == null) {
            return;
        }
        if(b) {
            if(!this.enabled) {
                return;
            }
            if(this.zoneSelector.isShowing()) {
                return;
            }
            // The callback is empty, so selection is handled entirely by the click listener that
            // bindItemView sets on each item.
            this.zoneSelector.show(this.activity, new TextBuilder.Callback() {
            });
        } else if(this.zoneSelector.isShowing()) {
            this.zoneSelector.dismiss();
        }
    }

    public PhoneZoneView(Activity activity, View root, String phone) {
        this.activity = activity;
        this.zoneSelector = null;
        PhoneFormatter.PhoneParts birthNumber = PhoneFormatter.parse(phone);
        this.areaCode = birthNumber.areaCode;
        this.enabled = true;
        this.placeholderView = root.findViewById(R.id.mobile_link__zone_view_placeholder);
        this.showAreaView = ((TextView)root.findViewById(R.id.mobile_link__show_area_zone_view));
        ArrayList<PhoneItem> areaZoneList = this.getCountryZones();
        this.intlAreaView = root.findViewById(R.id.mobile_link__mobile_international_area_zone);
        // With no zones only the placeholder is visible, and zoneSelector stays null.
        if(areaZoneList == null || areaZoneList.size() <= 0) {
            this.intlAreaView.setVisibility(View.GONE);
            this.placeholderView.setVisibility(View.VISIBLE);
            this.showAreaView.setVisibility(View.GONE);
        } else {
            if(TextUtils.isEmpty(this.areaCode)) {
                this.areaCode = "";
            }
            this.intlAreaView.setVisibility(View.VISIBLE);
            this.placeholderView.setVisibility(View.GONE);
            this.showAreaView.setVisibility(View.GONE);
            // areaText is captured by every item listener so that each one can redraw the
            // displayed code.
            final TextView areaText = intlAreaView.findViewById(R.id.mobile_link__mobile_area_zone);
            areaText.setText(PhoneFormatter.formatAreaCode(this.areaCode));
            final View selectorView = this.intlAreaView.findViewById(R.id.mobile_link__mobile_area_zone_selector);
            this.zoneSelector = new TextBuilder<PhoneItem>(areaZoneList, R.layout.mobile_link__popup_country_zone_list,
                    R.id.mobile_link__mobile_zone_list,  R.layout.mobile_link__popup_country_zone_list_item,
                    R.dimen.mobile_link__popup_country_zone_list_item_height, R.dimen.mobile_link__border_1_5,
                    R.dimen.mobile_link__country_zone_list_item_width, root, R.dimen.mobile_link__space_0) {
                @Override
                public void onClose() {
                    PhoneZoneView.this.toggleZoneList(false);
                }
                @Override
                public void bindItemView(View view, Object data) {
                    final PhoneItem zone =  (PhoneItem)data;
                    if (zone != null) {
                        final TextView countryText = view.findViewById(R.id.mobile_link__phone_zone_country);
                        countryText.setText(zone.countryName);
                        final TextView zoneText = view.findViewById(R.id.mobile_link__phone_zone_number);
                        zoneText.setText(PhoneFormatter.formatAreaCode(zone.areaCode));
                        view.setOnClickListener(new SafeClickListener() {
                            @Override
                            public void onCustomClick() {
                                PhoneZoneView.this.toggleZoneList(false);
                                // Choosing the code that is already selected only closes the
                                // popup.
                                if (!TextUtils.equals(PhoneZoneView.this.areaCode, zone.areaCode)) {
                                    PhoneZoneView.this.areaCode = zone.areaCode;
                                    areaText.setText(PhoneFormatter.formatAreaCode(PhoneZoneView.this.areaCode));
                                    phoneInput.setText(PhoneZoneView.this.phoneInput.getText());
                                }
                            }
                        });
                    }
                }
            };
            this.intlAreaView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onCustomClick() {
                    if (PhoneZoneView.this.zoneSelector!= null) {
                        PhoneZoneView.this.toggleZoneList(true);
                    }
                }
            });
            // Copies the press state onto the selector view. It returns false so that the click
            // listener still receives the event.
            this.intlAreaView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = MotionEventCompat.getActionMasked(event);
                    switch(action) {
                        case MotionEvent.ACTION_DOWN: {
                            selectorView.setPressed(true);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            selectorView.setPressed(false);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    return false;
                }
            });
        }

        // phoneInput is assigned after the zone listeners are created; those listeners read it
        // only when an item is clicked, and by then it is set.
        this.phoneInput = new ClearableInputHelper((EditText) root.findViewById(R.id.mobile_link__phone),
                root.findViewById(R.id.mobile_link__delete),
                new DeviceUtil.ClickCallback() {
                    @Override
                    public void onCallback() {
                        String oldPhone = phoneInput.getText();
                        getFullNumber();
                        // The subclass receives the raw input text, not the joined full number.
                        PhoneZoneView.this.onPhoneNumberChanged(oldPhone);
                    }
                }
        ) {
            @Override
            public final String formatText(String input) {
                // Strips the outer whitespace and every ASCII space, e.g. "138 0013 8000" becomes
                // "13800138000". Tabs inside the text remain.
                return input.trim().replace(" ", "");
            }
        };
        this.phoneInput.setHint(this.getInitialPhone());
        // The input is filled only when the parsed phone contained a number; otherwise just the
        // hint shows.
        if (!TextUtils.isEmpty(birthNumber.number)) {
            this.phoneInput.setText(birthNumber.number);
        }
    }

    /**
     * Switches to a read-only display, adding "+" when it is missing, e.g. "86 123" becomes "+86
     * 123". An empty phone leaves every view as it was.
     */
    public final void showPhone(String phone) {
        if(TextUtils.isEmpty(phone)) {
            return;
        }
        if(!phone.startsWith("+")) {
            phone = "+" + phone;
        }
        this.showAreaView.setText(phone);
        this.showAreaView.setVisibility(View.VISIBLE);
        this.placeholderView.setVisibility(View.GONE);
        this.intlAreaView.setVisibility(View.GONE);
    }

    public abstract String getInitialPhone();

    public final String getFullNumber() {
        return PhoneFormatter.buildFullNumber(this.areaCode, this.phoneInput.getText());
    }
}
