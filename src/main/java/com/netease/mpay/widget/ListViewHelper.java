/*
 * Wraps a BaseAdapter around the caller's list and sets it on the view in the constructor. The
 * adapter reads the list live, and getView passes each row, new or recycled, to the binder.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

/**
 * Fills a list view from a list of items: each row is inflated from one layout and filled by a
 * binder. The list is shared, so a caller changes it and notifies the adapter.
 */
public class ListViewHelper {
    public static class ItemBinders {
        public interface ItemBinder<T> {
            void bindItem(View itemView, T item, int position);
        }
    }

    public static class ListAdapterHolder<T> {
        private final BaseAdapter adapter;

        public ListAdapterHolder(Context context, AdapterView<ListAdapter> listView, final List<T> items, final int itemLayout, final ItemBinders.ItemBinder<T> binder) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // A null list counts as empty, so getItem and getView are never asked for a
                    // row.
                    return items == null ? 0 : items.size();
                }

                @Override
                public Object getItem(int position) {
                    return items.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // The id is just the position, so ids shift when items are added or removed.
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row keeps the values of its last item, so the binder must set
                    // every field it uses.
                    View view = convertView != null ? convertView : inflater.inflate(itemLayout, parent, false);
                    binder.bindItem(view, items.get(position), position);
                    return view;
                }
            };
            // Setting the adapter here means constructing the holder is enough to fill the view.
            listView.setAdapter(adapter);
        }

        public BaseAdapter getAdapter() {
            return adapter;
        }
    }
}
