/*
 * Holds one gift entry that is filled either from a goods JSON object or from a coupon JSON
 * object, with both parsers writing into the same fields. holderType records which parser ran:
 * TYPE_BODY for goods and TYPE_BODY1 for coupons.
 */
package com.quaravik.app.bean.newV;

import com.quaravik.app.util.Constants;

import org.json.JSONObject;

public class ShoppingActGift {
	private int id;
	private int number;
	private int stock;
	private int type;
	private int holderType;
	private String name;
	private String alias;
	private String property;
	private String image;
	private String price;
	private boolean checked;

	public void handleGoodsJson(JSONObject json) {
		id = json.optInt("item_id");
		number = json.optInt("item_number");
		type = json.optInt("item_type");
		checked = json.optInt("selected") == 1;
		name = json.optString("name");
		alias = json.optString("alias");
		property = json.optString("property");
		image = json.optString("image");
		stock = json.optInt("stock");

		// The price arrives as an integer in hundredths and is shown with two decimals, so 1999
		// becomes "¥19.99"; a zero, negative or missing price leaves price null.
		int priceI = json.optInt("price");
		if (priceI > 0) {
			price = String.format("¥%.2f", (double)priceI / 100);
		} else price = null;

		holderType = Constants.TYPE_BODY;
	}

	/**
	 * Coupon keys map onto the gift fields: condition goes into alias, validity into property,
	 * amount into number, and worth into price as an unformatted string. type, image and stock are
	 * not touched, so they keep any values from an earlier call.
	 */
	public void handleCouponJson(JSONObject json) {
		id = json.optInt("template");
		name = json.optString("title");
		alias = json.optString("condition");
		property = json.optString("validity");
		number = json.optInt("amount");
		price = json.optString("worth");
		checked = false;
		holderType = Constants.TYPE_BODY1;
	}

	public int getHolderType() {
		return holderType;
	}

	public int getId() {
		return id;
	}

	public int getNumber() {
		return number;
	}

	public int getType() {
		return type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getProperty() {
		return property;
	}

	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}

	public int getStock() {
		return stock;
	}

}
