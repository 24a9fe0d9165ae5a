/*
 * Supplies MyBaseAdapter with the card row layout, a CardHolder that finds the row's four views,
 * and the binding of one BankCardBean into that holder. The only state of its own is secPoi, which
 * decides which row gets the checked payment icon.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.newV.BankCardBean;
import com.quaravik.app.util.AppUtils;

import java.util.ArrayList;

/**
 * Saved bank card rows: bank icon, bank name and the card's last four digits, with the row at the
 * selected position checked.
 */
public class BankCardAdapter extends MyBaseAdapter<BankCardBean> {

    /**
     * Index into dataLists of the checked card. It is compared with each bound position, so a
     * value outside 0..size-1, such as -1, checks no row.
     */
    private int secPoi;

    public BankCardAdapter(Context con, ArrayList<BankCardBean> dataList, int secPoi) {
        super(con, dataList);
        this.secPoi = secPoi;
    }

    /**
     * Does not redraw; the caller calls notifyDataSetChanged.
     */
    public void setSecPoi(int secPoi) {
        this.secPoi = secPoi;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_bank_card;
    }

    @Override
    protected ViewHolder initViewHolder(View convertView, int position) {
        CardHolder holder = new CardHolder();
        holder.iconImg = (ImageView) convertView.findViewById(R.id.bankCard_icon_img);
        holder.nameTV = (TextView) convertView.findViewById(R.id.bankCard_name_tv);
        holder.noTV = (TextView) convertView.findViewById(R.id.bankCard_no_tv);
        holder.checkImg = (ImageView) convertView.findViewById(R.id.bankCard_check_img);
        return holder;
    }

    @Override
    protected void showContent(ViewHolder viewHolder, int position) {
        CardHolder holder = (CardHolder) viewHolder;
        BankCardBean bean = dataLists.get(position);
        AppUtils.imageShow(mCon, bean.getBankIcon(), holder.iconImg);
        holder.nameTV.setText(bean.getBankName());
        // The prefix is added at bind time, so a cardNo of "1234" shows as "尾号1234".
        holder.noTV.setText("尾号" + bean.getCardNo());
        // Both branches set an icon on every bind, so a reused row that was checked before is
        // reset to unchecked.
        holder.checkImg.setImageResource(position == secPoi ? R.mipmap.icon_zhifu_check : R.mipmap.icon_zhifu_nocheck);
    }

    class CardHolder extends ViewHolder {
        ImageView iconImg, checkImg;
        TextView nameTV, noTV;
    }
}
