/*
 * Shows a list of MultiItem rows, each with a note that can be edited, a snapshot decoded from a
 * file path, and buttons to create, finish or switch a process. The adapter holds the row being
 * edited (mEditorIndex) and its text (mEditorText), and every holder shares these two fields. A
 * row's edit icon sets the pair, its text watcher keeps the text current, and emptyClick passes
 * the pair to the listener's onChangeNote. Create, finish and switch clicks first call diffTimeS,
 * which reads a copy of MultiStateManager's state. For up to 5 seconds after a start, those clicks
 * show a toast instead of calling the listener.
 */
package com.telderex.micro.multi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.micro.R;
import com.telderex.micro.tools.ApkUtils;

import java.util.List;

public class MultiRecyclerAdapter extends RecyclerView.Adapter<MultiRecyclerAdapter.MyHolder> {
    private static final String TAG = "MultiRecyclerAdapter";

    /**
     * Stored by reference from setValues; a null list gives zero rows.
     */
    private List<MultiItem> items;
    private onItemActionListener mListener;
    /**
     * -1 means no row is being edited; the edit icon click sets it and only setValues clears it.
     */
    private int mEditorIndex = -1;
    /**
     * Latest text of the edited row, written by the edit icon click and by any row's text watcher;
     * null until the first edit.
     */
    private String mEditorText;

    public void setValues(List<MultiItem> list) {
        items = list;
        mEditorIndex = -1;
        mEditorText = null;
        notifyDataSetChanged();
    }

    public void setonItemActionListener(onItemActionListener listener) {
        this.mListener = listener;
    }

    /**
     * Reports only once both an index and a text have been recorded; enter is true from the
     * keyboard Done action and false when switching rows. The pair is not cleared here, so a
     * second call reports it again.
     */
    public void emptyClick(boolean enter) {
        if (mEditorIndex > -1 && mEditorText != null) {
            mListener.onChangeNote(mEditorIndex, mEditorText, enter);
        }
    }

