/*
 * Carries a brand list and a goods-type list together, and is Serializable so the pair can be
 * passed whole. toString shows both lists.
 */
package com.quaravik.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BrandAndGoodsTypeJson implements Serializable{
	private ArrayList<BrandJson> brand_list;
	private ArrayList<GoodsTypeJson> goods_type_list;

	public ArrayList<BrandJson> getBrand_list() {
		return brand_list;
	}

	public void setBrand_list(ArrayList<BrandJson> brand_list) {
		this.brand_list = brand_list;
	}

	public ArrayList<GoodsTypeJson> getGoods_type_list() {
		return goods_type_list;
	}

	public void setGoods_type_list(ArrayList<GoodsTypeJson> goods_type_list) {
		this.goods_type_list = goods_type_list;
	}

	/**
	 * ArrayList.toString calls each element's toString, so the output depends on how BrandJson and
	 * GoodsTypeJson print themselves.
	 */
	@Override
	public String toString() {
		return "BrandAndGoodsTypeJson{" +
				"brand_list=" + brand_list +
				", goods_type_list=" + goods_type_list +
				'}';
	}
}
