// Stand-in shop server (see ShopServer): the paths and old-style payloads of the XS_* screens
// (api.md §2). They identify the user by user_id instead of a token and read the old beans
// (GoodsBean, OrderBean, CouponsBean, MessageBean, BillBean ...).
package com.quaravik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravik.stubserver.ShopServer.ApiError;
import com.quaravik.stubserver.ShopServer.Req;
import com.quaravik.stubserver.Store.Activity;
import com.quaravik.stubserver.Store.Line;
import com.quaravik.stubserver.Store.OItem;
import com.quaravik.stubserver.Store.Order;
import com.quaravik.stubserver.Store.Sku;
import com.quaravik.stubserver.Store.UCoupon;
import com.quaravik.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class XsApi {
	private XsApi() {
	}

	static void register(final ShopServer s) {
		final Store st = s.store;

		s.route("helper/ad-list", r -> {
			int pos = r.i("type", 1);
			JsonArray a = new JsonArray();
			for (Store.Ad ad : st.ads) {
				if (ad.position == pos) {
					a.add(Js.o("id", String.valueOf(ad.id), "type", ad.goods.isEmpty() ? "1" : "2", "url", st.url(ad.url),
							"image", st.img(ad.image), "bg_image", st.img(ad.image), "name", ad.name));
				}
			}
			return a;
		});
		s.route("helper/ad-goods", r -> {
			Store.Ad found = null;
			for (Store.Ad ad : st.ads) {
				if (String.valueOf(ad.id).equals(r.s("ad_id"))) {
					found = ad;
				}
			}
			if (found == null) {
				throw new ApiError(130010, "广告不存在");
			}
			List<Sku> l = new ArrayList<Sku>();
			for (Integer gid : found.goods) {
				for (Store.Goods g : st.goods) {
					if (g.id == gid) {
						l.addAll(g.skus);
					}
				}
			}
			return oldGoods(s, ShopServer.page(l, r.i("pageNum", 1) - 1, r.i("pageSize", 10)));
		});
		s.route("goods/detail", r -> {
			Sku k = st.skus.get(r.i("goods_id", -1));
			if (k == null) {
				throw new ApiError(150001, "商品不存在或已下架");
			}
			Store.Goods g = k.goods;
			Store.Brand b = st.brands.get(g.brandId);
			JsonArray imgs = Js.a(st.img(g.image));
			return Js.o("goods_id", String.valueOf(k.itemId), "goods_name", k.fullName(), "goods_unit", g.unit,
					"brand_id", String.valueOf(g.brandId), "name", b == null ? "" : b.name, "goods_desc", g.desc,
					"goods_thumb", st.img(k.goods.image), "goods_weight", "", "city_price", Js.yuan(k.originalPrice),
					"all_price", Js.yuan(k.price), "origin", g.origin, "packaging", g.standard, "province", g.producer,
					"production_time", String.valueOf(Store.now() - 30 * 86400L), "storage", g.storage, "shelf_life", g.shelfLife, "standard", g.standard,
					"images", imgs, "goods_desc_images", imgs, "activity_goods", activityGoods(st, k),
					"comment", Js.o("user_id", "", "order_id", "", "userName", "", "content", "", "count", "0"), "amount", String.valueOf(k.stock));
		});
		s.route("order/usable-coupons", r -> {
			User u = UserApi.auth(s, r);
			UserApi.expireCoupons(u);
			int amount = (int) Math.round(parseDouble(r.s("goods_amount")) * 100);
			JsonArray a = new JsonArray();
			for (UCoupon c : u.coupons) {
				if (c.status == 2 && amount >= c.t.condition && "0".equals(c.t.xsKind)) { // online coupons; vouchers are listed by kind 12306
					a.add(oldCoupon(st, c));
				}
			}
			return a;
		});
		s.route("user/coupon-add", r -> {
			User u = UserApi.auth(s, r);
			String code = r.s("couponCode");
			Store.Template t = null;
			for (Store.Template x : st.templates.values()) {
				if (!x.code.isEmpty() && x.code.equalsIgnoreCase(code)) {
					t = x;
				}
			}
			if (t == null) {
				throw new ApiError(180001, "优惠码无效");
			}
			for (UCoupon c : u.coupons) {
				if (c.t == t) {
					throw new ApiError(180002, "您已领取过该优惠券");
				}
			}
			st.message(u, 4, "您收到一张优惠券", "优惠码" + code + "兑换的" + t.title + "已放入您的账户", "").coupons.add(st.giveCoupon(u, t));
			return "领取成功";
		});
		s.route("user/message-list", r -> {
			User u = UserApi.auth(s, r);
			int type = r.i("type", 0);
			int last = r.i("lastid", 0);
			JsonArray a = new JsonArray();
			for (int i = u.msgs.size() - 1; i >= 0 && a.size() < 10; i--) {
				Store.Msg m = u.msgs.get(i);
				if (m.deleted || (type != 0 && m.type != type) || (last > 0 && m.id >= last)) {
					continue;
				}
				JsonArray coupons = new JsonArray();
				for (UCoupon c : m.coupons) {
					coupons.add(oldCoupon(st, c));
				}
				a.add(Js.o("id", String.valueOf(m.id), "title", m.title, "content", m.content, "status", m.read ? "1" : "0",
						"type", String.valueOf(m.type), "create_time", String.valueOf(m.created), "parent_id", m.parentId,
						"couponsList", coupons));
			}
			return a;
		});
		s.route("user/message-read", r -> {
			for (Store.Msg m : messages(s, r)) {
				m.read = true;
			}
			return "已读";
		});
		s.route("user/message-delete", r -> {
			for (Store.Msg m : messages(s, r)) {
				m.deleted = true;
			}
			return "删除成功";
		});
		s.route("user/bill-list", r -> {
			User u = UserApi.auth(s, r);
			int year = r.i("year", Calendar.getInstance().get(Calendar.YEAR));
			Map<String, List<Order>> bills = bills(st, u, year);
			JsonArray list = new JsonArray();
			int refund = 0;
			for (Map.Entry<String, List<Order>> e : bills.entrySet()) {
				int money = 0;
				for (Order o : e.getValue()) {
					money += o.finalPrice;
					refund += o.refunded;
				}
				long[] range = monthRange(e.getKey());
				boolean settled = range[1] < Store.now();
				list.add(Js.o("id", e.getKey(), "create_time", String.valueOf(range[0]), "end_time", String.valueOf(range[1]),
						"money", Js.yuan(money), "refund_time", String.valueOf(range[1] + 15 * 86400L), "status", settled ? "1" : "0"));
			}
			return Js.o("list", list, "refundMoney", Js.yuan(refund));
		});
		s.route("user/bill-detail", r -> {
			User u = UserApi.auth(s, r);
			String id = r.s("bill_id");
			List<Order> l = id.length() == 6 ? bills(st, u, Integer.parseInt(id.substring(0, 4))).get(id) : null;
			if (l == null) {
				throw new ApiError(180010, "账单不存在");
			}
			JsonArray orders = new JsonArray();
			int count = 0, coupons = 0;
			for (Order o : l) {
				JsonArray goods = new JsonArray();
				for (OItem i : o.items) {
					goods.add(Js.o("goods_id", String.valueOf(i.itemId), "goods_thumb", i.image, "goods_number", String.valueOf(i.number)));
				}
				orders.add(Js.o("id", String.valueOf(o.id), "order_number", o.title, "goods_amount", Js.yuan(o.total),
						"pay_money", Js.yuan(o.finalPrice), "add_time", String.valueOf(o.created), "goods_num", o.count(),
						"goods_list", goods));
				count += o.total;
				coupons += o.couponDiscount + o.actDiscount;
			}
			// whole yuan: AccountOrderDetailsBean holds the totals as int
			return Js.o("orderList", orders, "countMoney", Math.round(count / 100.0), "couponsMoney", Math.round(coupons / 100.0),
					"accountMoney", Math.round((count - coupons) / 100.0));
		});
	}

	static double parseDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The user's messages named in "messages" (a JSON array of the app's MessageBean). */
	static List<Store.Msg> messages(ShopServer s, Req r) {
		User u = UserApi.auth(s, r);
		Set<String> ids = new HashSet<String>();
		JsonElement e = Js.parse(r.s("messages"));
		if (e != null && e.isJsonArray()) {
			for (JsonElement m : e.getAsJsonArray()) {
				ids.add(Js.str(m.getAsJsonObject(), "id", ""));
			}
		}
		List<Store.Msg> l = new ArrayList<Store.Msg>();
		for (Store.Msg m : u.msgs) {
			if (ids.contains(String.valueOf(m.id))) {
				l.add(m);
			}
		}
		return l;
	}

	/** Monthly-account statements: orders paid with the monthly account, by month (id "yyyyMM"). */
	static Map<String, List<Order>> bills(Store st, User u, int year) {
		Map<String, List<Order>> m = new LinkedHashMap<String, List<Order>>();
		for (Order o : st.ordersOf(u)) {
			if (!o.paid || !"monthly".equals(o.paidBy)) {
				continue;
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(o.paidAt * 1000);
			if (c.get(Calendar.YEAR) != year) {
				continue;
			}
			String id = String.format("%04d%02d", year, c.get(Calendar.MONTH) + 1);
			m.computeIfAbsent(id, x -> new ArrayList<Order>()).add(o);
		}
		return m;
	}

	static long[] monthRange(String id) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(id.substring(0, 4)), Integer.parseInt(id.substring(4)) - 1, 1);
		long start = c.getTimeInMillis() / 1000;
		c.add(Calendar.MONTH, 1);
		return new long[]{start, c.getTimeInMillis() / 1000 - 1};
	}

	static JsonElement activityGoods(Store st, Sku k) {
		Store.XsActivity x = xsActivity(st, k);
		if (x != null) {
			return Js.o("activity_id", String.valueOf(x.id), "name", x.title, "type", String.valueOf(x.type), "receiving_num", "1",
					"free_num", "0", "end_time", String.valueOf(x.ends * 1000), "activity_price", Js.yuan(x.price(k)), "gifts_list", null);
		}
		for (Activity a : st.activities) {
			if (a.sellerId == k.goods.sellerId && a.giftItem > 0 && st.skus.containsKey(a.giftItem)) {
				Sku g = st.skus.get(a.giftItem);
				return Js.o("activity_id", String.valueOf(a.id), "name", a.title, "type", "1",
						"receiving_num", String.valueOf((a.threshold + k.price - 1) / k.price), "free_num", String.valueOf(a.giftNumber), "end_time", "0",
						"activity_price", Js.yuan(k.price),
						"gifts_list", Js.o("goods_id", String.valueOf(g.itemId), "goods_name", g.fullName(), "goods_thumb", st.img(g.goods.image),
								"goods_unit", g.goods.unit, "goods_num", String.valueOf(a.giftNumber), "gifts_num", a.giftNumber));
			}
		}
		return null;
	}

	/** The running flash sale or brand offer of the goods, or null. */
	static Store.XsActivity xsActivity(Store st, Sku k) {
		for (Store.XsActivity a : st.xsActivities) {
			if (a.has(k)) {
				return a;
			}
		}
		return null;
	}

	static JsonArray oldGoods(ShopServer s, List<Sku> skus) {
		JsonArray a = new JsonArray();
		for (Sku k : skus) {
			a.add(Js.o("goods_id", String.valueOf(k.itemId), "goods_name", k.fullName(), "goods_number", "0",
					"goods_thumb", s.store.img(k.goods.image), "city_price", Js.yuan(k.originalPrice), "all_price", Js.yuan(k.price),
					"goods_unit", k.goods.unit, "amount", String.valueOf(k.stock), "goods_area_id", "",
					"activity_goods", activityGoods(s.store, k)));
		}
		return a;
	}

	/** goods/list of the XS home: activity_id ("0" none, "1" gift, "2" flash, "3" brand), brand_id, goods_type_id, page (1-based). */
	static JsonArray goodsList(ShopServer s, Req r) {
		Store st = s.store;
		String act = r.s("activity_id");
		List<Sku> l = new ArrayList<Sku>();
		for (Store.Goods g : st.goods) {
			if (r.i("brand_id", 0) > 0 && g.brandId != r.i("brand_id", 0)) {
				continue;
			}
			if (r.i("goods_type_id", 0) > 0 && g.categoryId != r.i("goods_type_id", 0)) {
				continue;
			}
			for (Sku k : g.skus) {
				JsonElement in = activityGoods(st, k);
				if (!act.isEmpty() && !"0".equals(act) && (in == null || !act.equals(Js.str(in.getAsJsonObject(), "type", "")))) {
					continue;
				}
				l.add(k);
			}
		}
		return oldGoods(s, ShopServer.page(l, r.i("page", 1) - 1, 10));
	}

	/** A coupon as the XS screens read it; coupons apply to all goods of the shop. */
	static JsonObject oldCoupon(Store st, UCoupon c) {
		Store.Template t = c.t;
		JsonArray goods = new JsonArray();
		for (Integer id : st.skus.keySet()) {
			goods.add(String.valueOf(id));
		}
		String num = t.resultType == 2 ? String.valueOf(t.result / 10.0) : UserApi.trim(Js.yuan(t.result));
		return Js.o("id", c.id, "name", t.title, "title", t.title, "start_time", String.valueOf(c.got * 1000),
				"end_time", String.valueOf(c.expires * 1000), "type_num", num, "type_name", t.resultType == 2 ? "折" : "元",
				"discount", num, "state", c.status == 3 ? "1" : "0", "goods_name", "", "goods_id", goods,
				"type", "12306".equals(t.xsKind) ? "3" : t.resultType == 2 ? "2" : "1", "least", UserApi.trim(Js.yuan(t.condition)), "condition", UserApi.condition(t));
	}

	/** kind "0" online / "1" offline / "12306" vouchers (the template's seed xs_kind) / "2" unusable (used or expired). */
	static JsonArray oldCoupons(ShopServer s, User u, String kind) {
		JsonArray a = new JsonArray();
		for (UCoupon c : u.coupons) {
			boolean unusable = c.status != 2;
			if ("2".equals(kind) ? unusable : c.t.xsKind.equals(kind.isEmpty() ? "0" : kind) && !unusable) {
				a.add(oldCoupon(s.store, c));
			}
		}
		return a;
	}

	static int xsStatus(Order o) {
		switch (o.status) {
			case 5:
				return 4;
			case 4:
				return 5;
			case 6:
			case 7:
				return 6;
			default:
				return o.status;
		}
	}

	static JsonObject oldOrder(ShopServer s, Order o) {
		Store st = s.store;
		JsonArray goods = new JsonArray();
		for (OItem i : o.items) {
			goods.add(Js.o("goods_id", String.valueOf(i.itemId), "goods_name", i.name + " " + i.standard,
					"goods_number", String.valueOf(i.number), "goods_thumb", i.image, "city_price", Js.yuan(i.price),
					"all_price", Js.yuan(i.price * i.number), "goods_unit", "", "amount", String.valueOf(i.number)));
		}
		Store.Seller sel = st.sellers.get(o.sellerId);
		Store.Addr a = o.addr;
		String payId = "balance".equals(o.paidBy) ? "4" : !o.xsPayId.isEmpty() ? o.xsPayId : o.cod ? "3" : "2";
		return Js.o("add_time", String.valueOf(o.created), "consignee", a == null ? "" : a.name, "goods_list", goods,
				"goods_num", o.count(), "id", String.valueOf(o.id),
				"order_address", a == null ? "" : a.province + a.city + a.area + a.address, "order_number", o.title,
				"order_status", String.valueOf(o.status == 4 ? 2 : 1), "pay_id", payId, "pay_money", Js.yuan(o.finalPrice),
				"pay_status", o.paid ? "1" : "0", "postscript", o.postscript,
				"seller_address", sel == null ? "" : sel.address, "seller_tel", sel == null ? "" : sel.tel,
				"shipping_status", o.status == 3 ? "1" : o.status == 5 ? "2" : "0", "shipping_type", "1",
				"sign_status", o.status == 5 ? "1" : "0", "status", OrderApi.STATUS_NAMES[o.status], "status_num", xsStatus(o),
				"tel", a == null ? "" : a.phone, "goods_amount", Js.yuan(o.total), "voucher", null, "coupons", new JsonArray());
	}

	static JsonArray oldOrders(ShopServer s, User u, String status) {
		int want = status.isEmpty() ? 0 : Integer.parseInt(status);
		JsonArray a = new JsonArray();
		for (Order o : s.store.ordersOf(u)) {
			if (!o.deleted && (want == 0 || xsStatus(o) == want)) {
				a.add(oldOrder(s, o));
			}
		}
		return a;
	}

	/** The unused coupon of this XS kind and id that the user holds; null if none. */
	static UCoupon held(User u, String kind, String id) {
		for (UCoupon c : u.coupons) {
			if (c.status == 2 && kind.equals(c.t.xsKind) && String.valueOf(c.id).equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** XS order/add ("balance"): JsonComfirmBean, whose error is a list of {content}. */
	static Object addOrder(ShopServer s, Req r) {
		Store st = s.store;
		try {
			User u = UserApi.auth(s, r);
			Store.Addr a = st.addr(u, r.s("address_id"));
			if (a == null) {
				throw new ApiError(160001, "请选择收货地址");
			}
			String coupon = r.has("couponId") ? r.s("couponId").split(",")[0] : "-1";
			Map<String, Line> saved = u.cart;
			u.cart = new LinkedHashMap<String, Line>(); // the goods lines sent stand in for the cart while settling
			int preId;
			try {
				JsonElement goods = Js.parse(r.s("goods"));
				if (goods != null && goods.isJsonArray()) {
					for (JsonElement e : goods.getAsJsonArray()) {
						JsonObject g = e.getAsJsonObject();
						Sku k = st.skus.get(Js.num(g, "id", -1));
						if (k == null) {
							throw new ApiError(150001, "商品不存在或已下架");
						}
						GoodsApi.line(u.cart, k).number = Math.max(1, Js.num(g, "count", 1));
					}
				}
				GoodsApi.Calc c = GoodsApi.calc(st, u, "-1");
				c.met.replaceAll((seller, acts) -> new ArrayList<Activity>()); // the main app's seller activities, which no XS screen shows, stay with its own orders
				c.chosen = held(u, "0", coupon); // reckoned as XS_ConfirmOrderActivity does, on list prices
				if (c.chosen != null && c.chosen.t.resultType == 2) {
					c.coupon = GoodsApi.couponDiscount(c.chosen.t, c.total);
				} else if (c.chosen != null) {
					for (Line l : c.selected) { // a money-off coupon takes its sum off each line reaching least
						if (st.skus.get(l.id).price * l.number >= c.chosen.t.condition) {
							c.coupon += c.chosen.t.result;
						}
					}
				}
				GoodsApi.checkSettle(st, c);
				preId = OrderApi.create(s, u, c, a, "3".equals(r.s("pay_id")), r.s("postscript"));
			} finally {
				u.cart = saved;
			}
			List<Order> placed = st.group(u, String.valueOf(preId));
			UCoupon voucher = held(u, "12306", r.s("voucher_id").split(",")[0]);
			int voucherLeft = voucher == null ? 0 : voucher.t.result;
			for (Order o : placed) {
				o.xsPayId = r.s("pay_id");
				o.voucherId = voucher == null ? 0 : voucher.id;
				for (OItem i : o.items) { // goods of a flash sale or brand offer are charged its price
					Sku k = st.skus.get(i.itemId);
					Store.XsActivity x = xsActivity(st, k);
					if (x != null) {
						o.actDiscount += (i.price - x.price(k)) * i.number;
						i.price = x.price(k);
					}
				}
				int off = Math.min(voucherLeft, Math.max(0, o.total - o.actDiscount - o.couponDiscount));
				voucherLeft -= off;
				o.couponDiscount += off;
				o.finalPrice = Math.max(0, o.total - o.actDiscount - o.couponDiscount) + o.freight;
			}
			if (voucher != null) {
				voucher.status = 3;
			}
			String orderId = String.valueOf(placed.get(0).id);
			return new ShopServer.Body(Js.o("success", 1, "error", new JsonArray(), "code", 0, "data", Js.o("order_id", orderId)));
		} catch (ApiError e) {
			return new ShopServer.Body(Js.o("success", 0, "error", Js.a(Js.o("content", e.getMessage())), "code", e.code, "data", null));
		}
	}
}
