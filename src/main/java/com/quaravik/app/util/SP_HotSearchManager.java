/*
 * Keeps a list of goods as one JSON string under a single key in a private SharedPreferences file,
 * converted to and from ShoppingInfoBean by GsonUtil. Every mutating method reads and parses the
 * whole bean, edits its list in place, then serializes it and commits it back, so each call works
 * on the last committed state. One shared instance is created lazily from the context passed to
 * the first getInstance call. Unlike SP_ShoppingManager it sends no broadcast, and adding an item
 * never changes a stored quantity.
 */
package com.quaravik.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.bean.ShoppingInfoBean;

import java.util.ArrayList;

public class SP_HotSearchManager {
    private static final String SHOPPINGINFO = "hotsearch_info";
    /**
     * Created on the first getInstance call; later calls return the same object and ignore their
     * context argument.
     */
    private static SP_HotSearchManager sharedp;
    private SharedPreferences shp;
    private final String APPNAME = "xingshui_hotsearch";
    private final String UID = "uid";
    GsonUtil<ShoppingInfoBean> gu;

    private Context context;

    private SP_HotSearchManager(Context context){
        this.context = context;
        shp = context.getSharedPreferences(APPNAME, Context.MODE_PRIVATE);
        gu = new GsonUtil<ShoppingInfoBean>();
    }

    public static SP_HotSearchManager getInstance(Context context){
        if (null == sharedp){
            sharedp = new SP_HotSearchManager(context);
        }
        return sharedp;
    }

    private void setShoppingInfo(String shoppingInfo){
        // commit() writes synchronously, so the stored JSON is already updated when this returns.
        shp.edit().putString(SHOPPINGINFO, shoppingInfo).commit();
    }

    public ShoppingInfoBean getShoppingInfo(){
        String shoppingInfo = shp.getString(SHOPPINGINFO, null);
        // Returns null when nothing has ever been stored; after clearGouwuChe it returns a bean
        // with an empty list instead.
        return shoppingInfo != null ? gu.changeJsonToGson(shoppingInfo) : null;
    }

    /**
     * Sums shoppingCount over every entry, e.g. entries with counts 2 and 3 give 5; the result is
     * 0 when nothing is stored.
     */
    public int getShoppingInfoCount() {
        int count = 0;
        ShoppingInfoBean siBean = getShoppingInfo();
        if (siBean != null) {
            ArrayList<GoodsBean> shoppingLists = siBean.getShoppingLists();
            for (GoodsBean bean : shoppingLists) {
                count += bean.getShoppingCount();
            }
        } else {
            count = 0;
        }
        return count;
    }

    /**
     * Lowers the quantity of the first entry whose goods_id matches by one, or removes that entry
     * when its quantity is 1 or less, e.g. 3 becomes 2 while 1 drops the line. Each stored entry
     * needs a non-null goods_id, and the bean is written back even when no entry matched.
     */
    public void deleteShoppingInfo(String goodsId) {
        ShoppingInfoBean siBean = getShoppingInfo();
        if (null != siBean) {
            int index = -1;
            ArrayList<GoodsBean> shoppingLists = siBean.getShoppingLists();
            for (int i = 0; i < shoppingLists.size(); i++) {
                GoodsBean goodsBean = shoppingLists.get(i);
                if (goodsBean.getGoods_id().equals(goodsId)) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                GoodsBean goodsBean = shoppingLists.get(index);
                int shoppingCount = goodsBean.getShoppingCount();
                if (shoppingCount > 1) {
                    shoppingCount--;
                    goodsBean.setShoppingCount(shoppingCount);
                } else {
                    shoppingLists.remove(index);
                }
            }
            String changeGsonToJson = gu.changeGsonToJson(siBean);
            setShoppingInfo(changeGsonToJson);
        }
    }

    /**
     * Removes every stored entry whose goods_id matches one in goodLists; ids not in storage are
     * ignored, and nothing happens when nothing is stored.
     */
    public void deleteGoogBean(ArrayList<GoodsBean> goodLists){

        ArrayList<GoodsBean> deleteLists = new ArrayList<>();

        ShoppingInfoBean siBean = getShoppingInfo();
        if (null != siBean) {
            for (GoodsBean bean:goodLists) {
                for (GoodsBean good:siBean.getShoppingLists()) {
                    if (bean.getGoods_id().equals(good.getGoods_id())){
                        deleteLists.add(good);
                        break;
                    }
                }
            }
            // Matches are gathered first and removed afterwards, because removing from the list
            // inside a for-each over it would throw ConcurrentModificationException.
            ArrayList<GoodsBean> shoppingLists = siBean.getShoppingLists();
            for (GoodsBean bean:deleteLists) {
                shoppingLists.remove(bean);
            }
            String changeGsonToJson = gu.changeGsonToJson(siBean);
            setShoppingInfo(changeGsonToJson);
        }
    }

