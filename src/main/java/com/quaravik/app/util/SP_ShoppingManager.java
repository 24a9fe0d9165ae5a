/*
 * Keeps the shopping cart as one JSON string in a private SharedPreferences file, converted to and
 * from ShoppingInfoBean by GsonUtil, and announces changes by broadcast. Each mutating method
 * reads the whole cart, edits its list in place, commits it back, then sends one reused Intent
 * carrying SHOPPINGMANAGER_ACTION, so receivers can read the cart again through getInstance. A
 * single instance is created lazily from the first context given. That context is kept for the
 * life of the process and is also the one that sends every broadcast.
 */
package com.quaravik.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.bean.ShoppingInfoBean;

import java.util.ArrayList;

/**
 * 用SharedPreferences保存购物车信息
 *
 */
public class SP_ShoppingManager {
    private static final String SHOPPINGINFO = "shoppinginfo";
    /**
     * Set once by getInstance; later calls return it and ignore their context argument.
     */
    private static SP_ShoppingManager sharedp;
    private SharedPreferences shp;
    private final String APPNAME = "xingshui_shopping";
    private final String UID = "uid";
    GsonUtil<ShoppingInfoBean> gu;
    public final static String SHOPPINGMANAGER_ACTION = "shoppingmanager_action";
    /**
     * 用于管理购物车的广播
     */
    Intent intent = new Intent();
    private Context context;

    private SP_ShoppingManager(Context context) {
        // The same Intent object is reused for every broadcast, so extras put on it persist: the
        // count set by addGoodsBeans also rides along on later delete and clear broadcasts.
        intent.setAction(SHOPPINGMANAGER_ACTION);
        this.context = context;
        shp = context.getSharedPreferences(APPNAME, Context.MODE_PRIVATE);
        gu = new GsonUtil<ShoppingInfoBean>();
    }

    public static SP_ShoppingManager getInstance(Context context) {
        if (null == sharedp) {
            sharedp = new SP_ShoppingManager(context);
        }
        return sharedp;
    }

    private void setShoppingInfo(String shoppingInfo) {
        // commit() is synchronous, so the broadcast sent after it always follows a completed
        // write.
        shp.edit().putString(SHOPPINGINFO, shoppingInfo).commit();
    }

    public ShoppingInfoBean getShoppingInfo() {
        String shoppingInfo = shp.getString(SHOPPINGINFO, null);
        // Returns null when nothing has been stored; after clearGouwuChe it returns a bean with an
        // empty list.
        return shoppingInfo != null ? gu.changeJsonToGson(shoppingInfo) : null;
    }

    /**
     * Total quantity across entries, e.g. counts 2 and 1 give 3; the result is 0 when nothing is
     * stored.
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
     * Decrements the first matching entry's quantity by one, or removes the entry at quantity 1 or
     * less. Stored entries need a non-null goods_id, and a broadcast is sent in every case, even
     * when nothing is stored.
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
        sendManagerBroadcast();
    }

    /**
     * Broadcasts only when a cart was stored. Matches are collected before removal so the list is
     * not modified during the for-each over it.
     */
    public void deleteGoogBean(ArrayList<GoodsBean> goodLists) {

        ArrayList<GoodsBean> deleteLists = new ArrayList<>();

        ShoppingInfoBean siBean = getShoppingInfo();
        if (null != siBean) {
            for (GoodsBean bean : goodLists) {
                for (GoodsBean good : siBean.getShoppingLists()) {
                    if (bean.getGoods_id().equals(good.getGoods_id())) {
                        deleteLists.add(good);
                        break;
                    }
                }
            }
            ArrayList<GoodsBean> shoppingLists = siBean.getShoppingLists();
            for (GoodsBean bean : deleteLists) {
                shoppingLists.remove(bean);
            }
            String changeGsonToJson = gu.changeGsonToJson(siBean);
            setShoppingInfo(changeGsonToJson);
            sendManagerBroadcast();
        }
    }

    /**
     * Adds a new entry with its shoppingCount reset to 1, or increments the existing entry with
     * the same goods_id, e.g. adding an id already held twice makes it 3. For an existing id the
     * passed bean itself is not stored.
     */
    public void addGoodsBeans(GoodsBean goodsBean) {
        long k = System.currentTimeMillis();
        Log.e("2", k + "");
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
                goodsBean.setShoppingCount(1);
                shoppingLists.add(goodsBean);
            } else {
                GoodsBean goodsBean1 = shoppingLists.get(index);
                int shoppingCount = goodsBean1.getShoppingCount();
                shoppingCount++;
                goodsBean1.setShoppingCount(shoppingCount);
            }
        } else {
            goodsBean.setShoppingCount(1);
            shoppingLists.add(goodsBean);
        }
        Log.e("3", System.currentTimeMillis() + "");
        String changeGsonToJson = gu.changeGsonToJson(siBean);
        setShoppingInfo(changeGsonToJson);
        // The extra holds the number of distinct entries, not the total quantity: two of one item
        // and one of another give 2.
        intent.putExtra("count", siBean.getShoppingLists().size());
        sendManagerBroadcast();
    }

    /**
     * Returns the first matching entry's quantity, or 0 when it is absent or nothing is stored;
     * goods_id must be non-null.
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
     * Totals unit price times quantity for each entry. Type "2" activity goods use activity_price
     * while the current time in epoch milliseconds is at or before end_time, and types other than
     * "1" and "2" use activity_price. Everything else, including type "1" and entries without
     * activity_goods, uses all_price. Non-numeric strings throw NumberFormatException.
     */
    public float getShoppingMoney() {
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
                        if (shoppingCount >= num) {
                            activity_price = Float.parseFloat(bean.getAll_price());
                        } else {
                            activity_price = Float.parseFloat(bean.getAll_price());
                        }

                    } else if (bean.getActivity_goods().getType().equals("2")) {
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
        // Writes an empty list instead of removing the key, so readers get a non-null empty cart
        // after the broadcast.
        ShoppingInfoBean siBean = null;
        if (null == siBean) {
            siBean = new ShoppingInfoBean();
            siBean.setShoppingLists(new ArrayList<GoodsBean>());
        }
        String changeGsonToJson = gu.changeGsonToJson(siBean);
        setShoppingInfo(changeGsonToJson);
        sendManagerBroadcast();
    }

    /**
     * Sent through the context kept since the instance was created.
     */
    private void sendManagerBroadcast() {
        context.sendBroadcast(intent);
    }
}
