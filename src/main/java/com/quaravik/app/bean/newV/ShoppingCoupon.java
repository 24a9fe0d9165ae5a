/*
 * Holds one coupon parsed from JSON. It carries its own public check flag, holderType and id like
 * ShoppingBean without extending it, and handleJsonData tags it TYPE_BODY.
 */
package com.quaravik.app.bean.newV;

import com.quaravik.app.util.Constants;

import org.json.JSONObject;

public class ShoppingCoupon{
	public boolean check;
	private int holderType;
	private int id;
	private int discount;
	private int discounType;
	private int num;
	private String title; // 标题
	private String condition; // 使用条件
	
	/**
	 * Reads "count" into num and "type" into discounType. Missing keys give 0 or an empty string,
	 * and check is true only when "selected" equals 1.
	 */
	public void handleJsonData(JSONObject json){
		setHolderType(Constants.TYPE_BODY);
		this.id = json.optInt("id");
		this.title = json.optString("title");
		this.discount = json.optInt("discount");
		this.num = json.optInt("count");
		this.discounType = json.optInt("type");
		this.check = json.optInt("selected") == 1;
		this.condition = json.optString("condition");
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setHolderType(int holderType) {
		this.holderType = holderType;
	}
	
	public int getHolderType() {
		return holderType;
	}
	public int getDiscount() {
		return discount;
	}
	
	public int getDiscounType() {
		return discounType;
	}
	public int getNum() {
		return num;
	}
	
	
	public String getTitle() {
		return title;
	}
	
	public String getCondition() {
		return condition;
	}
}
