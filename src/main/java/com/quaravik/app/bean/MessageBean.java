package com.quaravik.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A message of the XS message centre, filled by Gson. type: "1" order, "2" bill, "3" official,
 * "4" coupons; status "1" means read; create_time is in epoch seconds. couponsList is only sent
 * with coupon messages.
 */
public class MessageBean implements Serializable {
    private String id;
    private String title;
    private String content;
    private String status;
    private String type;
    private String create_time;
    private String parent_id;
    private ArrayList<CouponsBean> couponsList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getParent_id() {
        return parent_id;
    }

    public ArrayList<CouponsBean> getCouponsList() {
        return couponsList;
    }
}
