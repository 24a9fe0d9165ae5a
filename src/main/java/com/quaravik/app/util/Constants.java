/*
 * Collects app-wide values: page size, broadcast action strings, list item view types, and
 * product, order and button codes. It also holds non-final static flags and brandId, which any
 * code can change, so they act as shared state across the whole process.
 */
package com.quaravik.app.util;

public class Constants {
	//分页参数
	public static final int PAGESIZE = 10;
	
	//极光推送的广播
	public static final String WEBBROADCASTRECEIVE = "com.quaravik.app.web_broadcast_action";
	
	//首页商品类型
	public static int TYPE_HEAD = 100;
	/**
	 * Unlike most codes here, these view types are not final, so they can be reassigned at run
	 * time.
	 */
	public static int TYPE_BODY = 101;
	public static int TYPE_BODY1 = 102;
	public static int TYPE_FOOT = 109;
	public static final int BTDEFAULT = -1;//类型为-1则是默认没有设定值
	
	//商品种类
	public static final int NORMAL = 1;//正常商品
	public static final int DISABLE = 3;//下架商品
	
	//购物车操作Action
	public static final String SHOPPINGMANAGER_ACTION = "shoppingmanager_action";
	
	//购物车是否全选
	public static final int CLOSE = 1;//关闭
	public static final int SELECTED = 2;//打开
	
	//订单状态
	public static final int ORDER_UNPAY = 1;//未支付，待付款
	/**
	 * Order status codes run from 1 to 8 without gaps and overlap numerically with the button
	 * codes below, so a value means something only within its own set.
	 */
	public static final int ORDER_UNPENDING = 2;//待审核，待发货
	public static final int ORDER_UNDELIVERED = 3;//待发货
	public static final int ORDER_CANCELED = 4;//已取消
	public static final int ORDER_DELIVERED = 5;//已发货
	public static final int ORDER_REFUNDING = 6;//退款中
	public static final int ORDER_REFUND = 7;//已退款
	public static final int ORDER_PAYING = 8;//支付中，正在请求支付结果
	
	
	
	
	//我的界面按钮
	public static final int PAY = 5;//付款
	public static final int RECEIVING = 4;//收货
	public static final int REMIND = 6;//提醒发货
	public static final int REBUY = 8;//再次购买
	public static final int EXTENSIONRECEIVE = 7;//延长收货
	public static final int CANCE = 2;//取消
	public static final int CLOSEDEAL = 3;//删除
	public static final int PAYANDRECEIVE = 9;//付款或者确认收货
	
	//支付结果
	public static final int PayResult = 123;

	//灰盒子用户名
	public static final String BTEG_ACCOUNT = "BTEG_ACCOUNT";
	
	//通知H5页面重新请求数据
	public static boolean needRefreshWebViewData = false;
	//登录页面的广播
	public static final String TO_LOGINPAGE_ACTION = "com.quaravik.app.login_page_action";
	//通知H5详情页面重新请求数据
	public static boolean needRefreshOrderDetail = false;
	//需要刷新订单列表
	public static boolean needRefreshOrderList = false;
	/**
	 * Starts as null and stays null until some code assigns it.
	 */
	public static String brandId = null;
	//需要刷新待支付订单列表
	public static boolean needRefreshUnpayOrderList = false;
	//需要刷新全部订单列表
	public static boolean needRefreshAllOrderList = false;
}
