/*
 * Base for shopping rows whose subclasses fill id and check in handleJson and set holderType to
 * tag their kind.
 */
package com.quaravik.app.bean.newV;

import org.json.JSONObject;

public abstract class ShoppingBean {
	public boolean check;
	protected int id;

	protected int holderType;

	public abstract void handleJson(JSONObject json);
	
	public int getHolderType() {
		return holderType;
	}
	public int getId() {
		return id;
	}
}
