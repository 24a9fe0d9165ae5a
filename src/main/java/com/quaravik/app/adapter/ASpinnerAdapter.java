/*
 * Supplies Spinner rows for a list of MeAreaBean items, each shown by its name. The closed
 * spinner's view and every drop-down row are built the same way: a TextView inflated from
 * ys_view_item_spinner and then styled in code.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.MeAreaBean;

public class ASpinnerAdapter extends MyAdpater<MeAreaBean> {

    private Context mContext;

    /**
     * Keeps the context so rows can be inflated and the text colour read from resources.
     */
    public ASpinnerAdapter(Context context, int spinnerItemId) {
        super(context);

        mContext = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // The cast requires the layout's root to be a TextView. setTextSize(13) is in sp, and each
        // call inflates a new row without a parent.
        TextView textView = (TextView) View.inflate(mContext, R.layout.ys_view_item_spinner, null);
        textView.setText(getItem(position).getName());
        textView.setTextColor(mContext.getResources().getColor(R.color.me_font_color));
        textView.setTextSize(13);
        textView.setSingleLine();

        return textView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) View.inflate(mContext, R.layout.ys_view_item_spinner, null);
        textView.setText(getItem(position).getName());
        textView.setTextColor(mContext.getResources().getColor(R.color.me_font_color));
        textView.setTextSize(13);
        textView.setSingleLine();

        return textView;
    }

}
