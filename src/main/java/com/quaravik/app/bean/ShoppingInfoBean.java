package com.quaravik.app.bean;

import java.util.ArrayList;

/**
 * shoppingLists stays null until setShoppingLists is called, so callers must check it.
 */
public class ShoppingInfoBean {
	private ArrayList<GoodsBean> shoppingLists;

	/**
	 * 获取shoppingLists
	 * @return the shoppingLists
	 */
	public ArrayList<GoodsBean> getShoppingLists() {
		return shoppingLists;
	}

	/**
	 * 设置shoppingLists
	 * @param shoppingLists
	 *            the shoppingLists to set
	 */
	public void setShoppingLists(ArrayList<GoodsBean> shoppingLists) {
		this.shoppingLists = shoppingLists;
	}
}