    @Override
    public MultiRecyclerAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yike_item_mulit_layout, parent, false);
        // Each holder keeps the listener it was created with, so a listener set later reaches only
        // holders created afterwards and emptyClick.
        return new MyHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(MultiRecyclerAdapter.MyHolder holder, final int position) {
        // The click handlers capture this bind-time position as index, and that index is what they
        // report to the listener.
        holder.bindValues(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private EditText pNote;
        private ImageView pEditorImg;
        private ImageView pSnapshot;
        private View pLineNewBg;
        private View pLineBg;
        private TextView pCurrentFlog;
        private ImageView pAdd;
        private ImageView pQuit;
        private TextView pChange;
        private TextView pFailText;
        private View mRootView;
        private Context mContext;
        private onItemActionListener mListener;
        private TextWatcher mNoteWatcher;

        public MyHolder(View item, onItemActionListener listener) {
            super(item);
            mContext = item.getContext();
            mRootView = item;
            mListener = listener;
            this.pNote = mRootView.findViewById(R.id.p_note);
            this.pEditorImg = mRootView.findViewById(R.id.p_editor_img);
            this.pSnapshot = mRootView.findViewById(R.id.p_snapshot);
            this.pLineNewBg = mRootView.findViewById(R.id.p_line_new_bg);
            this.pLineBg = mRootView.findViewById(R.id.p_line_bg);
            this.pCurrentFlog = mRootView.findViewById(R.id.p_current_flog);
            this.pAdd = mRootView.findViewById(R.id.p_add);
            this.pQuit = mRootView.findViewById(R.id.p_quit);
            this.pChange = mRootView.findViewById(R.id.p_change);
            this.pFailText = mRootView.findViewById(R.id.p_fail_text);
        }

        /**
         * Holders are recycled, so every view state and listener is set again on each bind rather
         * than only when it differs.
         */
        public void bindValues(final MultiItem item, final int index) {
            // 任务描述
            {
                if (mNoteWatcher != null) {
                    pNote.removeTextChangedListener(mNoteWatcher);
                }
                if (!TextUtils.isEmpty(item.getNote())) {
                    pNote.setText(item.getNote());
                } else {
                    pNote.setText("");
                }
                // The note starts read-only; only the edit icon click enables it.
                pNote.setEnabled(false);
                // The previous watcher is removed before setText and a new one is added after
                // it, so a row carries one watcher and rebinding does not write the adapter
                // field.
                pNote.addTextChangedListener(mNoteWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any change typed in this row overwrites the adapter-wide text, so it
                        // follows whichever row the user is typing in.
                        mEditorText = s.toString();
                    }
                });
                pNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Log.d(TAG, "onFocusChange: " + hasFocus + ", index: " + index);
                    }
                });
                pNote.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only Done commits the note and hides the keyboard; returning true for
                        // every action consumes the other actions as well.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            emptyClick(true);
                            ApkUtils.hideSoftInput(pNote.getContext(), pNote);
                        }

                        return true;
                    }
                });
                pEditorImg.setImageResource(R.drawable.yike_ic_editor);
                // Rows for a new item have no note to edit, so the edit icon is hidden on them.
                if (item.isNew()) {
                    pEditorImg.setVisibility(View.GONE);
                } else {
                    pEditorImg.setVisibility(View.VISIBLE);
                }
                pEditorImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "pEditorImg OnClick index: " + index);
                        // 切换编辑项前先提交之前的修改
                        if (index != mEditorIndex) {
                            emptyClick(false);
                        }
                        // Seeding the text from the current note lets emptyClick report a value
                        // even if nothing is typed. Example: with row 0 being edited, a click on
                        // row 2 reports row 0 with enter false, then records row 2.
                        mEditorIndex = index;
                        mEditorText = pNote.getText().toString();

                        pNote.setEnabled(true);
                        pNote.requestFocus();
                        pNote.setSelection(pNote.getText().length());
                        ApkUtils.showSoftInput(
                                pNote.getContext(), pNote);
                    }
                });
            }


            // The image URL is read as a local file path and decoded on the UI thread during bind;
            // if decodeFile cannot read the file it yields null, which leaves the view empty.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                Bitmap bitmap = BitmapFactory.decodeFile(item.getImageUrl());
                pSnapshot.setImageBitmap(bitmap);
            } else {
                pSnapshot.setImageDrawable(null);
            }

            // New rows show the add button and the new-row line; active rows show the active line
            // and the current marker.
            pLineNewBg.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
            pLineBg.setVisibility(item.isActive() ? View.VISIBLE : View.GONE);
            pCurrentFlog.setVisibility(item.isActive() ? View.VISIBLE : View.GONE);
            pAdd.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
            pAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero means no recent start is still counting down; a new process is
                    // requested with no snapshot URL.
                    int waitS = diffTimeS();
                    if (waitS == 0) {
                        mListener.onCreateProcess(index, null);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.yike_multi_promp_waiting_create, waitS), Toast.LENGTH_LONG).show();
                    }
                }
            });
            pQuit.setVisibility(item.isNew() ? View.GONE : View.VISIBLE);
            pQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int waitS = diffTimeS();
                    if (waitS == 0) {
                        mListener.onFinishProcess(index);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.yike_multi_promp_waiting_del, waitS), Toast.LENGTH_LONG).show();
                    }
                }
            });
            pChange.setText(R.string.yike_multi_change_game);
            // The switch button appears only on rows that are neither active nor new, and the
            // click checks the same two flags again.
            pChange.setVisibility(item.isActive() ? View.GONE : item.isNew() ? View.GONE : View.VISIBLE);
            pChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isNew() && !item.isActive()) {
                        int waitS = diffTimeS();
                        if (waitS == 0) {
                            mListener.onChangeActive(index);
                        } else {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.yike_multi_promp_waiting_switch, waitS), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            pFailText.setVisibility(item.isFail() ? View.VISIBLE : View.GONE);
        }

        /**
         * Returns the whole seconds left in a 5 second wait after the last state_Start, or 0 once
         * the state has moved on from STATE_START or 5 seconds have passed.
         */
        private int diffTimeS() {
            // getStateImpl returns a copy, so nothing read here alters the manager's state.
            MultiStateManager.StateImpl stateImpl = MultiStateManager.getInstance().getStateImpl();
            long diffMs = System.currentTimeMillis() - stateImpl.getStartMs();
            LogUtil.d("MultiStateManager", "diffMs: " + diffMs);
            // 多进程操作开始后5秒内返回剩余等待秒数
            if (diffMs <= 5000 && stateImpl.getState() == MultiStateManager.STATE_START) {
                // Integer division rounds down: diffMs 1200 gives 5 - 1 = 4, 4999 gives 1, and
                // exactly 5000 passes the check but gives 5 - 5 = 0.
                return 5 - (int) (diffMs / 1000);
            }
            return 0;
        }
    }

    public interface onItemActionListener {
        void onCreateProcess(int index, String snapUrl);

        void onFinishProcess(int index);

        void onChangeActive(int index);

        void onChangeNote(int index, String s, boolean isEnter);
    }
}
