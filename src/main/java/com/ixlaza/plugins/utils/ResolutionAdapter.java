/*
 * Supplies an array of resolution titles to an adapter view, one white-on-dark TextView for each
 * title, with the position as the item id.
 */
package com.ixlaza.plugins.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The resolution titles of the player's spinner; each item is its title.
 */
public class ResolutionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount gives 0 before setData is called.
     */
    private String[] data = new String[0];

    public ResolutionAdapter(Context context) {
        this.context = context;
    }

    public void setData(String[] data) {
        this.data = data;
        // Makes the spinner read the count and views again from the new array.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused, and its padding, colors and text are set again on every
        // call.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setPadding(16, 8, 16, 8);
        textView.setTextColor(0xFFFFFFFF);
        textView.setBackgroundColor(0xCC000000);
        textView.setText(data[position]);
        return textView;
    }
}
