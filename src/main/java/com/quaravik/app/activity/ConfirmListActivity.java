/*
 * Flattens the shared order data held in AppUtils into one list for ConfirmListAdapter. For each
 * shop it adds a header row, the shop's goods and a subtotal footer, and, when the shop has gifts,
 * the gift goods and a gift footer. Goods and gifts are looked up in allGoodsArray and
 * allGiftArray by business id. The row kind is carried in belong_id and the price style of goods
 * rows in showPriceType, both set here on the beans taken from AppUtils.
 */
package com.quaravik.app.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.ConfirmListAdapter;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.bean.ConfirmOrderBean;
import com.quaravik.app.bean.ConfirmOrderGoodBean;
import com.quaravik.app.bean.ConfirmOrderShopBean;
import com.quaravik.app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 确认订单页商品列表
 */
public class ConfirmListActivity extends MyBaseActivity {


    @Override
    public int getBaseLayout() {
        return R.layout.act_confirm_list;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        addBackListener(listener);
        setTitle("商品列表");

        ListView mlistView = (ListView) findViewById(R.id.listView);
        // Read directly from static fields, so these must be filled before this screen starts.
        ArrayList<ConfirmOrderShopBean> allShopList = AppUtils.allShopList;
        SparseArray<ArrayList<ConfirmOrderGoodBean>> allGoodsArray = AppUtils.allGoodsArray;
        SparseArray<ArrayList<ConfirmOrderGoodBean>> allGiftArray = AppUtils.allGiftArray;

        ArrayList<ConfirmOrderBean> mLists = new ArrayList<>();
        Iterator<ConfirmOrderShopBean> iterator = allShopList.iterator();
        while (iterator.hasNext()) {
            int number = 0;
            ConfirmOrderShopBean shopBean = iterator.next();
            shopBean.setBelong_id(0);//0 商店 1子商品 -1商店结尾
            mLists.add(shopBean);
            int shopId = shopBean.getBussiness_id();
            // Not null-checked, unlike the gift lookup below, so every shop in allShopList needs a
            // goods entry for its business id.
            ArrayList<ConfirmOrderGoodBean> allGoodList = allGoodsArray.get(shopId);
            Iterator<ConfirmOrderGoodBean> iterator1 = allGoodList.iterator();
            while (iterator1.hasNext()) {
                ConfirmOrderGoodBean goodBean = iterator1.next();
                goodBean.showPriceType = 0;
                number += goodBean.getGoods_number();
                mLists.add(goodBean);
            }

            ConfirmOrderShopBean bottomBean = new ConfirmOrderShopBean();
            bottomBean.setBelong_id(-1);
            // number is the summed goods_number of this shop's goods, and total_finally is divided
            // by 100 and shown with two decimals; for example, 12345 shows as 小计 ￥123.45 元.
            bottomBean.setBussiness_name(String.format("共 %d 件  小计 ￥%.2f 元", number, shopBean.getTotal_finally() / 100d));
            mLists.add(bottomBean);

            ArrayList<ConfirmOrderGoodBean> allGoodList1 = allGiftArray.get(shopId);
            if (allGoodList1 != null) {
                // Reset so the gift footer counts only gift units, apart from the goods count
                // above.
                number = 0;
                Iterator<ConfirmOrderGoodBean> iterator2 = allGoodList1.iterator();
                while (iterator2.hasNext()) {
                    ConfirmOrderGoodBean goodBean = iterator2.next();
                    goodBean.showPriceType = 1;
                    number += goodBean.getGoods_number();
                    mLists.add(goodBean);
                }
                bottomBean = new ConfirmOrderShopBean();
                bottomBean.setBelong_id(-1);
                bottomBean.setBussiness_name(String.format("商家赠品 共 %d 件  小计0元", number));
                mLists.add(bottomBean);
            }
        }

        ConfirmListAdapter adapter = new ConfirmListAdapter(this, mLists);
        mlistView.setAdapter(adapter);
    }


    /**
     * Attached as the back listener; any click it receives closes the screen.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