    /**
     * Appends goodsBean only when no entry with the same goods_id exists, keeping whatever
     * shoppingCount it carries; a duplicate id leaves the list unchanged. The first add creates
     * the bean with an empty list, and the result is written back in every case.
     */
    public void addGoodsBeans(GoodsBean goodsBean){
        ShoppingInfoBean siBean = getShoppingInfo();

        if (null == siBean) {
            siBean = new ShoppingInfoBean();
            siBean.setShoppingLists(new ArrayList<GoodsBean>());
        }
        ArrayList<GoodsBean> shoppingLists = siBean.getShoppingLists();
        if (shoppingLists.size() != 0) {
            int index = -1;
            for (int i = 0; i < shoppingLists.size(); i++) {
                GoodsBean guoWuChe = shoppingLists.get(i);
                if (guoWuChe.getGoods_id().equals(goodsBean.getGoods_id())) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                shoppingLists.add(goodsBean);
            }
        } else {
            shoppingLists.add(goodsBean);
        }
        String changeGsonToJson = gu.changeGsonToJson(siBean);
        setShoppingInfo(changeGsonToJson);

    }

    /**
     * Returns the quantity of the first entry with this goods_id, or 0 when there is no such entry
     * or nothing is stored; goods_id must be non-null.
     */
    public int getCountForGoods(String goods_id) {
        ShoppingInfoBean siBean = getShoppingInfo();
        if (siBean != null) {
            int count = 0;
            ArrayList<GoodsBean> shoppingLists = siBean.getShoppingLists();
            for (GoodsBean bean : shoppingLists) {
                if (goods_id.equals(bean.getGoods_id())) {
                    count = bean.getShoppingCount();
                    break;
                }
            }
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Totals unit price times shoppingCount for each entry. Without activity_goods the unit price
     * is all_price. Type "1" uses activity_price once the quantity reaches receiving_num, type "2"
     * uses activity_price while the current time is at or before end_time, and any other type uses
     * activity_price. Each numeric string must parse, or NumberFormatException is thrown.
     */
    public float getShoppingMoney(){
        float money = 0;
        ShoppingInfoBean siBean = getShoppingInfo();
        if (null == siBean) {
            money = 0;
        } else {
            float activity_price = 0.0f;
            ArrayList<GoodsBean> shoppingLists = siBean.getShoppingLists();
            for (GoodsBean bean : shoppingLists) {
                if (bean.getActivity_goods() != null) {
                    if (bean.getActivity_goods().getType().equals("1")) {
                        int shoppingCount = bean.getShoppingCount();
                        int num = Integer.parseInt(bean.getActivity_goods().getReceiving_num());
                        // Example: receiving_num "2", quantity 3 and activity_price "8.5" pass 3
                        // >= 2, so this entry adds 8.5 * 3 = 25.5 to the total.
                        if (shoppingCount >= num) {
                            activity_price = Float.parseFloat(bean.getActivity_goods().getActivity_price());
                        } else{
                            activity_price = Float.parseFloat(bean.getAll_price());
                        }

                    } else if (bean.getActivity_goods().getType().equals("2")) {
                        // Compared with System.currentTimeMillis, so end_time is read as
                        // milliseconds since the epoch.
                        Long endTime = Long.parseLong(bean.getActivity_goods().getEnd_time());
                        if (System.currentTimeMillis() <= endTime) {
                            activity_price = Float.parseFloat(bean.getActivity_goods().getActivity_price());
                        } else {
                            activity_price = Float.parseFloat(bean.getAll_price());
                        }
                    } else {
                        activity_price = Float.parseFloat(bean.getActivity_goods().getActivity_price());
                    }
                } else {
                    activity_price = Float.parseFloat(bean.getAll_price());
                }

                int shoppingCount = bean.getShoppingCount();
                money += (activity_price * shoppingCount);
            }
        }
        return money;
    }

    /**
     * 清空购物车，设置本地购物车信息为空
     */
    public void clearGouwuChe() {
        // Stores a bean with an empty list rather than removing the key, so later reads return a
        // non-null empty cart, and counts and totals come out as 0.
        ShoppingInfoBean siBean = null;
        if (null == siBean){
            siBean = new ShoppingInfoBean();
            siBean.setShoppingLists(new ArrayList<GoodsBean>());
        }
        String changeGsonToJson = gu.changeGsonToJson(siBean);
        setShoppingInfo(changeGsonToJson);
    }
}
