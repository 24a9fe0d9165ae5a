/*
 * Holds one order's data as a serializable bean with getter and setter pairs and no logic. It
 * covers header fields such as order number, status texts, addresses and phone numbers, plus the
 * goods in the order and coupon data. Money values and statuses are kept as Strings and are never
 * parsed or checked here, while goods_num and status_num are ints. Java serialization also writes
 * the goods list, voucher and coupons, so those element objects must be serializable too, or
 * writing an instance fails.
 */
package com.quaravik.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderBean implements Serializable {
	private String add_time;
	private String consignee;
	/**
	 * Stored and returned by reference, so callers that change the list change this order's goods.
	 * Nothing here keeps it in step with goods_num.
	 */
	private List<GoodsBean> goods_list;
	private int goods_num;
	private String id;
	private String order_address;
	private String order_number;
	private String order_status;
	private String pay_id;
	/**
	 * Kept as text exactly as set, so any arithmetic on it needs parsing by the caller.
	 */
	private String pay_money;
	private String pay_status;
	private String postscript;
	private String seller_address;
	private String seller_tel;
	private String shipping_status;
	private String shipping_type;
	private String sign_status;
	private String status;
	/**
	 * Set independently of status and order_status; no code here derives one from the others.
	 */
	private int status_num;
	private String tel;
	
	private String goods_amount;
	/**
	 * Package-private, unlike the fields above, so same-package code can read or set it without
	 * the accessors.
	 */
	CouponsBean voucher;
	ArrayList<CouponsBean> coupons;
	
	public String getGoods_amount() {
		return goods_amount;
	}
	public void setGoods_amount(String goods_amount) {
		this.goods_amount = goods_amount;
	}
	public CouponsBean getVoucher() {
		return voucher;
	}
	public void setVoucher(CouponsBean voucher) {
		this.voucher = voucher;
	}
	/**
	 * Returns the stored list itself, or null if setCoupons was never called.
	 */
	public ArrayList<CouponsBean> getCoupons() {
		return coupons;
	}
	public void setCoupons(ArrayList<CouponsBean> coupons) {
		this.coupons = coupons;
	}
	
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getAdd_time() {
		return add_time;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getConsignee() {
		return consignee;
	}

	public void setGoods_list(List<GoodsBean> goods_list) {
		this.goods_list = goods_list;
	}
	public List<GoodsBean> getGoods_list() {
		return goods_list;
	}

	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}
	public int getGoods_num() {
		return goods_num;
	}

	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}

	public void setOrder_address(String order_address) {
		this.order_address = order_address;
	}
	public String getOrder_address() {
		return order_address;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
	public String getOrder_status() {
		return order_status;
	}

	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}
	public String getPay_id() {
		return pay_id;
	}

	public void setPay_money(String pay_money) {
		this.pay_money = pay_money;
	}
	public String getPay_money() {
		return pay_money;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}
	public String getPay_status() {
		return pay_status;
	}

	public void setPostscript(String postscript) {
		this.postscript = postscript;
	}
	public String getPostscript() {
		return postscript;
	}

	public void setSeller_address(String seller_address) {
		this.seller_address = seller_address;
	}
	public String getSeller_address() {
		return seller_address;
	}

	public void setSeller_tel(String seller_tel) {
		this.seller_tel = seller_tel;
	}
	public String getSeller_tel() {
		return seller_tel;
	}

	public void setShipping_status(String shipping_status) {
		this.shipping_status = shipping_status;
	}
	public String getShipping_status() {
		return shipping_status;
	}

	public void setShipping_type(String shipping_type) {
		this.shipping_type = shipping_type;
	}
	public String getShipping_type() {
		return shipping_type;
	}

	public void setSign_status(String sign_status) {
		this.sign_status = sign_status;
	}
	public String getSign_status() {
		return sign_status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus() {
		return status;
	}

	public void setStatus_num(int status_num) {
		this.status_num = status_num;
	}
	public int getStatus_num() {
		return status_num;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getTel() {
		return tel;
	}
}
