/*
 * Holds the views of one grid row that shows two goods side by side. The views are looked up once
 * from the row's inflated view, so later binds can reuse them without searching the hierarchy
 * again. Fields ending in _one belong to the left item and fields ending in _two to the right one,
 * and the two halves use matching ids with the gitem_one_ and gitem_two_ prefixes.
 * XS_ShangchengGridAdapter does not use this class; it binds through its own inner holder, which
 * keeps only the _one views.
 */
package com.quaravik.app.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;

public class XS_ShangChengViewHolder {
        /**
         * 左边item
         */

        public FrameLayout frameLayout_one;
        /**
         * Picture, name, stock text, price and old-price text of the left item.
         */
        public ImageView pic_image_one;
        public TextView name_text_one;
        public TextView kucun_text_one;
        public TextView money_text_one;
        public TextView oldMoney_text_one;
        public TextView num_text_one;
        public ImageButton jian_btn_one;
        public ImageButton jia_btn_one;
        public TextView label_text_one;

        /**
         * 右边item
         */
        public FrameLayout frameLayout_two;
        /**
         * The same set of views for the right item, found under the gitem_two_ ids.
         */
        public ImageView pic_image_two;
        public TextView name_text_two;
        public TextView kucun_text_two;
        public TextView money_text_two;
        public TextView oldMoney_text_two;
        public TextView num_text_two;
        public ImageButton jian_btn_two;
        public ImageButton jia_btn_two;
        public TextView label_text_two;

        /**
         * convertView must come from a layout that contains all twenty ids. findViewById returns
         * null for any id the layout lacks, which leaves that field null. A view of the wrong type
         * makes the cast throw ClassCastException.
         */
        public XS_ShangChengViewHolder(View convertView) {
            /**
             * 左边item
             */
            frameLayout_one = (FrameLayout) convertView.findViewById(R.id.gitem_one_framelayout);
            pic_image_one = (ImageView) convertView.findViewById(R.id.gitem_one_shangchengpic_image);
            name_text_one = (TextView) convertView.findViewById(R.id.gitem_one_shangchengName_textView);
            kucun_text_one = (TextView) convertView.findViewById(R.id.gitem_one_shengchengKucun_textView);
            money_text_one = (TextView) convertView.findViewById(R.id.gitem_one_shangchengMoney_textView);
            oldMoney_text_one = (TextView) convertView.findViewById(R.id.gitem_one_shangchengoldMoney_textView);
            num_text_one = (TextView) convertView.findViewById(R.id.gitem_one_num_textView);
            jian_btn_one = (ImageButton) convertView.findViewById(R.id.gitem_one_jian_imageView);
            jia_btn_one = (ImageButton) convertView.findViewById(R.id.gitem_one_jia_imageView);
            label_text_one = (TextView) convertView.findViewById(R.id.gitem_one_label_textView);

            /**
             * 右边item
             */

            frameLayout_two = (FrameLayout) convertView.findViewById(R.id.gitem_two_framelayout);
            pic_image_two = (ImageView) convertView.findViewById(R.id.gitem_two_shangchengpic_image);
            name_text_two = (TextView) convertView.findViewById(R.id.gitem_two_shangchengName_textView);
            kucun_text_two = (TextView) convertView.findViewById(R.id.gitem_two_shengchengKucun_textView);
            money_text_two = (TextView) convertView.findViewById(R.id.gitem_two_shangchengMoney_textView);
            oldMoney_text_two = (TextView) convertView.findViewById(R.id.gitem_two_shangchengoldMoney_textView);
            num_text_two = (TextView) convertView.findViewById(R.id.gitem_two_num_textView);
            jian_btn_two = (ImageButton) convertView.findViewById(R.id.gitem_two_jian_imageView);
            jia_btn_two = (ImageButton)convertView.findViewById(R.id.gitem_two_jia_imageView);
            label_text_two = (TextView) convertView.findViewById(R.id.gitem_two_label_textView);
        }
    }
