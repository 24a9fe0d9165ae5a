// Stand-in shop server (see ShopServer): order/* (creation, payment, lists, detail, status
// changes), ticket/* (returns) and umfintech/* (bank-card quick pay, which never pays).
package com.quaravik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaravik.stubserver.ShopServer.ApiError;
import com.quaravik.stubserver.ShopServer.Req;
import com.quaravik.stubserver.Store.Activity;
import com.quaravik.stubserver.Store.Line;
import com.quaravik.stubserver.Store.OItem;
import com.quaravik.stubserver.Store.Order;
import com.quaravik.stubserver.Store.Sku;
import com.quaravik.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OrderApi {
	private OrderApi() {
	}

	static final String[] STATUS_NAMES = {"", "待付款", "待发货", "待收货", "已取消", "已收货", "退款中", "已退款", "支付中"};

	interface Pay {
		/** Deducts amount from the account or throws. */
		void take(User u, int amount);
	}

	static void register(final ShopServer s) {
		final Store st = s.store;

		// ---------------------------------------------------------------- creation
		s.route("order/add", r -> {
			if (r.xs()) {
				return XsApi.addOrder(s, r);
			}
			User u = UserApi.auth(s, r);
			Map<Integer, Integer> groups = GoodsApi.groups(r);
			Store.Addr a = st.addr(u, r.s("address"));
			if (a == null) {
				throw new ApiError(160001, "请选择收货地址");
			}
			GoodsApi.Calc c = GoodsApi.calc(st, u, r.has("coupon") ? r.s("coupon") : null, groups);
			c.gifts = GoodsApi.gifts(r);
			GoodsApi.checkSettle(st, c);
			boolean cod = "1".equals(r.s("pay_method"));
			int preId = create(s, u, c, a, cod, r.s("postscript"));
			return Js.o("type", cod ? 1 : 0, "order_id", String.valueOf(preId));
		});

		// ---------------------------------------------------------------- payment
		s.route("order/pay-info", r -> {
			User u = UserApi.auth(s, r);
			int amount = amount(payable(st, u, r.s("order_id")));
			JsonObject svc = st.service;
			int monthRem = u.monthAll - u.monthUsed, quotaRem = u.quotaAll - u.quotaUsed, creditRem = u.creditAll - u.creditUsed;
			return Js.o("order_pay", amount,
					"balance_info", "预付款余额￥" + Js.yuan(u.balance), "balance_usable", u.balance >= amount ? 1 : 0,
					"ali_info", "", "alipay_usable", 1, "weixin_info", "", "weixin_usable", 1,
					"month_all", u.monthAll, "month_remaining", monthRem, "month_usable", u.monthAll > 0 && monthRem >= amount ? 1 : 0,
					"month_info", monthRem >= amount ? "" : "账期可用额度不足",
					"credit_usable", u.creditAll > 0 && creditRem >= amount ? 1 : 0,
					"quota_all", u.quotaAll, "quota_remaining", quotaRem, "quota_usable", u.quotaAll > 0 && quotaRem >= amount ? 1 : 0,
					"quota_info", quotaRem >= amount ? "" : "可用额度不足",
					"umf_usable", 1, "umf_name", "银行卡快捷支付", "umf_info", "支持储蓄卡、信用卡",
					"tai_usable", Js.num(svc, "tai_usable", 0), "tai_info", "提交后请在电脑端完成支付",
					"up_weixin_usable", Js.num(svc, "up_weixin_usable", 0), "up_mini_usable", Js.num(svc, "up_mini_usable", 0),
					"up_alipay_usable", Js.num(svc, "up_alipay_usable", 0), "up_yunpay_usable", Js.num(svc, "up_yunpay_usable", 1));
		});
		ledger(s, "order/balance-pay", "balance", (u, amt) -> {
			if (u.balance < amt) {
				throw new ApiError(120010, "预付款余额不足");
			}
			u.balance -= amt;
		});
		ledger(s, "order/monthly-pay", "monthly", (u, amt) -> u.monthUsed = draw(u.monthAll, u.monthUsed, amt, 120011, "账期可用额度不足"));
		ledger(s, "order/credit-pay", "credit", (u, amt) -> u.creditUsed = draw(u.creditAll, u.creditUsed, amt, 120012, "授信额度不足"));
		ledger(s, "order/quota-pay", "quota", (u, amt) -> u.quotaUsed = draw(u.quotaAll, u.quotaUsed, amt, 120013, "可用额度不足"));
		s.route("order/tai-pay", r -> {
			for (Order o : due(s, r)) {
				o.taiSubmitted = true;
				o.log("提交资质审核支付");
			}
			return null;
		});
		s.route("order/alipay", r -> {
			List<Order> due = due(s, r);
			String biz = "{\"out_trade_no\":\"" + r.s("order_id") + "\",\"total_amount\":\"" + Js.yuan(amount(due))
					+ "\",\"subject\":\"" + due.get(0).title + "\"}";
			// The sign value is random hex from nonce and no sign_type is sent, unlike a real
			// Alipay app order string, whose sign is an RSA signature over the other parameters
			// that Alipay verifies before it takes any payment.
			String sign = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&biz_content="
					+ java.net.URLEncoder.encode(biz, java.nio.charset.StandardCharsets.UTF_8) + "&sign=" + nonce(st);
			return Js.o("sign", sign);
		});
		s.route("order/wechat-pay", r -> {
			int amount = amount(due(s, r));
			// Here prepayid and sign are random hex, whereas WeChat Pay app payment needs a prepay
			// id issued by its unified-order call and a sign computed over these fields with the
			// merchant key, so the WeChat SDK could not complete a payment with them.
			return Js.o("appid", "wx0000000000000000", "partnerid", "1900000109", "prepayid", "wx" + nonce(st),
					"noncestr", nonce(st), "timestamp", (int) Store.now(), "package", "Sign=WXPay", "sign", nonce(st).toUpperCase(),
					"total_fee", amount);
		});
		s.route("order/up-pay", r -> {
			String type = r.s("type");
			if (!type.equals("up_alipay") && !type.equals("up_weixin") && !type.equals("up_yunpay")) {
				throw new ApiError(120020, "不支持的支付方式");
			}
			JsonObject req = Js.o("msgType", type, "merOrderId", r.s("order_id"), "totalAmount", amount(due(s, r)));
			if (type.equals("up_yunpay")) {
				req.addProperty("tn", String.valueOf(Store.now()) + st.rnd.nextInt(1000000));
			}
			return Js.o("appPayRequest", req, "errMsg", "");
		});
		s.route("order/query-up-pay", r -> {
			boolean paid = true;
			for (Order o : orders(s, r)) {
				paid &= o.paid;
			}
			return Js.o("result", paid);
		});

		// ---------------------------------------------------------------- lists, detail
		s.route("order/order-list", r -> {
			User u = UserApi.auth(s, r);
			if (r.xs()) {
				return XsApi.oldOrders(s, u, r.s("status"));
			}
			int want = r.i("status", 0);
			int st2 = want == 4 ? 5 : want;
			List<Order> l = new ArrayList<Order>();
			for (Order o : st.ordersOf(u)) {
				if (!o.deleted && (want == 0 || o.status == st2)) {
					l.add(o);
				}
			}
			JsonArray a = new JsonArray();
			for (Order o : r.page(l, "page_num")) {
				a.add(listJson(st, o));
			}
			return a;
		});
		s.route("order/order-detail", r -> {
			Order o = one(s, r);
			if (r.xs()) {
				return XsApi.oldOrder(s, o);
			}
			return detail(s, o, r.i("type", 1));
		});

		// ---------------------------------------------------------------- status changes
		s.route("order/close", r -> {
			Order o = one(s, r);
			if (o.status != 1 || o.paid) {
				throw new ApiError(160010, "该订单不能关闭");
			}
			cancel(st, o, "关闭交易");
			return UserApi.done(r, "订单已关闭");
		});
		s.route("order/cancel-order", r -> {
			int n = 0;
			for (Order o : orders(s, r)) {
				if (!o.paid && (o.status == 1 || o.status == 2)) {
					cancel(st, o, r.s("reason"));
					n++;
				}
			}
			if (n == 0) {
				throw new ApiError(160010, "该订单当前状态不能取消");
			}
			return UserApi.done(r, "订单已取消");
		});
		s.route("order/delete-order", r -> {
			Order o = one(s, r);
			if (o.status != 4 && o.status != 5 && o.status != 7) {
				throw new ApiError(160011, "该订单不能删除");
			}
			o.deleted = true;
			return UserApi.done(r, "订单已删除");
		});
		s.route("order/confirm-receive", r -> {
			Order o = one(s, r);
			if (o.status != 3) {
				throw new ApiError(160012, "该订单不能确认收货");
			}
			o.status = 5;
			o.log("确认收货");
			return UserApi.done(r, "已确认收货");
		});
		s.route("order/order-extend", r -> {
			Order o = one(s, r);
			if (o.status != 3 || o.extension != 1) {
				throw new ApiError(160013, "该订单不能延长收货");
			}
			o.extension = 0;
			o.receiveDeadline += 72 * 3600L;
			o.log("延长收货");
			return null;
		});
		s.route("order/remind", r -> {
			Order o = one(s, r);
			if (o.status != 2) {
				throw new ApiError(160014, "该订单不需要提醒发货");
			}
			if (o.reminder == 2) {
				throw new ApiError(160015, "已提醒卖家发货，请耐心等待");
			}
			o.reminder = 2;
			o.log("提醒发货");
			return UserApi.done(r, "已提醒卖家发货");
		});
		s.route("order/rebuy", r -> {
			Order o = one(s, r);
			User u = st.users.get(o.uid);
			JsonArray invalid = new JsonArray(), shortL = new JsonArray();
			for (OItem i : o.items) {
				Sku k = st.skus.get(i.itemId);
				if (k == null) {
					invalid.add(i.image);
					continue;
				}
				Line l = u.cart.get(k.key());
				int have = l == null ? 0 : l.number;
				int add = Math.min(i.number, k.stock - have);
				if (add < i.number) {
					shortL.add(i.image);
				}
				if (add > 0) {
					l = GoodsApi.line(u.cart, k);
					l.number = have + add;
					l.selected = true;
				}
			}
			JsonObject res = new JsonObject();
			if (invalid.size() > 0) {
				res.add("invalid", Js.o("invalid_message", "以下商品已失效，未加入购物车", "invalid_list", invalid));
			}
			if (shortL.size() > 0) {
				res.add("short", Js.o("short_message", "以下商品库存不足，已按库存加入购物车", "short_list", shortL));
			}
			return res;
		});

		// ---------------------------------------------------------------- returns
		s.route("ticket/ticket-price", r -> {
			Order o = one(s, r);
			checkReturnable(o);
			return Js.o("price", ticketPrice(o, parseItems(o, r.s("items"))));
		});
		s.route("ticket/refund-order", r -> {
			Order o = one(s, r);
			checkReturnable(o);
			Map<OItem, Integer> items = parseItems(o, r.s("items"));
			if (!r.has("reason")) {
				throw new ApiError(170003, "请选择退款原因");
			}
			int type = r.i("type", 0);
			if (type != 1 && type != 2) {
				throw new ApiError(170004, "请选择退款类型");
			}
			int price = ticketPrice(o, items);
			o.refunded += price;
			JsonArray goods = new JsonArray(), images = new JsonArray();
			for (Map.Entry<OItem, Integer> e : items.entrySet()) {
				e.getKey().returned += e.getValue();
				goods.add(Js.o("order_item_id", e.getKey().orderItemId, "name", e.getKey().name, "number", e.getValue()));
			}
			for (String name : r.s("images").split(",")) {
				if (st.uploads.containsKey(name.trim())) {
					images.add(s.url() + "upload/" + name.trim());
				}
			}
			o.tickets.add(Js.o("type", type, "goods", goods, "price", price, "reason", r.s("reason"),
					"description", r.s("description"), "images", images));
			o.status = 6;
			o.log(type == 1 ? "申请退款" : "申请退货退款");
			st.message(st.users.get(o.uid), 1, "退款申请已提交", "订单" + o.title + "的退款申请已提交，退款金额￥" + Js.yuan(price), String.valueOf(o.id));
			return "退款申请已提交";
		});

		// ---------------------------------------------------------------- umfintech
		s.route("umfintech/card-list", r -> {
			User u = UserApi.auth(s, r);
			JsonArray a = new JsonArray();
			for (Store.Card c : u.cards) {
				a.add(Js.o("id", c.id, "name", c.bank, "icon", st.img("bank_" + c.bank.hashCode() + ".png"),
						"last_four_cardid", c.cardNo.substring(c.cardNo.length() - 4)));
			}
			return a;
		});
		s.route("umfintech/quick-order", r -> {
			User u = UserApi.auth(s, r);
			payable(st, u, r.s("pre_order_id"));
			Store.Trade t = new Store.Trade();
			t.uid = u.uid;
			String elements;
			if (r.has("card_id")) {
				t.card = card(u, r.s("card_id"));
				t.reservedGiven = true;
				elements = "";
			} else {
				String no = r.s("card_no").replace(" ", "");
				if (!no.matches("\\d{16,19}")) {
					throw new ApiError(6801, "请输入正确的银行卡号");
				}
				t.cardNo = no;
				elements = no.startsWith("62") ? "card_holder,identity_code" : "valid_date,cvv2";
			}
			t.tradeNo = "T" + Store.now() + st.rnd.nextInt(10000);
			st.trades.put(t.tradeNo, t);
			return Js.o("trade_no", t.tradeNo, "pay_elements", elements);
		});
		s.route("umfintech/verify-code", r -> {
			User u = UserApi.auth(s, r);
			Store.Trade t = trade(st, u, r.s("trade_no"));
			if (!t.reservedGiven) {
				boolean debit = t.cardNo.startsWith("62");
				boolean given = debit ? r.has("card_holder") && r.has("identity_code") : r.has("valid_date") && r.has("cvv2");
				if (!given) {
					throw new ApiError(6805, "请填写银行预留信息");
				}
				if (debit && !r.has("bank_mobile_id")) { // the app asks no phone for a credit card (valid_date,cvv2)
					throw new ApiError(6806, "请输入银行预留手机号");
				}
				t.reservedGiven = true;
			}
			String mobile = r.has("bank_mobile_id") ? r.s("bank_mobile_id") : u.phone;
			if (t.card != null && !r.has("bank_mobile_id")) {
				mobile = t.card.mobile;
				if (mobile.isEmpty()) { // the bank holds no phone for this saved card
					throw new ApiError(6805, "请填写银行预留手机号");
				}
			}
			st.sendSms(mobile);
			t.mobile = mobile;
			return null;
		});
		s.route("umfintech/confirm", r -> {
			User u = UserApi.auth(s, r);
			Store.Trade t = trade(st, u, r.s("trade_no"));
			if (t.mobile == null) {
				throw new ApiError(6807, "请先获取验证码");
			}
			st.checkSms(t.mobile, r.s("verify_code"));
			throw new ApiError(6844, "银行卡支付失败，请更换银行卡");
		});
	}

	static Store.Card card(User u, String id) {
		for (Store.Card c : u.cards) {
			if (String.valueOf(c.id).equals(id)) {
				return c;
			}
		}
		throw new ApiError(6802, "银行卡不存在");
	}

	static Store.Trade trade(Store st, User u, String no) {
		Store.Trade t = st.trades.get(no);
		if (t == null || t.uid != u.uid) {
			throw new ApiError(6803, "交易不存在");
		}
		return t;
	}

	static String nonce(Store st) {
		return Long.toHexString(st.rnd.nextLong() & Long.MAX_VALUE);
	}

	/** A limit account's used amount after drawing amount, or code and msg when the limit does not allow it. */
	static int draw(int all, int used, int amount, int code, String msg) {
		if (all <= 0 || all - used < amount) {
			throw new ApiError(code, msg);
		}
		return used + amount;
	}

	static void ledger(final ShopServer s, String path, final String how, final Pay pay) {
		s.route(path, r -> {
			User u = UserApi.auth(s, r);
			List<Order> due = payable(s.store, u, r.s("order_id"));
			pay.take(u, amount(due));
			markPaid(s.store, u, due, how);
			return UserApi.done(r, "支付成功");
		});
	}

	/** Creates one order per seller under one pre_order_id; returns the pre_order_id. */
	static int create(ShopServer s, User u, GoodsApi.Calc c, Store.Addr a, boolean cod, String postscript) {
		Store st = s.store;
		int preId = st.newId() + 900000;
		int couponLeft = c.coupon;
		List<Integer> sellers = new ArrayList<Integer>();
		for (Map.Entry<Integer, Integer> e : c.subtotal.entrySet()) {
			if (e.getValue() > 0) {
				sellers.add(e.getKey());
			}
		}
		Order first = null;
		for (int idx = 0; idx < sellers.size(); idx++) {
			int seller = sellers.get(idx);
			Order o = new Order();
			o.id = st.newId() + 100000;
			o.preId = preId;
			o.uid = u.uid;
			o.sellerId = seller;
			o.title = "QK" + o.id;
			o.created = Store.now();
			o.cod = cod;
			o.status = cod ? 2 : 1;
			o.postscript = postscript;
			Store.Addr copy = new Store.Addr();
			copy.id = a.id;
			copy.name = a.name;
			copy.phone = a.phone;
			copy.province = a.province;
			copy.city = a.city;
			copy.area = a.area;
			copy.address = a.address;
			o.addr = copy;
			for (Line l : c.bySeller.get(seller)) {
				if (l.selected) {
					Sku k = st.skus.get(l.id);
					o.items.add(st.orderItem(k, l.number, false));
					k.stock -= l.number;
				}
			}
			List<String> acts = new ArrayList<String>();
			for (Activity act : c.met.get(seller)) {
				acts.add(act.title);
				for (Sku g : c.giftsOf(st, act)) {
					int n = Math.min(act.giftNumber, g.stock);
					if (n > 0) {
						o.gifts.add(st.orderItem(g, n, true));
						g.stock -= n;
					}
				}
			}
			o.actTitle = String.join(",", acts);
			o.total = c.subtotal.get(seller);
			o.actDiscount = c.actOf(seller);
			int share = idx == sellers.size() - 1 ? couponLeft : c.coupon * o.total / Math.max(1, c.total);
			couponLeft -= share;
			o.couponDiscount = share;
			if (c.chosen != null) {
				o.couponId = c.chosen.id;
				o.couponTitle = c.chosen.t.title;
			}
			o.freight = GoodsApi.freight(st, c, seller);
			o.finalPrice = Math.max(0, o.total - o.actDiscount - o.couponDiscount) + o.freight;
			o.log("提交订单");
			st.orders.add(o);
			if (first == null) {
				first = o;
			}
		}
		u.cart.values().removeIf(l -> l.selected);
		if (c.chosen != null) {
			c.chosen.status = 3;
			u.cartCoupon = "0";
		}
		st.message(u, 1, "订单提交成功", "订单" + first.title + "已提交" + (cod ? "，货到付款" : "，请尽快支付"), String.valueOf(first.id));
		return preId;
	}

	/** The orders of the request's order_id (an id or a pre_order_id) of its user; 160002 if none. */
	static List<Order> orders(ShopServer s, Req r) {
		return orders(s.store, UserApi.auth(s, r), r.s("order_id"));
	}

	static List<Order> orders(Store st, User u, String id) {
		List<Order> g = st.group(u, id);
		if (g.isEmpty()) {
			throw new ApiError(160002, "订单不存在");
		}
		return g;
	}

	static Order one(ShopServer s, Req r) {
		return orders(s, r).get(0);
	}

	/** The request's orders still to be paid. */
	static List<Order> due(ShopServer s, Req r) {
		return payable(s.store, UserApi.auth(s, r), r.s("order_id"));
	}

	/** Orders of the id (or pre_order_id) still to be paid; 120006 when all are paid. */
	static List<Order> payable(Store st, User u, String id) {
		List<Order> g = orders(st, u, id);
		List<Order> due = new ArrayList<Order>();
		boolean cancelled = false;
		for (Order o : g) {
			if (o.status == 4 || o.deleted) {
				cancelled = true;
			} else if (!o.paid) {
				due.add(o);
			}
		}
		if (due.isEmpty()) {
			if (cancelled) {
				throw new ApiError(160003, "订单已取消");
			}
			throw new ApiError(120006, "该订单已支付!");
		}
		return due;
	}

	static int amount(List<Order> due) {
		int n = 0;
		for (Order o : due) {
			n += o.finalPrice;
		}
		return n;
	}

	static void markPaid(Store st, User u, List<Order> due, String how) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH) + 1;
		String bill = String.format("%04d%02d", year, month);
		boolean issuesBill = "monthly".equals(how) && !XsApi.bills(st, u, year).containsKey(bill); // the month's first monthly payment issues its bill
		for (Order o : due) {
			o.paid = true;
			o.paidBy = how;
			o.paidAt = Store.now();
			if (o.status == 1) {
				o.status = 2;
			}
			o.log("付款成功");
		}
		st.message(u, 1, "付款成功", "订单" + due.get(0).title + "已付款￥" + Js.yuan(amount(due)), String.valueOf(due.get(0).id));
		if (issuesBill) {
			st.message(u, 2, "账单通知", "您" + year + "年" + month + "月的月结账单已生成", bill);
		}
	}

	static void cancel(Store st, Order o, String reason) {
		o.status = 4;
		o.cancelReason = reason;
		for (OItem i : o.items) {
			restock(st, i);
		}
		for (OItem i : o.gifts) {
			restock(st, i);
		}
		for (int id : new int[] { o.couponId, o.voucherId }) { // its coupon and voucher go back once no live order uses them
			boolean stillUsed = id == 0;
			for (Order x : st.orders) {
				if (x != o && (x.couponId == id || x.voucherId == id) && x.status != 4) {
					stillUsed = true;
				}
			}
			if (!stillUsed) {
				for (Store.UCoupon c : st.users.get(o.uid).coupons) {
					if (c.id == id && c.status == 3) {
						c.status = 2;
					}
				}
			}
		}
		o.log("取消订单");
	}

	private static void restock(Store st, OItem i) {
		Sku k = st.skus.get(i.itemId);
		if (k != null) {
			k.stock += i.number;
		}
	}

	static boolean returnable(Order o) {
		return o.paid && (o.status == 2 || o.status == 3 || o.status == 5 || o.status == 6);
	}

	static void checkReturnable(Order o) {
		if (!returnable(o)) {
			throw new ApiError(170001, "该订单不支持退款");
		}
	}

	static Map<OItem, Integer> parseItems(Order o, String items) {
		Map<OItem, Integer> m = new LinkedHashMap<OItem, Integer>();
		for (String part : items.split(",")) {
			if (part.trim().isEmpty()) {
				continue;
			}
			String[] kv = part.trim().split(":");
			OItem found = null;
			for (OItem i : o.items) {
				if (String.valueOf(i.orderItemId).equals(kv[0])) {
					found = i;
				}
			}
			for (OItem i : o.gifts) {
				if (String.valueOf(i.orderItemId).equals(kv[0])) {
					found = i;
				}
			}
			int n;
			try {
				n = kv.length > 1 ? Integer.parseInt(kv[1]) : 0;
			} catch (NumberFormatException e) {
				n = 0;
			}
			if (found == null || n <= 0 || n > found.number - found.returned) {
				throw new ApiError(170002, "退货商品或数量有误");
			}
			m.put(found, n);
		}
		if (m.isEmpty()) {
			throw new ApiError(170002, "请选择要退的商品");
		}
		return m;
	}

	/** Refund for the chosen quantities: their share of what was paid for the goods. */
	static int ticketPrice(Order o, Map<OItem, Integer> items) {
		long goods = 0;
		for (Map.Entry<OItem, Integer> e : items.entrySet()) {
			goods += (long) e.getKey().price * e.getValue();
		}
		int paidGoods = o.finalPrice - o.freight;
		return o.total == 0 ? 0 : (int) (goods * paidGoods / o.total);
	}

	static JsonObject listJson(Store st, Order o) {
		JsonArray items = new JsonArray();
		for (OItem i : o.items) {
			items.add(Js.o("sku_name", i.name + " " + i.standard, "item_id", i.itemId, "goods_thumb", i.image));
		}
		return Js.o("id", String.valueOf(o.id), "pre_order_id", String.valueOf(o.preId), "type", o.type, "title", o.title,
				"total_discount_price", o.actDiscount + o.couponDiscount, "final_price", o.finalPrice, "status", o.status,
				"status_name", STATUS_NAMES[o.status], "item_number", o.count(),
				"extension", o.status == 3 && o.extension == 1 ? 1 : 0, "reminder_button", o.status == 2 ? o.reminder : 0,
				"pay_method", o.cod && !o.paid ? 1 : 0, "tai_pay", o.taiSubmitted ? 1 : 0, "umfintech_pay", 0,
				"cant_supply_refund", 0, "item_list", items);
	}

	static JsonObject itemJson(Order o, OItem i) {
		return Js.o("item_id", i.itemId, "item_type", i.itemType, "order_item_id", i.orderItemId, "name", i.name, "alias", i.alias,
				"goods_thumb", i.image, "standard", i.standard, "property", i.property, "price", i.price,
				"original_price", i.originalPrice, "number", i.number, "valid_number", returnable(o) ? i.number - i.returned : 0);
	}

	static JsonObject detail(ShopServer s, Order o, int reqType) {
		Store st = s.store;
		int status = o.status;
		if (reqType == 1) {
			status = o.status == 1 ? 0 : o.status == 4 ? 1 : o.status;
		}
		JsonArray items = new JsonArray(), gifts = new JsonArray(), acts = new JsonArray();
		for (OItem i : o.items) {
			items.add(itemJson(o, i));
		}
		for (OItem i : o.gifts) {
			gifts.add(itemJson(o, i));
		}
		if (o.actDiscount > 0) {
			acts.add(Js.o("name", o.actTitle, "discount", o.actDiscount));
		}
		String desc = o.status == 1 ? "请在24小时内完成支付" : o.status == 4 ? "取消原因：" + o.cancelReason
				: o.status == 3 ? "商品已发出，请注意查收" : "";
		Store.Addr a = o.addr;
		JsonObject d = Js.o("id", String.valueOf(o.id), "type", o.type, "status", status, "pre_order_id", String.valueOf(o.preId),
				"status_name", STATUS_NAMES[o.status], "status_desc", desc, "order_title", o.title,
				"original_price", o.total, "actual_price", o.finalPrice, "freight", o.freight,
				"pay_remaining_time", o.status == 1 ? Math.max(0, o.created + 86400 - Store.now()) : 0,
				"receive_remaining_time", o.status == 3 ? Math.max(0, o.receiveDeadline - Store.now()) : 0,
				"contact_name", a == null ? "" : a.name, "contact_phone", a == null ? "" : a.phone,
				"contact_address", a == null ? "" : a.province + a.city + a.area + a.address, "count", o.count(),
				"activity_list", acts, "seller_list", Js.a(st.sellers.get(o.sellerId) == null ? "" : st.sellers.get(o.sellerId).title),
				"time_log", o.timeLog.deepCopy(), "postscript", o.postscript, "item_list", items, "gift_list", gifts,
				"gift_coupon_list", new JsonArray(), "extension", o.status == 3 && o.extension == 1 ? 1 : 0,
				"cant_supply_refund", 0, "tai_pay", o.taiSubmitted ? 1 : 0, "umfintech_pay", 0,
				"pay_method", o.cod && !o.paid ? 1 : 0, "part_return", o.actDiscount > 0 || !o.gifts.isEmpty() ? 0 : 1, // a promotion is returned whole
				"payment_type", o.cod ? 0 : 1); // 0: paid on delivery, which the return screen takes back as goods only
		if (o.couponDiscount > 0) {
			d.add("coupon_list", Js.o("name", o.couponTitle, "count", 1, "discount", o.couponDiscount));
		}
		return d;
	}
}
