/*
 * Holds one gift entry: goods id, name, thumbnail and unit as strings. It has two quantities of
 * different types: goods_num, a string, and gifts_num, an int.
 */
package com.quaravik.app.bean;

import java.io.Serializable;

public class GiftsBean implements Serializable {
    private String goods_id;
    private String goods_name;
    private String goods_thumb;
    private String goods_unit;
    private String goods_num;
    /**
     * gifts_num is an int and defaults to 0. goods_num is a string and stays null until set.
     */
    private int gifts_num;

    public int getGifts_num() {
		return gifts_num;
	}

	/**
	 * No range check is made, so negative or zero values are stored as given.
	 */
	public void setGifts_num(int gifts_num) {
		this.gifts_num = gifts_num;
	}

	public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }
    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }
    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }
    public void setGoods_unit(String goods_unit) {
        this.goods_unit = goods_unit;
    }
    public void setGoods_num(String goods_num) {
        this.goods_num = goods_num;
    }
    public String getGoods_id() {
        return goods_id;
    }
    public String getGoods_thumb() {
        return goods_thumb;
    }
    public String getGoods_name() {
        return goods_name;
    }
    public String getGoods_unit() {
        return goods_unit;
    }
    public String getGoods_num() {
        return goods_num;
    }

}
