/*
 * Drives the shopping cart list, where each entry of one ShoppingBean list is either a group head
 * (ShoppingTerm) or a goods row (ShoppingGoods), chosen by the bean's holder type. Heads show a
 * checkbox, a title and a nested list of the group's notices and acts; goods rows show details,
 * prices, a quantity control and the goods' own promotion. Check changes, quantity changes and row
 * taps go out to listeners the owner sets through the add methods. The delete-mode flag changes
 * how goods rows are drawn on their next bind.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.newV.ShoppingAct;
import com.quaravik.app.bean.newV.ShoppingBean;
import com.quaravik.app.bean.newV.ShoppingGoods;
import com.quaravik.app.bean.newV.ShoppingTerm;
import com.quaravik.app.dialog.ShopGiftsSecDialog;
import com.quaravik.app.listener.IntResultBoolListener;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.listener.IntViewResultListener;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.Constants;
import com.quaravik.app.view.GoodsNumLayout;
import com.quaravik.app.view.MyListView;

import java.util.ArrayList;

/**
 * 购物车
 */
public class ShoppingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ShoppingBean> mDatas;
    private Context mContext;
    /**
     * Read only while binding, and the setter triggers no refresh, so a change shows once the
     * owner rebinds the rows.
     */
    private boolean delMode;//删除模式
    /**
     * One listener shared by every head and goods checkbox; it finds the row's bean through the
     * checkbox tag.
     */
    private CompoundButton.OnCheckedChangeListener listener;
    /**
     * Receives the quantity control and its new value from goods rows bound outside delete mode.
     */
    private IntViewResultListener intViewListener;
    /**
     * Asked with 1 on a tap and with 0 on a long press; a true answer lets the row change its
     * check state.
     */
    private IntResultBoolListener intListener;


    public ShoppingAdapter(Context mContext, ArrayList<ShoppingBean> datas) {
        this.mContext = mContext;
        this.mDatas = datas;

    }

    public void setDelMode(boolean delMode) {
        this.delMode = delMode;
    }

    public void addCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void addIntViewResultListener(IntViewResultListener intListener) {
        this.intViewListener = intListener;
    }

    public void addIntResultListener(IntResultBoolListener intListener) {
        this.intListener = intListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's holder type is the view type, so the casts in onBindViewHolder rely on heads
        // being ShoppingTerm and every other type being ShoppingGoods.
        ShoppingBean bean = mDatas.get(position);
        return bean.getHolderType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_HEAD gets the head layout; any other view type gets the goods layout.
        if (viewType == Constants.TYPE_HEAD) {
            return new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shopping_head, parent, false));
        } else {
            return new GoodsHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shopping_goods, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ShoppingBean fBean = mDatas.get(position);
        if (holder instanceof HeadHolder) {

            HeadHolder head = (HeadHolder) holder;
            // Clearing the listener before setChecked keeps a recycled checkbox from reporting the
            // new row's state as a change; the tag then points the shared listener at this row's
            // bean.
            head.mCheckBox.setOnCheckedChangeListener(null);
            head.mCheckBox.setChecked(fBean.check);
            head.mCheckBox.setTag(fBean);
            head.mCheckBox.setOnCheckedChangeListener(listener);

            ShoppingTerm bean = (ShoppingTerm) fBean;
            head.mTitle.setText(bean.getTitle());

            ArrayList<ShoppingAct> notices = bean.getNoticeList();
            ArrayList<ShoppingAct> acts = bean.getActList();
            // Notices come first, then acts, in one list, which stays null when both are null or
            // empty; for example, 1 notice and 2 acts give 3 nested rows with the notice on top.
            ArrayList<ShoppingAct> datas = null;
            if (notices != null && notices.size() > 0) {
                datas = new ArrayList<>(notices);
            }
            if (acts != null && acts.size() > 0) {
                if (datas == null) {
                    datas = new ArrayList<>();
                }
                datas.addAll(acts);
            }

            if (datas != null && datas.size() > 0) {
                head.openList.setVisibility(View.VISIBLE);
                // A new nested adapter is built on every bind of a head.
                ShoppingActivityAdapter adapter = new ShoppingActivityAdapter(mContext, datas);
                head.openList.setAdapter(adapter);
            } else {
                head.openList.setVisibility(View.GONE);
            }

        } else {

            final GoodsHolder goodsH = (GoodsHolder) holder;
            goodsH.mCheckBox.setOnCheckedChangeListener(null);
            goodsH.mCheckBox.setChecked(fBean.check);
            goodsH.mCheckBox.setTag(fBean);
            goodsH.mCheckBox.setOnCheckedChangeListener(listener);

            final ShoppingGoods bean = (ShoppingGoods) fBean;

            goodsH.mNameTV.setText(bean.getName());
            if (TextUtils.isEmpty(bean.getAlias())) {
                goodsH.mAliseTV.setVisibility(View.GONE);
            } else {
                goodsH.mAliseTV.setVisibility(View.VISIBLE);
                goodsH.mAliseTV.setText(bean.getAlias());
            }
            if (TextUtils.isEmpty(bean.getStandard())) {
                goodsH.mStandardTV.setVisibility(View.GONE);
            } else {
                goodsH.mStandardTV.setVisibility(View.VISIBLE);
                goodsH.mStandardTV.setText(bean.getStandard());
            }
            if (TextUtils.isEmpty(bean.getProperty())) {
                goodsH.mPropertyTV.setVisibility(View.GONE);
            } else {
                goodsH.mPropertyTV.setVisibility(View.VISIBLE);
                goodsH.mPropertyTV.setText(bean.getProperty());
            }
            // Prices are in cents and divided by 100.0, so 1999 shows as ¥19.99 and 1000 as ¥10.0.
            goodsH.mPriceTV.setText("¥" + bean.getPrice() / 100.0);
            // The original price shows only when it is higher than the current price; otherwise
            // the text is cleared so a recycled row shows none.
            if (bean.getOriginPrice() > bean.getPrice()) {
                goodsH.mOriginPriceTV.setText("¥" + bean.getOriginPrice() / 100.0);
            } else {
                goodsH.mOriginPriceTV.setText(null);
            }

            // Quantity may range from 0 to stock, and the tag lets quantity callbacks find these
            // goods.
            goodsH.mNumLayout.setMinNum(0);
            goodsH.mNumLayout.setMaxNum(bean.getStock());
            goodsH.mNumLayout.setCurNum(bean.getNum());
            goodsH.mNumLayout.setTag(bean);


            // Stock of 0 or less disables the quantity control and shows the status text;
            // INVISIBLE keeps that text's space for rows in stock.
            if (bean.getStock() <= 0) {
                goodsH.mNumLayout.setEnabled(false);
                goodsH.statusTV.setVisibility(View.VISIBLE);
            } else {
                goodsH.mNumLayout.setEnabled(true);
                goodsH.statusTV.setVisibility(View.INVISIBLE);
            }



            // In delete mode the quantity control is hidden but keeps its space. Otherwise each
            // change forwards the control and its new value to intViewListener, which is called
            // directly and so needs to be set before such rows are bound.
            if (delMode) {
                goodsH.mNumLayout.setVisibility(View.INVISIBLE);
            } else {
                goodsH.mNumLayout.setVisibility(View.VISIBLE);
                goodsH.mNumLayout.addListener(new IntResultListener() {
                    @Override
                    public void result(int i) {
                        intViewListener.result(goodsH.mNumLayout, i);
                    }
                });
            }
            AppUtils.imageShow(mContext, bean.getImage(), goodsH.mImageView);


            handleActView(bean, goodsH);


            // A tap toggles the bean's check and the checkbox only when intListener answers true
            // to 1; since the shared listener is attached again, setChecked also reports the
            // change to it.
            goodsH.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (intListener != null) {
                        if (intListener.result(1)) {
                            bean.check = !bean.check;
                            goodsH.mCheckBox.setChecked(bean.check);
                        }
                    }
                }
            });
            // A long press asks with 0 and forces the row checked on a true answer; it returns
            // true in all cases, so the press is consumed and no tap follows.
            goodsH.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (intListener != null) {
                        if (intListener.result(0)) {
                            bean.check = true;
                            goodsH.mCheckBox.setChecked(true);
                        }
                    }
                    return true;
                }
            });
        }
    }


    /**
     * Shows or hides the goods' promotion block; the dialog callback calls it again to redraw the
     * same holder after the gift choice changes.
     */
    private void handleActView(final ShoppingGoods bean, final GoodsHolder goodsH) {
        if (bean.getGoodsAct() != null) {
            goodsH.lineView.setVisibility(View.VISIBLE);
            goodsH.mActTagTV.setVisibility(View.VISIBLE);
            goodsH.mActNameTV.setVisibility(View.VISIBLE);

            final ShoppingAct mAct = bean.getGoodsAct();
            goodsH.mActTagTV.setText(mAct.getTag());
            goodsH.mActNameTV.setText(mAct.getTitle());
            // An empty gift value hides the gift line and the edit control, but the optional-type
            // check below runs afterwards and can show the edit control again.
            if (TextUtils.isEmpty(mAct.getGiftValue())) {
                goodsH.mActGiftTV.setVisibility(View.GONE);
                goodsH.mActGiftNumTV.setVisibility(View.GONE);
                goodsH.mActTypeTV.setVisibility(View.GONE);
                goodsH.mActEdit.setVisibility(View.GONE);
            } else {
                goodsH.mActGiftTV.setVisibility(View.VISIBLE);
                goodsH.mActGiftNumTV.setVisibility(View.VISIBLE);
                goodsH.mActTypeTV.setVisibility(View.VISIBLE);
                goodsH.mActGiftTV.setText(mAct.getGiftValue());
                goodsH.mActGiftNumTV.setText(mAct.getGiftNum());
            }

            if (mAct.isOptionalType()) {
                goodsH.mActEdit.setVisibility(View.VISIBLE);
                goodsH.mActEdit.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        ShopGiftsSecDialog dialog = new ShopGiftsSecDialog(mContext);
                        // When the dialog reports a result, the act re-parses its gift data and
                        // the block is redrawn for the same bean and holder.
                        dialog.showWithCallback(mAct, new IntResultListener() {

                            @Override
                            public void result(int i) {
                                mAct.handleGoodsGiftJson();
                                handleActView(bean, goodsH);
                            }
                        });
                    }
                });
            } else {
                goodsH.mActEdit.setVisibility(View.GONE);
            }

        } else {
            // Without a promotion, every view of the block is hidden.
            goodsH.lineView.setVisibility(View.GONE);
            goodsH.mActTagTV.setVisibility(View.GONE);
            goodsH.mActNameTV.setVisibility(View.GONE);
            goodsH.mActTypeTV.setVisibility(View.GONE);
            goodsH.mActGiftTV.setVisibility(View.GONE);
            goodsH.mActGiftNumTV.setVisibility(View.GONE);
            goodsH.mActEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }


    /**
     * Holds a head row's checkbox, title and nested list of notices and acts.
     */
    class HeadHolder extends RecyclerView.ViewHolder {

        CheckBox mCheckBox;
        TextView mTitle;
        MyListView openList;

        HeadHolder(View itemView) {
            super(itemView);

            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox0);
            mTitle = (TextView) itemView.findViewById(R.id.text);
            openList = (MyListView) itemView.findViewById(R.id.openList);
        }

    }

    class GoodsHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;
        CheckBox mCheckBox;
        TextView mNameTV;
        TextView mAliseTV;
        TextView mStandardTV;
        TextView mPropertyTV;
        TextView mPriceTV;
        TextView mOriginPriceTV;
        GoodsNumLayout mNumLayout;
        View lineView;

        TextView mActTagTV;
        TextView mActNameTV;
        TextView mActTypeTV;
        TextView mActGiftTV;
        TextView mActGiftNumTV;
        View mActEdit;


        TextView statusTV;
        View mainView;

        GoodsHolder(View itemView) {
            super(itemView);

            mImageView = (ImageView) itemView.findViewById(R.id.image);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox1);
            mNameTV = (TextView) itemView.findViewById(R.id.text2);
            mAliseTV = (TextView) itemView.findViewById(R.id.text3);
            mStandardTV = (TextView) itemView.findViewById(R.id.text4);
            mPropertyTV = (TextView) itemView.findViewById(R.id.text6);
            mPriceTV = (TextView) itemView.findViewById(R.id.text5);
            mOriginPriceTV = (TextView) itemView.findViewById(R.id.text7);
            // The strike-through flag is set once per holder, so every original price this row
            // later shows is struck through.
            mOriginPriceTV.getPaint().setFlags(mOriginPriceTV.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            mNumLayout = (GoodsNumLayout) itemView.findViewById(R.id.layout);

            lineView = itemView.findViewById(R.id.line);
            mActTagTV = (TextView) itemView.findViewById(R.id.tv00);
            mActNameTV = (TextView) itemView.findViewById(R.id.tv01);
            mActTypeTV = (TextView) itemView.findViewById(R.id.tv02);
            mActGiftTV = (TextView) itemView.findViewById(R.id.tv03);
            mActGiftNumTV = (TextView) itemView.findViewById(R.id.tv04);
            mActEdit = itemView.findViewById(R.id.tv05);
            statusTV = (TextView) itemView.findViewById(R.id.text);

            mainView = itemView.findViewById(R.id.view);

        }
    }
}
