/*
 * Keeps the app's shopping-cart counts in memory, both as a total and as per-item quantities, and
 * mirrors changes to the server through OKHttpUtils. Creation loads the cart via requestData,
 * which rebuilds both counts from the response. addGoods and updateGoods change the local counts,
 * broadcast "shoppingmanager_action" and send a request at once. decreaseGoods and
 * add(GoodsSpuBean) instead store one pending item and let a Handler flush it after a short delay
 * through updateCartItem, which updates or deletes that item. Each request carries the token from
 * SPManager.
 */
package com.quaravik.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quaravik.app.bean.newV.GoodsSpuBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingManager {

    private static ShoppingManager singleInstance;

    private Context mContext;

    /**
     * Total quantity across all cart entries, kept in step with the per-item counts in jsonObject.
     */
    private int goodsNum;

    /**
     * Per-item quantities keyed by "type$id"; for example, item type 1 with id 42 gives the key
     * "1$42".
     */
    private JSONObject jsonObject;

    private Intent intent;//购物数量变化广播

    private final int UPDATECATITEM = 100;

    /**
     * The single change waiting for the delayed flush. An itemType of -1 means nothing is pending.
     */
    private int itemId;
    private int itemType = -1;
    private int itemCartNum;

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that first builds
     * the instance. Each UPDATECATITEM message flushes the pending change.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == UPDATECATITEM) {
                updateCartItem();
            }
        }
    };

    public static ShoppingManager getInstance(Context context) {
        if (singleInstance == null) {
            singleInstance = new ShoppingManager(context);
        }
        return singleInstance;
    }

    public static ShoppingManager getInstance() {
        // Returns null until getInstance(Context) has run once.
        return singleInstance;
    }

    private ShoppingManager(Context context) {
        // Keeps the application context rather than the caller's, and then immediately loads the
        // cart from the server.
        mContext = context.getApplicationContext();
        jsonObject = new JSONObject();

        requestData();

    }

    /**
     * 获取购物车商品数量
     */
    public int getGoodsNum() {
        return goodsNum;
    }


    /**
     * 获取对应商品数量
     */
    public int getGoodsNum(String itemName) {
        // optInt yields 0 for a missing key.
        return jsonObject == null ? 0 : jsonObject.optInt(itemName);
    }

    /**
     * 设置购物车商品数量
     */
    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
        sendManagerBroadcast();
    }

    /**
     * 设置购物车对应商品数量
     */
    public void setGoodsMap(JSONObject jsonObject) {
        // Replaces the map without sending a broadcast.
        this.jsonObject = jsonObject;
    }

    /**
     * 添加商品到购物车中
     */
    public void addGoods(int item_type, int item_id, int item_number, MyResultCallback listener) {
        String item_name = item_type + "$" + item_id;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        // Local counts change before the request, so listeners see the new total at once. For
        // example, "1$42" holding 2 plus 3 becomes 5, and goodsNum rises by 3. The server result
        // only reaches the listener and does not roll anything back.
        int value = jsonObject.optInt(item_name);
        try {
            goodsNum += item_number;
            jsonObject.put(item_name, value + item_number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendManagerBroadcast();
        String mToken = SPManager.getInstance(mContext).getUserToken();
        OKHttpUtils.addGoods(String.valueOf(item_type), mToken, String.valueOf(item_id), item_number, listener);
    }


    /**
     * 更新购物车中商品
     */
    public void updateGoods(int item_type, int item_id, int item_number, MyResultCallback listener) {
        String item_name = item_type + "$" + item_id;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        int value = jsonObject.optInt(item_name);
        try {
            // Applies the difference: going from 5 to 2 subtracts 5 and then adds 2, so goodsNum
            // drops by 3.
            goodsNum -= value;
            goodsNum += item_number;
            jsonObject.put(item_name, item_number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendManagerBroadcast();
        String mToken = SPManager.getInstance(mContext).getUserToken();
        OKHttpUtils.updateGoods(item_type, mToken, String.valueOf(item_id), item_number, listener);
    }


    /**
     * 减少商品
     */
    public void decreaseGoods(int item_type, int item_id, int item_number) {
        String item_name = item_type + "$" + item_id;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        int value = jsonObject.optInt(item_name);
        try {
            // Counts change locally now, and the new absolute value is queued for the delayed
            // server update. For example, 5 minus 1 stores 4 and lowers goodsNum by 1. When the
            // flush later calls updateGoods, it reads 4 and writes 4, so the total is not changed
            // twice. A value of 0 or less makes the flush delete the item.
            goodsNum -= item_number;
            value -= item_number;
            jsonObject.put(item_name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendManagerBroadcast();
        add(item_id, item_type, value);
    }

    public void requestData() {
        String mToken = SPManager.getInstance(mContext).getUserToken();

        OKHttpUtils.getShoppingList(mToken, null, null, new MyResultCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A null response sets the total to 0 but leaves the per-item map unchanged.
                    if (response == null) {
                        setGoodsNum(0);
                    } else {
                        JSONArray salesArray;
                        int type, id, num;
                        int all_GoodsNum = 0;
                        JSONObject mGoodsJson = new JSONObject();
                        // Items are nested in groups under "sales_entity_list", each with an
                        // "items" array. Every entry adds its quantity to the total and sets its
                        // "type$id" key.
                        salesArray = response.optJSONArray("sales_entity_list");
                        int size = salesArray == null ? 0 : salesArray.length();

                        for (int i = 0; i < size; i++) {
                            JSONArray goodsArray = salesArray.optJSONObject(i).optJSONArray("items");
                            int goodsSize = goodsArray.length();
                            for (int j = 0; j < goodsSize; j++) {
                                JSONObject goodsJson = goodsArray.optJSONObject(j);
                                type = goodsJson.optInt("item_type");
                                id = goodsJson.optInt("item_id");
                                num = goodsJson.optInt("item_number");

                                String key = type + "$" + id;
                                mGoodsJson.put(key, num);
                                all_GoodsNum += num;
                            }
                        }
                        setGoodsNum(all_GoodsNum);
                        setGoodsMap(mGoodsJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failure leaves the previous counts unchanged.
            @Override
            public void onFail(JSONObject response, int error, String msg) {
            }
        });
    }

    /**
     * 清空购物车
     */
    public void clearGouwuChe() {
        // The total and the per-item counts in jsonObject both reset.
        goodsNum = 0;
        // Only the local state is reset; no server request is sent here.
        jsonObject = new JSONObject();
        sendManagerBroadcast();
    }

    public void add(GoodsSpuBean bean) {

        // Queues the bean's cart count for the delayed flush without touching the local counts;
        // updateGoods adjusts them when the flush runs.
        add(bean.getItem_id(), bean.getItem_type(), bean.getCartNum());

    }

    public String getGoodsJsonStr() {
        return jsonObject != null ? jsonObject.toString() : null;
    }

    private void add(int id, int type, int num) {
        // A change to a different item first flushes the pending one so it is not overwritten.
        // Repeated changes to the same item only replace the pending count.
        if (itemId == id && itemType == type) {
            KbLog.e("add111");
        } else {
            KbLog.e("add222");
            updateCartItem();
        }

        itemId = id;
        itemType = type;
        itemCartNum = num;

        // Restarts the 386 ms timer, so rapid changes to one item send a single request carrying
        // the last count.
        myHandler.removeMessages(UPDATECATITEM);
        myHandler.sendEmptyMessageDelayed(UPDATECATITEM, 386);
    }


    /**
     * 发送广播
     */
    private void sendManagerBroadcast() {
        // The intent is built once and reused. setPackage limits delivery to receivers in this app
        // package.
        if (intent == null) {
            intent = new Intent();
            intent.setAction("shoppingmanager_action");
            intent.setPackage("com.quaravik.app");
        }
        mContext.sendBroadcast(intent);
    }

    private void deleteGoods() {
        int type = itemType;
        int id = itemId;
        String item_name = type + "$" + id;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        // Subtracts whatever count the map holds and removes the key before contacting the server.
        // A failed request shows a toast but does not restore the local entry.
        int value = jsonObject.optInt(item_name);
        goodsNum -= value;
        jsonObject.remove(item_name);
        sendManagerBroadcast();

        // The server receives the item as "type:id", unlike the "$" key used in the map.
        String idsStr = type + ":" + id;
        String mToken = SPManager.getInstance(mContext).getUserToken();
        OKHttpUtils.deleteGoods(mToken, idsStr, new MyResultCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }

            @Override
            public void onFail(JSONObject response, int error, String msg) {
                ToastUtil.showShortText(msg);
            }
        });
    }

    /**
     * 更新购物车中的商品
     */
    private void updateCartItem() {
        // Nothing is pending, for example after an earlier flush or before any add.
        if (itemType == -1) {
            return;
        }

        // Drops any queued message, since add() may call this before the timer fires.
        myHandler.removeMessages(UPDATECATITEM);
        int num = itemCartNum;
        if (num <= 0) {
            deleteGoods();
            itemType = -1;
            return;
        }

        int type = itemType;
        int i_id = itemId;
        // The pending marker is cleared before the request, so another flush does not send the
        // same change again.
        itemType = -1;
        updateGoods(type, i_id, num, new MyResultCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onFail(JSONObject response, int error, String msg) {
                ToastUtil.showShortText(msg);
            }
        });
    }
}
