/*
 * Parses one order summary from JSON into scalar fields and a list of OrderGoodsBean items.
 * handleJson copies each key into its field, runs the raw status through AppUtils.handleStatus,
 * and turns tai_pay, umfintech_pay and cant_supply_refund into booleans that are true only for
 * exactly 1. The item list is built only when item_list is a non-empty array; otherwise goods_list
 * keeps its earlier value, which is null on a fresh bean. Missing keys read as 0 or an empty
 * string.
 */
package com.quaravik.app.bean.newV;

import com.quaravik.app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderBean implements Serializable {

    private String id;
    private String pre_order_id;
    private int type;    //类型：1：普通商品订单 2：聚会礼物订单 3：聚会费用订单
    private String title;// 标题：如果type为2 或者3的时候才有
    private int discount;// 折扣
    private int final_price;// 最终支付金额
    private int status;// 订单状态
    private String statusName;// 订单状态名字
    private int item_number;
    private int extension;
    private int reminder;// 是否提醒评分，1：提醒
    private int pay_method;
    private boolean isTaiPay;
    private boolean cantSupportRefund; //不支持退货退款
    private boolean isUmfPay;

    private ArrayList<OrderGoodsBean> goods_list;


    public void handleJson(JSONObject jsonObject){
        id = jsonObject.optString("id");
        pre_order_id = jsonObject.optString("pre_order_id");
        type = jsonObject.optInt("type");
        title = jsonObject.optString("title");
        discount = jsonObject.optInt("total_discount_price");
        final_price = jsonObject.optInt("final_price");
        // The stored status is whatever AppUtils.handleStatus returns for the raw code, not the
        // raw value itself, so getStatus reports the mapped code.
        status = AppUtils.handleStatus(jsonObject.optInt("status"));
        statusName = jsonObject.optString("status_name");
        item_number = jsonObject.optInt("item_number");
        extension = jsonObject.optInt("extension");
        reminder = jsonObject.optInt("reminder_button");
        pay_method = jsonObject.optInt("pay_method");
        // Any value other than 1, including a missing key read as 0, gives false; the same holds
        // for the next two flags.
        isTaiPay = jsonObject.optInt("tai_pay") == 1;
        isUmfPay = jsonObject.optInt("umfintech_pay") == 1;
        cantSupportRefund = jsonObject.optInt("cant_supply_refund") == 1;
        JSONArray jsonArray = jsonObject.optJSONArray("item_list");
        // A missing or empty item_list does not create an empty list, so callers of getGoods_list
        // can receive null.
        if(jsonArray!=null&&jsonArray.length()>0) {
            int length = jsonArray.length();
            goods_list = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                // Entries are parsed in array order, so goods_list keeps the order of item_list.
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                OrderGoodsBean bean = new OrderGoodsBean();
                bean.handleJson(jsonObj);
                goods_list.add(bean);
            }
        }
    }


    public String getId() {
        return id;
    }

    public String getPre_order_id() {
        return pre_order_id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getDiscount() {
        return discount;
    }

    public int getFinal_price() {
        return final_price;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public int getItem_number() {
        return item_number;
    }

    public int getExtension() {
        return extension;
    }

    public int getPay_method() {
        return pay_method;
    }

    public int getReminder() {
        return reminder;
    }

    public ArrayList<OrderGoodsBean> getGoods_list() {
        return goods_list;
    }

    public boolean isTaiPay() {
        return isTaiPay;
    }

    public boolean isUmfPay() {
        return isUmfPay;
    }

    public boolean isCantSupportRefund() {
        return cantSupportRefund;
    }
}
