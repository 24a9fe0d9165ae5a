// Stand-in shop server (see ShopServer): the in-memory state (the shop backend's database), loaded
// from the seed data file stubs/server/seed.json, whose keys are the field names below.
package com.quaravik.stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

	static class User {
		int uid;
		String phone, password, name, title, checkStatus, imgUrl = "", contact = "", contactPhone = "";
		String province = "", city = "", area = "", address = "", openid;
		boolean locked;
		int balance, monthAll, monthUsed, creditAll, creditUsed, quotaAll, quotaUsed;
		JsonObject pushSet = Js.o("activity", 1, "order", 1, "coupon", 1);
		List<Addr> addrs = new ArrayList<Addr>();
		List<UCoupon> coupons = new ArrayList<UCoupon>();
		Map<String, Line> cart = new LinkedHashMap<String, Line>();
		String cartCoupon = "0";
		List<Card> cards = new ArrayList<Card>();
		List<Msg> msgs = new ArrayList<Msg>();

		/** store 2 = shop info incomplete (registered, complete-terminal not done). */
		int store() {
			return title == null || title.isEmpty() ? 2 : 1;
		}
	}

	static class Addr {
		int id;
		String name, phone, province, city, area, address, provinceId = "", cityId = "", areaId = "";
		boolean isDefault;
	}

	static class Category {
		int id;
		String name;
		List<Brand> brands = new ArrayList<Brand>();
	}

	static class Brand {
		int id;
		String name;
		List<String> series = new ArrayList<String>();
	}

	static class Seller {
		int id, minAmount, freight, freeFreight, cashOnDelivery = 1; // 1: the seller takes payment on delivery
		String title, address = "", tel = "";
	}

	static class Goods {
		int id, categoryId, brandId, sellerId;
		String name, alias, series, standard, property, dealerTag, image, unit, origin, desc, producer, shelfLife, storage;
		List<Sku> skus = new ArrayList<Sku>();
	}

	static class Sku {
		int itemId, itemType = 1, price, originalPrice, stock;
		Goods goods;
		LinkedHashMap<String, String> spec = new LinkedHashMap<String, String>();

		String specText() {
			return String.join(" ", spec.values());
		}

		/** The goods' name followed by the spec values. */
		String fullName() {
			return spec.isEmpty() ? goods.name : goods.name + " " + specText();
		}

		/** The spec values, or the goods' standard for a SKU without spec. */
		String standard() {
			return spec.isEmpty() ? goods.standard : specText();
		}

		String key() {
			return itemType + ":" + itemId;
		}
	}

	static class Activity {
		int id, sellerId, threshold, discount, giftItem, giftNumber, group = 1, giftType = 1;
		String title, tag;
		List<Integer> giftOptions = new ArrayList<Integer>();
	}

	/** An offer of the XS screens: type 2 flash sale of its items, 3 brand offer of its brand's goods; at percent of the price until it ends. */
	static class XsActivity {
		int id, type, percent, brandId, endHours;
		String title;
		List<Integer> items = new ArrayList<Integer>();
		long ends;

		boolean has(Sku k) {
			return now() < ends && (items.contains(k.itemId) || k.goods.brandId == brandId);
		}

		int price(Sku k) {
			return k.price * percent / 100;
		}
	}

	static class Template {
		int id, condition, resultType, result, days;
		String title, description, code = "";
		String xsKind = "0"; // the XS screens' coupon kind: "0" online, "1" offline, "12306" voucher
	}

	static class UCoupon {
		int id;
		Template t;
		int status = 2; // 2 unused, 3 used, 4 expired
		long got, expires;
	}

	static class Line {
		int type, id, number;
		boolean selected = true;

		String key() {
			return type + ":" + id;
		}
	}

	static class OItem {
		int orderItemId, itemId, itemType = 1, number, price, originalPrice, returned;
		String name, alias, image, standard, property;
	}

	static class Order {
		int id, preId, uid, type = 0, sellerId; // goods orders are type 0, as the checkout hands them to PayOrderActivity
		String title;
		List<OItem> items = new ArrayList<OItem>();
		List<OItem> gifts = new ArrayList<OItem>();
		int total, actDiscount, couponDiscount, freight, finalPrice, refunded;
		String actTitle = "", couponTitle = "";
		int couponId, voucherId; // voucherId: the XS voucher taken off the order's group
		String xsPayId = ""; // pay_id chosen on the XS confirm screen: "1" WeChat, "2" Alipay, "3" POS
		int status = 1; // app codes: 1 unpaid 2 to ship 3 shipped 4 cancelled 5 received 6 refunding 7 refunded
		boolean paid, cod, deleted, taiSubmitted;
		int extension = 1, reminder = 1;
		String paidBy = "", postscript = "", cancelReason = "";
		Addr addr;
		long created, paidAt, shippedAt, receiveDeadline;
		JsonArray timeLog = new JsonArray();
		JsonArray tickets = new JsonArray(); // return tickets: goods, reason, description, images

		void log(String what) {
			timeLog.add(Js.o("name", what, "time", now(), "values", ""));
		}

		int count() {
			int n = 0;
			for (OItem i : items) {
				n += i.number;
			}
			return n;
		}
	}

	static class Card {
		int id;
		String bank, cardNo, mobile = "";
	}

	static class Trade {
		String tradeNo, cardNo, mobile;
		Card card;
		int uid;
		boolean reservedGiven;
	}

	static class Msg {
		int id, type;
		String title, content, parentId = "";
		boolean read, deleted;
		long created;
		List<UCoupon> coupons = new ArrayList<UCoupon>(); // the coupons a coupon message (type 4) names
	}

	static class Sms {
		String code;
		long at;
	}

	static class Ad {
		int id, type, position, brandId;
		String name, image, url;
		List<Integer> goods = new ArrayList<Integer>();
	}

	final ShopServer server;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, User> tokens = new HashMap<String, User>();
	final Map<String, Sms> sms = new HashMap<String, Sms>();
	/** The gateway's log: last code generated per phone (kept after the code is used). */
	final Map<String, String> smsLog = new HashMap<String, String>();
	final List<Category> categories = new ArrayList<Category>();
	final Map<Integer, Brand> brands = new HashMap<Integer, Brand>();
	final Map<Integer, Seller> sellers = new LinkedHashMap<Integer, Seller>();
	final List<Goods> goods = new ArrayList<Goods>();
	final Map<Integer, Sku> skus = new LinkedHashMap<Integer, Sku>();
	final List<Activity> activities = new ArrayList<Activity>();
	final List<XsActivity> xsActivities = new ArrayList<XsActivity>();
	final Map<Integer, Template> templates = new LinkedHashMap<Integer, Template>();
	final List<Order> orders = new ArrayList<Order>();
	final Map<String, Trade> trades = new HashMap<String, Trade>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final List<Ad> ads = new ArrayList<Ad>();
	final List<Msg> official = new ArrayList<Msg>();
	JsonObject startAd, version, service;
	JsonElement lastAnalytics;
	final Map<String, JsonObject> qrCodes = new HashMap<String, JsonObject>();
	final SecureRandom rnd = new SecureRandom();
	int nextId = 1000;

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	int newId() {
		return ++nextId;
	}

	Store(ShopServer server) {
		this.server = server;
		load(read("stubs/server/seed.json"));
	}

	private static JsonObject read(String path) {
		try {
			return Js.parse(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new RuntimeException("data file not found: " + new File(path).getAbsolutePath(), e);
		}
	}

	/** Region names by id, from the app's region list (the XS screens send only the ids). */
	private Map<String, String> regions;

	String regionName(String id) {
		if (regions == null) {
			regions = new HashMap<String, String>();
			addRegions(read("src/main/assets/citys.json").getAsJsonArray("data"));
		}
		return regions.containsKey(id) ? regions.get(id) : "";
	}

	private void addRegions(JsonArray a) {
		for (JsonElement e : a) {
			JsonObject o = e.getAsJsonObject();
			regions.put(Js.str(o, "id", ""), Js.str(o, "name", ""));
			if (o.has("son")) {
				addRegions(o.getAsJsonArray("son"));
			}
		}
	}

	/** URL of a seed image (a generated PNG, see ShopServer.png); "" for none. */
	String img(String name) {
		return url(name == null || name.isEmpty() ? "" : "img/" + name);
	}

	/** Full URL of a path of this server; "" for none. */
	String url(String path) {
		return path.isEmpty() ? "" : server.url() + path;
	}

	/** The seed objects under key, read into class c (seed keys are the fields in lower_case_with_underscores). */
	private static <T> List<T> list(JsonObject seed, String key, Class<T> c) {
		List<T> l = new ArrayList<T>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			l.add(SEED.fromJson(e, c));
		}
		return l;
	}

	private static final Gson SEED = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	private void load(JsonObject seed) {
		service = seed.getAsJsonObject("service");
		version = seed.getAsJsonObject("version");
		startAd = seed.getAsJsonObject("start_ad");
		for (Seller s : list(seed, "sellers", Seller.class)) {
			sellers.put(s.id, s);
		}
		categories.addAll(list(seed, "categories", Category.class));
		for (Category c : categories) {
			for (Brand b : c.brands) {
				brands.put(b.id, b);
			}
		}
		goods.addAll(list(seed, "goods", Goods.class));
		for (Goods g : goods) {
			for (Sku k : g.skus) {
				k.goods = g;
				skus.put(k.itemId, k);
			}
		}
		activities.addAll(list(seed, "activities", Activity.class));
		for (Template t : list(seed, "coupon_templates", Template.class)) {
			templates.put(t.id, t);
		}
		ads.addAll(list(seed, "ads", Ad.class));
		for (XsActivity a : list(seed, "xs_activities", XsActivity.class)) {
			a.ends = now() + a.endHours * 3600L;
			xsActivities.add(a);
		}
		for (Msg m : list(seed, "official_messages", Msg.class)) {
			m.id = newId();
			m.type = 3;
			m.created = now() - 86400;
			official.add(m);
		}
		for (JsonElement e : seed.getAsJsonArray("qr_codes")) {
			JsonObject o = e.getAsJsonObject();
			qrCodes.put(Js.str(o, "qr_string", ""), Js.o("distributor", Js.str(o, "distributor", ""), "member", Js.str(o, "member", "")));
		}
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			JsonObject o = e.getAsJsonObject();
			JsonElement coupons = o.remove("coupons"); // {template, status}, not the UCoupon shape
			User u = SEED.fromJson(o, User.class);
			u.imgUrl = img(u.imgUrl);
			u.contact = u.name;
			u.contactPhone = u.phone;
			for (Addr a : u.addrs) {
				a.id = newId();
			}
			if (coupons != null) {
				for (JsonElement ce : coupons.getAsJsonArray()) {
					JsonObject co = ce.getAsJsonObject();
					giveCoupon(u, templates.get(Js.num(co, "template", 0))).status = Js.num(co, "status", 2);
				}
			}
			for (Card c : u.cards) {
				c.id = newId();
			}
			users.put(u.uid, u);
			welcome(u);
			if (o.has("orders")) {
				for (JsonElement oe : o.getAsJsonArray("orders")) {
					seedOrder(u, oe.getAsJsonObject());
				}
			}
		}
	}

	private void seedOrder(User u, JsonObject o) {
		Order ord = new Order();
		ord.id = newId() + 100000;
		ord.preId = ord.id + 800000;
		ord.uid = u.uid;
		ord.created = now() - Js.num(o, "age_hours", 24) * 3600L;
		ord.title = "QK" + ord.id;
		ord.addr = u.addrs.isEmpty() ? null : u.addrs.get(0);
		for (JsonElement ie : o.getAsJsonArray("items")) {
			JsonObject io = ie.getAsJsonObject();
			Sku k = skus.get(Js.num(io, "item_id", 0));
			ord.sellerId = k.goods.sellerId;
			ord.items.add(orderItem(k, Js.num(io, "number", 1), false));
		}
		ord.total = 0;
		for (OItem i : ord.items) {
			ord.total += i.price * i.number;
		}
		ord.finalPrice = ord.total;
		ord.log("提交订单");
		int st = Js.num(o, "status", 1);
		ord.status = st;
		if (st != 1 && st != 4) {
			ord.paid = true;
			ord.paidBy = "balance";
			ord.paidAt = ord.created + 60;
			ord.log("付款成功");
		}
		if (st == 3 || st == 5) {
			ord.shippedAt = ord.created + 3600;
			ord.receiveDeadline = ord.shippedAt + 7 * 86400L;
			ord.log("已发货");
		}
		if (st == 5) {
			ord.log("已收货");
		}
		orders.add(ord);
	}

	OItem orderItem(Sku k, int number, boolean gift) {
		OItem i = new OItem();
		i.orderItemId = newId();
		i.itemId = k.itemId;
		i.itemType = k.itemType;
		i.number = number;
		i.price = gift ? 0 : k.price;
		i.originalPrice = k.originalPrice;
		i.name = k.goods.name;
		i.alias = k.goods.alias;
		i.image = img(k.goods.image);
		i.standard = k.standard();
		i.property = k.goods.property;
		return i;
	}

	UCoupon giveCoupon(User u, Template t) {
		UCoupon c = new UCoupon();
		c.id = newId();
		c.t = t;
		c.got = now();
		c.expires = c.got + t.days * 86400L;
		u.coupons.add(c);
		return c;
	}

	/** Every account gets the official messages. */
	void welcome(User u) {
		for (Msg m : official) {
			message(u, 3, m.title, m.content, "");
		}
	}

	User newUser(String phone, String password) {
		User u = new User();
		u.uid = users.isEmpty() ? 1 : java.util.Collections.max(users.keySet()) + 1;
		u.phone = phone;
		u.password = password;
		u.name = "";
		u.title = "";
		u.checkStatus = "check_waiting";
		u.contactPhone = phone;
		users.put(u.uid, u);
		welcome(u);
		return u;
	}

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	String newToken(User u) {
		byte[] b = new byte[16];
		rnd.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		tokens.put(sb.toString(), u);
		return sb.toString();
	}

	/** The "gateway": generates, remembers and prints a 6-digit code. */
	String sendSms(String phone) {
		Sms s = new Sms();
		s.code = String.format("%06d", rnd.nextInt(1000000));
		s.at = now();
		sms.put(phone, s);
		smsLog.put(phone, s.code);
		System.out.println("[sms-gateway] to " + phone + ": 验证码 " + s.code);
		return s.code;
	}

	/** Checks a code sent to phone (valid 10 minutes); a good code is used up. */
	void checkSms(String phone, String code) {
		Sms s = sms.get(phone);
		if (code == null || code.isEmpty()) {
			throw new ShopServer.ApiError(110002, "请输入验证码");
		}
		if (s == null || !s.code.equals(code)) {
			throw new ShopServer.ApiError(110003, "验证码错误");
		}
		if (now() - s.at > 600) {
			throw new ShopServer.ApiError(110004, "验证码已过期");
		}
		sms.remove(phone);
	}

	Order findOrderAny(String id) {
		for (Order o : orders) {
			if (String.valueOf(o.id).equals(id) || String.valueOf(o.preId).equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** Orders of a user matching an id or a pre_order_id (a pre-order groups several). */
	List<Order> group(User u, String id) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.uid == u.uid && (String.valueOf(o.id).equals(id) || String.valueOf(o.preId).equals(id))) {
				l.add(o);
			}
		}
		return l;
	}

	List<Order> ordersOf(User u) {
		List<Order> l = new ArrayList<Order>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (orders.get(i).uid == u.uid) {
				l.add(orders.get(i));
			}
		}
		return l;
	}

	Msg message(User u, int type, String title, String content, String parent) {
		Msg m = new Msg();
		m.id = newId();
		m.type = type;
		m.title = title;
		m.content = content;
		m.parentId = parent;
		m.created = now();
		u.msgs.add(m);
		return m;
	}

	Addr addr(User u, String id) {
		for (Addr a : u.addrs) {
			if (String.valueOf(a.id).equals(id)) {
				return a;
			}
		}
		return null;
	}
}
