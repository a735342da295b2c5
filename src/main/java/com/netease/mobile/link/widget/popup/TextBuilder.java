package com.netease.mobile.link.widget.popup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A drop-down list below an anchor view: one row per item, built from the item layout; the
 * subclass binds each row and is told when the list closes.
 */
public abstract class TextBuilder<T> {
    private final ArrayList<T> items;
    private final int layoutRes;
    private final int listId;
    private final int itemLayoutRes;
    private final int itemHeightRes;
    private final int borderRes;
    private final int widthRes;
    private final View anchor;
    private final int offsetRes;
    private PopupWindow popup;

    /** Told when the list is shown. */
    public interface Callback {
    }

    public TextBuilder(ArrayList<T> items, int layoutRes, int listId, int itemLayoutRes, int itemHeightRes,
            int borderRes, int widthRes, View anchor, int offsetRes) {
        this.items = items;
        this.layoutRes = layoutRes;
        this.listId = listId;
        this.itemLayoutRes = itemLayoutRes;
        this.itemHeightRes = itemHeightRes;
        this.borderRes = borderRes;
        this.widthRes = widthRes;
        this.anchor = anchor;
        this.offsetRes = offsetRes;
    }

    public abstract void onClose();

    public abstract void bindItemView(View view, Object data);

    public final boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public final void show(final Activity activity, Callback callback) {
        Resources res = activity.getResources();
        final LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(layoutRes, null);
        ListView list = content.findViewById(listId);
        final int itemHeight = res.getDimensionPixelSize(itemHeightRes);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : inflater.inflate(itemLayoutRes, parent, false);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                bindItemView(row, items.get(position));
                return row;
            }
        });
        int border = res.getDimensionPixelSize(borderRes);
        int height = Math.min(items.size(), 5) * itemHeight + 2 * border;
        popup = new PopupWindow(content, res.getDimensionPixelSize(widthRes), height, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onClose();
            }
        });
        popup.showAsDropDown(anchor, 0, res.getDimensionPixelSize(offsetRes));
    }

    public final void dismiss() {
        if (popup != null) {
            PopupWindow shown = popup;
            popup = null;
            shown.dismiss();
        }
    }
}
