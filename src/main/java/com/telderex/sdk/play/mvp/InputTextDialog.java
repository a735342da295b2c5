/*
 * A dialog anchored to the bottom of the screen with a single-line text field whose text always
 * starts with a U+FEFF marker character. Because of the marker, erasing all typed text still
 * leaves something in the field, so only a deletion that removes the marker itself empties it and
 * triggers sendDeleteValue. The confirm button or the keyboard's Done/Send action calls
 * handleInputData and then sendEnterValue. handleInputData strips the marker, passes non-empty
 * text to createByteData and dismisses the dialog. createByteData prefixes the bytes with a
 * big-endian int, and createPacket adds a little-endian header in front.
 */
package com.telderex.sdk.play.mvp;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmevex.common.utils.DensityUtil;
import com.telderex.micro.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class InputTextDialog extends Dialog {

    private Context mContext;
    /**
     * Text length seen by the previous afterTextChanged call, compared against the new length to
     * detect shrinking; it is 1 once the constructor inserts the marker.
     */
    int preLength = 0;
    final EditText editText;

    public static final byte KEY_DOWN = 0x03;
    public static final byte KEY_UP = 0x04;

    //支持的windows按键
    public static final int TYPE_PC_WIN_GAME = 0x01;

    //支持的android按键
    public static final int TYPE_ANDROID_GAME = 0x02;

    private final static short TYPE_INPUT = (short) 0x0206;
    private static final int SIZE_HEAD_TYPE = 2;
    private static final int SIZE_HEAD_PAYLOAD_SIZE1 = 2;
    private static final int SIZE_HEAD_PAYLOAD_SIZE2 = 4;
    private static final String TAG = InputTextDialog.class.getSimpleName();
    /**
     * Kept as the first character of the field at all times; it is removed before the text is
     * encoded.
     */
    private static final String ZERO_WIDTH_SPACE = String.valueOf('\ufeff');

    public InputTextDialog(Context context) {
        super(context, R.style.YiKeCommonDialogStyle);
        mContext = context;
        Window window = getWindow();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_input_layout, null);
        editText = view.findViewById(R.id.et_input);
        editText.setFocusable(true);
        editText.setText(ZERO_WIDTH_SPACE);
        // Matches preLength to the seeded one-character text so the first edit is compared against
        // 1, not 0.
        preLength++;

        // The 128-character limit includes the marker, which leaves room for 127 typed characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});
        editText.setFocusableInTouchMode(true);
        editText.setSingleLine();
        editText.requestFocus();
        Button btn_input_ensure = view.findViewById(R.id.btn_input_ensure);
        btn_input_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleInputData();
                sendEnterValue();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newData = s.toString();
                int newDataSize = newData.length();
                // Horizontal padding of 8dp is applied only when the field holds more than the
                // marker alone.
                if (newDataSize > 1) {
                    float padding = DensityUtil.dp2px(mContext.getResources(), 8);
                    editText.setPadding((int)padding, 0, (int)padding, 0);
                } else {
                    editText.setPadding(0,0,0,0);
                }
                // Only a drop to zero length counts as a delete, which happens when backspace
                // removes the lone marker (length 1 to 0).
                if (newDataSize < preLength) {
                    if (newDataSize == 0) {
                        sendDeleteValue();
                    }
                }
                preLength = newDataSize;
                // Puts the marker back in front and removes stray copies elsewhere. setText fires
                // this watcher again, but that pass sees the marker in front and skips this
                // branch, so it repeats only once.
                if(!newData.startsWith(ZERO_WIDTH_SPACE)){
                    newData = ZERO_WIDTH_SPACE +  newData.replace(ZERO_WIDTH_SPACE,"");
                    editText.setText(newData);
                }
                // With only the marker present, the cursor is placed after it so typed text
                // follows it.
                if (newData.equals(ZERO_WIDTH_SPACE)) {
                    moveSelectionToLast(editText);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
                    handleInputData();
                    sendEnterValue();
                    // Returning true consumes the Done/Send action; other actions fall through to
                    // default handling.
                    return true;
                }
                return false;
            }
        });

        window.setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Display defaultDisplay = window.getWindowManager().getDefaultDisplay();
        layoutParams.width = defaultDisplay.getWidth();
        // The height is a fixed 200 pixels, and the width is the full display width.
        layoutParams.height = 200;
        setContentView(view, layoutParams);
    }

    public void handleInputData() {
        String value = editText.getText().toString().replace(ZERO_WIDTH_SPACE, "");
        // If only the marker was present, no data is built, but the dialog is still dismissed.
        if (!TextUtils.isEmpty(value)) {
            createByteData(value.getBytes());
        }
        dismiss();
    }

    private void moveSelectionToLast(EditText editText) {
        int length = editText.getText().length();
        editText.setSelection(length);
    }
    /**
     * The payload is a 4-byte big-endian int 50 followed by the content. For example, 3 content
     * bytes give a 7-byte payload and a 15-byte packet.
     */
    public static byte[] createByteData(byte[] content) {
        int dataSize = content.length;
        ByteBuffer cmdContentBuffer = ByteBuffer.allocate(SIZE_HEAD_PAYLOAD_SIZE2 + dataSize);
        cmdContentBuffer.order(ByteOrder.BIG_ENDIAN);
        cmdContentBuffer.putInt(50);
        cmdContentBuffer.put(content);
        ByteBuffer packet = createPacket(TYPE_INPUT, cmdContentBuffer);
        return packet.array();
    }

    /**
     * Writes the type, then a short of 4 + payload capacity, then an int of the payload capacity,
     * then the payload. For a 7-byte payload this gives fields 11 and 7 and 15 bytes in total.
     */
    private static ByteBuffer createPacket(short type, ByteBuffer payload) {
        // packet_type (2) + payload_size (2) + length (4) + payload
        ByteBuffer packet = ByteBuffer.allocate(SIZE_HEAD_TYPE + SIZE_HEAD_PAYLOAD_SIZE1 +
                SIZE_HEAD_PAYLOAD_SIZE2 + payload.capacity());
        packet.order(ByteOrder.LITTLE_ENDIAN);
        packet.putShort(type);
        packet.putShort((short) (SIZE_HEAD_PAYLOAD_SIZE2 + payload.capacity()));
        packet.putInt(payload.capacity());
        packet.put(payload.array());
        return packet;
    }

    private void sendDeleteValue() {

    }

    private void sendEnterValue() {

    }
}
