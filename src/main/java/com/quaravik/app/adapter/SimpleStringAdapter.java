/*
 * Shows a list of strings as one-text rows in reverse order, so the last string in the list
 * appears at the top. getCount follows the list size, and getView caches the single text view in a
 * holder per inflated row.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaravik.app.R;

import java.util.ArrayList;

public class SimpleStringAdapter extends BaseAdapter {

    protected ArrayList<String> dataLists;
    protected Context mCon;

    public SimpleStringAdapter(Context context, ArrayList<String> list) {
        mCon = context;
        dataLists = list;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return dataLists != null ? dataLists.size() : 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions past the end of the list return no view.
        if (position < dataLists.size()) {
            ViewHolder holer = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mCon).inflate(R.layout.item_string, null);
                holer = new ViewHolder();
                holer.tv000 = (TextView) convertView.findViewById(R.id.tv00);
                convertView.setTag(holer);
            } else {
                holer = (ViewHolder) convertView.getTag();
            }
            // items are shown newest first
            int _pos = dataLists.size() - 1 - position;
            // With 3 strings, position 0 reads index 2 and position 2 reads index 0.
            String value = dataLists.get(_pos);
            holer.tv000.setText(value);
            return convertView;
        }
        return null;
    }


    protected class ViewHolder {
        private TextView tv000;
    }

}
