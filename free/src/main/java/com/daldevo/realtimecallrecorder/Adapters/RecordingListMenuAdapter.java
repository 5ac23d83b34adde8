/*
 * Supplies a fixed list of four rows for a popup list, each row a single built-in text item. The
 * item passed to the constructor is stored, but the rows do not depend on it.
 */
package com.daldevo.realtimecallrecorder.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldevo.realtimecallrecorder.Model.RecordedItem;

/**
 * Rows of a recording's popup menu, in the order that RecordingListAdapter's click handler reads
 * the positions: Play, Call, Message, Open with.
 */
public class RecordingListMenuAdapter extends BaseAdapter {

    /**
     * The click handler gives each position its meaning, so reordering or inserting entries here
     * changes which action runs.
     */
    private static final String[] ITEMS = {"Play", "Call", "Message", "Open with"};
    private final LayoutInflater mInflater;
    private final RecordedItem mItem;

    public RecordingListMenuAdapter(Context context, RecordedItem item) {
        mInflater = LayoutInflater.from(context);
        mItem = item;
    }

    @Override
    public int getCount() {
        return ITEMS.length;
    }

    @Override
    public Object getItem(int position) {
        return ITEMS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its text replaced; the cast holds because the
        // root of simple_list_item_1 is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(ITEMS[position]);
        return view;
    }
}
