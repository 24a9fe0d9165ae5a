/*
 * Holds one cart goods row filled by handleJson and tagged TYPE_BODY from construction. Quantity,
 * stock and the sale and original prices are kept as the raw integers from the JSON. An optional
 * activity object is parsed into a ShoppingAct.
 */
package com.quaravik.app.bean.newV;

import com.quaravik.app.util.Constants;

import org.json.JSONObject;

public class ShoppingGoods extends ShoppingBean {
	private int num;
	private int stock;
	private int type;
	private int price;
	private int originPrice;
	private String name;
	private String alias;
	private String image;
	private String standard;
	private String property;
	private ShoppingAct goodsAct;

	public ShoppingGoods() {
		super();
		holderType = Constants.TYPE_BODY;
	}

	public void handleJson(JSONObject json) {
		// Only a "selected" value of 1 counts as checked; any other value, or a missing one,
		// leaves the row unchecked.
		check = json.optInt("selected") == 1;
		type = json.optInt("item_type");
		id = json.optInt("item_id");
		num = json.optInt("item_number");
		stock = json.optInt("available_stock");
		price = json.optInt("sale_price");
		originPrice = json.optInt("original_price");
		name = json.optString("name");
		alias = json.optString("alias");
		image = json.optString("image");
		standard = json.optString("standard");
		property = json.optString("property");

		// Here activity_list is a single object, not an array. When it is absent or has no keys,
		// goodsAct is reset to null, so a reused instance drops its old activity.
		JSONObject subJson = json.optJSONObject("activity_list");
		if (subJson != null&&subJson.length()>0) {
			goodsAct = new ShoppingAct();
			goodsAct.handleShopJson(subJson);
		} else
			goodsAct = null;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getType() {
		return type;
	}

	public int getNum() {
		return num;
	}

	public int getStock() {
		return stock;
	}

	public int getPrice() {
		return price;
	}

	public int getOriginPrice() {
		return originPrice;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getImage() {
		return image;
	}

	public String getStandard() {
		return standard;
	}

	public String getProperty() {
		return property;
	}

	public ShoppingAct getGoodsAct() {
		return goodsAct;
	}
}
