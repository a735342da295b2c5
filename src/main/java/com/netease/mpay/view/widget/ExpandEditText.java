/*
 * An EditText that, in landscape, opens a shared floating editor when clicked instead of taking
 * focus itself, and in portrait behaves like a plain EditText. init() installs wrapper listeners
 * on the superclass. The public setters only store the caller's listeners in ListenerInfo, and the
 * wrappers do the floating-editor work first and then forward. In landscape, focus is tracked in a
 * view tag that updateFocused() writes and checkViewFocusedTag() reads. Subclasses choose the
 * floating editor through createHelper().
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.UiUtils;

public class ExpandEditText extends EditText {
    /**
     * Orientation is read once at construction; later rotation does not change how this instance
     * behaves.
     */
    boolean isLandscape = true;
    /**
     * Null in portrait; every use checks for null, so those calls become no-ops there.
     */
    private FloatEditor expandHelper;
    private ListenerInfo listenerInfo = null;

    /**
     * Holds the caller's listeners; getListenerInfo() creates it lazily.
     */
    private static class ListenerInfo {
        OnFocusChangeListener focusChangeListener;
        View.OnClickListener clickListener;
        UiUtils.EditorActionClickListener editorActionListener;
    }

    public ExpandEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /*
    1、在横屏状态，点击弹出对应的浮层
    2、在竖屏状态，对应的行为与原本EditText一致
     */
    private void init(final Context context, AttributeSet attrs) {
        // Stays -1 when attrs is null, when the attribute is absent, or when reading it throws.
        int maxLength = -1;
        try {
            if (attrs != null) {
                // Reads android:maxLength straight from the raw attributes so it can be passed to
                // the floating editor.
                maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);
            }
        } catch (Exception e) {
            Logger2.log(e);
        }

        isLandscape = UiUtils.isLandscape(context);
        // createHelper() runs inside this constructor, so a subclass override executes before the
        // subclass's own field initializers.
        expandHelper = this.isLandscape ? createHelper(context, attrs, maxLength) : null;

        if (isLandscape) {
            // In landscape the field takes no focus and shows no cursor; text entry goes through
            // the floating editor.
            setFocusable(false);
            setCursorVisible(false);
        } else {
            // Only portrait installs a focus wrapper. In landscape, focus changes reach the caller
            // through updateFocused().
            super.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (getListenerInfo().focusChangeListener != null)
                        getListenerInfo().focusChangeListener.onFocusChange(v, hasFocus);
                }
            });
        }

        // A click first opens the floating editor in landscape and then calls the caller's click
        // listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandHelper != null) {
                    FloatEditorPresenter.getInstance().show(ExpandEditText.this, expandHelper);
                }
                if (getListenerInfo().clickListener != null) getListenerInfo().clickListener.onClick(v);
            }
        });

        // An editor action closes the floating editor before delegating. It returns false when no
        // listener is set, so default handling continues.
        super.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (expandHelper != null) {
                    FloatEditorPresenter.getInstance().dismiss(expandHelper);
                }
                if (getListenerInfo().editorActionListener != null) {
                    return getListenerInfo().editorActionListener.onEditorAction(v, actionId, event);
                }
                return false;
            }
        });
    }

    /**
     * Plain EditTexts and portrait instances use isFocused(). Landscape instances are focused only
     * when the tag holds "1"; for example, after updateFocused(view, true) this returns true.
     */
    public static boolean checkViewFocusedTag(EditText view) {
        if (!(view instanceof ExpandEditText)) {
            return view != null && view.isFocused();
        }
        ExpandEditText expandEditText = (ExpandEditText) view;
        if (!expandEditText.isLandscape) {
            Logger2.log("checkFocused: not landscape, direct isFocused");
            return expandEditText.isFocused();
        }
        return view != null && "1".equals(view.getTag(-60875));
    }

    private ListenerInfo getListenerInfo() {
        if (listenerInfo != null) {
            return listenerInfo;
        }
        listenerInfo = new ListenerInfo();
        return listenerInfo;
    }

    /**
     * Ignored for other EditTexts and in portrait. In landscape it stores "1" or "0" in the tag
     * and then notifies the caller's focus listener.
     */
    public static void updateFocused(EditText view, boolean focused) {
        if (!(view instanceof ExpandEditText)) {
            return;
        }
        Logger2.log("updateFocused: " + view + " " + focused);
        ExpandEditText expandEditText = (ExpandEditText) view;

        if (!expandEditText.isLandscape) {
            Logger2.log("updateFocused: not landscape, update ignore");
            return;
        }

        view.setTag(-60875, focused ? "1" : "0");
        if (expandEditText.getListenerInfo().focusChangeListener != null)
            expandEditText.getListenerInfo().focusChangeListener.onFocusChange(view, focused);
    }

    /**
     * Extension point for subclasses that need a different floating editor.
     */
    protected FloatEditor createHelper(Context context, AttributeSet attrs, int maxLength) {
        return new FloatEditor(context, this, maxLength);
    }

    /**
     * Does not call super, so the wrapper from init() stays installed and calls this listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        getListenerInfo().clickListener = onClickListener;
    }

    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        // Only EditorActionClickListener instances are stored, and in landscape they are also
        // handed to the floating editor; any other listener type is dropped.
        if (onEditorActionListener instanceof UiUtils.EditorActionClickListener) {
            this.getListenerInfo().editorActionListener = (UiUtils.EditorActionClickListener) onEditorActionListener;
            if (expandHelper != null)
                expandHelper.setImeActionListener(getListenerInfo().editorActionListener);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        getListenerInfo().focusChangeListener = l;
    }

    /**
     * Has no effect in portrait, where there is no floating editor.
     */
    public void setOnPassPlainStateChangeListener(PassPlainListener listener) {
        if (expandHelper != null) expandHelper.setPasswordVisibilityListener(listener);
    }

    public void setPassPlain(boolean passPlain) {
        if (expandHelper != null) expandHelper.setPasswordVisible(passPlain);
    }

    /**
     * Closes the floating editor if one exists; does nothing in portrait.
     */
    public void stopExpand() {
        if (expandHelper != null) {
            FloatEditorPresenter.getInstance().dismiss(expandHelper);
        }
    }
}
