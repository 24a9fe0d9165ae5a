package com.quaravik.app.bean;

import java.io.Serializable;

/**
 * The offer a goods item takes part in, filled by Gson. type: "1" buy-and-get-gift, "2" flash
 * sale, "3" brand offer. receiving_num is the quantity that triggers the gift, free_num the gifts
 * per such quantity, end_time the flash-sale end in epoch ms, activity_price the offer price.
 */
public class ActivityGoodsBean implements Serializable {
    private String activity_id;
    private String name;
    private String type;
    private String receiving_num;
    private String free_num;
    private String end_time;
    private String activity_price;
    private GiftsBean gifts_list;

    public String getActivity_id() {
        return activity_id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getReceiving_num() {
        return receiving_num;
    }

    public String getFree_num() {
        return free_num;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getActivity_price() {
        return activity_price;
    }

    public GiftsBean getGifts_list() {
        return gifts_list;
    }
}
