// Stand-in shop server (see ShopServer): the in-memory state, loaded from the seed data file
// stubs/server/seed.json (system property stub.seed overrides the path).
package com.quaravik.stubserver;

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
		String phone, password, name, title, checkStatus, imgUrl = "", contact = "", contactPhone = "", email = "";
		String province = "", city = "", area = "", address = "", provinceId = "", cityId = "", areaId = "";
		String openid, distributor = "", member = "", deviceToken = "";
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
		int id, minAmount, freight, freeFreight;
		String title, address = "", tel = "";
	}

	static class Goods {
		int id, categoryId, brandId, sellerId;
		String name, alias, series, standard, property, dealerTag, image, unit, origin, desc, producer, shelfLife, storage;
		List<Sku> skus = new ArrayList<Sku>();
		List<String> images = new ArrayList<String>();
	}

	static class Sku {
		int itemId, itemType = 1, price, originalPrice, stock;
		Goods goods;
		LinkedHashMap<String, String> spec = new LinkedHashMap<String, String>();
		String image;

		String specText() {
			StringBuilder sb = new StringBuilder();
			for (String v : spec.values()) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(v);
			}
			return sb.toString();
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
		boolean gift;
	}

	static class Order {
		int id, preId, uid, type = 0, sellerId; // goods orders are type 0, as the checkout hands them to PayOrderActivity
		String title;
		List<OItem> items = new ArrayList<OItem>();
		List<OItem> gifts = new ArrayList<OItem>();
		int total, actDiscount, couponDiscount, freight, finalPrice;
		String actTitle = "", couponTitle = "";
		int couponId;
		int status = 1; // app codes: 1 unpaid 2 to ship 3 shipped 4 cancelled 5 received 6 refunding 7 refunded
		boolean paid, cod, deleted, taiSubmitted, umfTried;
		int extension = 1, reminder = 1;
		String paidBy = "", postscript = "", cancelReason = "";
		Addr addr;
		long created, paidAt, shippedAt, receiveDeadline;
		JsonArray timeLog = new JsonArray();
		List<Ticket> tickets = new ArrayList<Ticket>();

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

	static class Ticket {
		int id, type, price;
		String items, reason, images, description;
		long created;
	}

	static class Card {
		int id;
		String bank, cardNo, holder = "", identity = "", mobile = "";
	}

	static class Trade {
		String tradeNo, orderRef, cardNo;
		int cardId, uid;
		boolean reservedGiven;
	}

	static class Msg {
		int id, type;
		String title, content, parentId = "";
		boolean read, deleted;
		long created;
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
	final Map<Integer, Template> templates = new LinkedHashMap<Integer, Template>();
	final List<Order> orders = new ArrayList<Order>();
	final Map<String, Trade> trades = new HashMap<String, Trade>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final List<Ad> ads = new ArrayList<Ad>();
	final List<Msg> official = new ArrayList<Msg>();
	JsonObject startAd, version, service;
	JsonElement lastAnalytics;
	int analyticsEvents;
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
		String path = System.getProperty("stub.seed", "stubs/server/seed.json");
		try {
			String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			load(Js.parse(text).getAsJsonObject());
		} catch (IOException e) {
			throw new RuntimeException("seed data not found: " + new File(path).getAbsolutePath(), e);
		}
	}

	/** Region names by id, from the app's region list (the XS screens send only the ids). */
	private Map<String, String> regions;

	String regionName(String id) {
		if (regions == null) {
			regions = new HashMap<String, String>();
			try {
				File f = new File(System.getProperty("stub.citys", "src/main/assets/citys.json"));
				addRegions(Js.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data"));
			} catch (IOException e) {
				// no region list: names stay empty
			}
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

	String img(String name) {
		if (name == null || name.isEmpty()) {
			return "";
		}
		if (name.startsWith("http")) {
			return name;
		}
		return server.url() + "img/" + name;
	}

	/** Seed images: a file under stubs/server/img/ if present, else a generated PNG. */
	byte[] imageBytes(String name) {
		if (name.contains("/") || name.contains("..")) {
			return null;
		}
		File dir = new File(new File(System.getProperty("stub.seed", "stubs/server/seed.json")).getParentFile(), "img");
		File f = new File(dir, name);
		if (f.isFile()) {
			try {
				return Files.readAllBytes(f.toPath());
			} catch (IOException e) {
				return null;
			}
		}
		return ShopServer.png(name);
	}

	private void load(JsonObject seed) {
		service = seed.getAsJsonObject("service");
		version = seed.getAsJsonObject("version");
		startAd = seed.getAsJsonObject("start_ad");
		for (JsonElement e : seed.getAsJsonArray("sellers")) {
			JsonObject o = e.getAsJsonObject();
			Seller s = new Seller();
			s.id = Js.num(o, "id", 0);
			s.title = Js.str(o, "title", "");
			s.minAmount = Js.num(o, "min_amount", 0);
			s.freight = Js.num(o, "freight", 0);
			s.freeFreight = Js.num(o, "free_freight", 0);
			s.address = Js.str(o, "address", "");
			s.tel = Js.str(o, "tel", "");
			sellers.put(s.id, s);
		}
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			JsonObject o = e.getAsJsonObject();
			Category c = new Category();
			c.id = Js.num(o, "id", 0);
			c.name = Js.str(o, "name", "");
			for (JsonElement be : o.getAsJsonArray("brands")) {
				JsonObject bo = be.getAsJsonObject();
				Brand b = new Brand();
				b.id = Js.num(bo, "id", 0);
				b.name = Js.str(bo, "name", "");
				if (bo.has("series")) {
					for (JsonElement se : bo.getAsJsonArray("series")) {
						b.series.add(se.getAsString());
					}
				}
				c.brands.add(b);
				brands.put(b.id, b);
			}
			categories.add(c);
		}
		for (JsonElement e : seed.getAsJsonArray("goods")) {
			JsonObject o = e.getAsJsonObject();
			Goods g = new Goods();
			g.id = Js.num(o, "id", 0);
			g.name = Js.str(o, "name", "");
			g.alias = Js.str(o, "alias", "");
			g.categoryId = Js.num(o, "category", 0);
			g.brandId = Js.num(o, "brand", 0);
			g.series = Js.str(o, "series", "");
			g.sellerId = Js.num(o, "seller", 1);
			g.standard = Js.str(o, "standard", "");
			g.property = Js.str(o, "property", "");
			g.dealerTag = Js.str(o, "dealer_tag", "");
			g.image = Js.str(o, "image", "");
			g.unit = Js.str(o, "unit", "");
			g.origin = Js.str(o, "origin", "");
			g.desc = Js.str(o, "desc", "");
			g.producer = Js.str(o, "producer", "");
			g.shelfLife = Js.str(o, "shelf_life", "");
			g.storage = Js.str(o, "storage", "");
			g.images.add(g.image);
			for (JsonElement se : o.getAsJsonArray("skus")) {
				JsonObject so = se.getAsJsonObject();
				Sku k = new Sku();
				k.goods = g;
				k.itemId = Js.num(so, "item_id", 0);
				k.price = Js.num(so, "price", 0);
				k.originalPrice = Js.num(so, "original_price", k.price);
				k.stock = Js.num(so, "stock", 0);
				k.image = Js.str(so, "image", g.image);
				if (so.has("spec")) {
					for (Map.Entry<String, JsonElement> sp : so.getAsJsonObject("spec").entrySet()) {
						k.spec.put(sp.getKey(), sp.getValue().getAsString());
					}
				}
				g.skus.add(k);
				skus.put(k.itemId, k);
			}
			goods.add(g);
		}
		for (JsonElement e : seed.getAsJsonArray("activities")) {
			JsonObject o = e.getAsJsonObject();
			Activity a = new Activity();
			a.id = Js.num(o, "id", 0);
			a.sellerId = Js.num(o, "seller", 1);
			a.title = Js.str(o, "title", "");
			a.tag = Js.str(o, "tag", "");
			a.threshold = Js.num(o, "threshold", 0);
			a.discount = Js.num(o, "discount", 0);
			a.giftItem = Js.num(o, "gift_item", 0);
			a.giftNumber = Js.num(o, "gift_number", 0);
			a.group = Js.num(o, "group", 1);
			a.giftType = Js.num(o, "gift_type", 1);
			if (o.has("gift_options")) {
				for (JsonElement g : o.getAsJsonArray("gift_options")) {
					a.giftOptions.add(g.getAsInt());
				}
			}
			activities.add(a);
		}
		for (JsonElement e : seed.getAsJsonArray("coupon_templates")) {
			JsonObject o = e.getAsJsonObject();
			Template t = new Template();
			t.id = Js.num(o, "id", 0);
			t.title = Js.str(o, "title", "");
			t.condition = Js.num(o, "condition", 0);
			t.resultType = Js.num(o, "result_type", 1);
			t.result = Js.num(o, "result", 0);
			t.days = Js.num(o, "days", 30);
			t.description = Js.str(o, "description", "");
			t.code = Js.str(o, "code", "");
			t.xsKind = Js.str(o, "xs_kind", "0");
			templates.put(t.id, t);
		}
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			JsonObject o = e.getAsJsonObject();
			Ad a = new Ad();
			a.id = Js.num(o, "id", 0);
			a.type = Js.num(o, "type", 0);
			a.position = Js.num(o, "position", 1);
			a.brandId = Js.num(o, "brand_id", 0);
			a.name = Js.str(o, "name", "");
			a.image = Js.str(o, "image", "");
			a.url = Js.str(o, "url", "");
			if (o.has("goods")) {
				for (JsonElement ge : o.getAsJsonArray("goods")) {
					a.goods.add(ge.getAsInt());
				}
			}
			ads.add(a);
		}
		for (JsonElement e : seed.getAsJsonArray("official_messages")) {
			JsonObject o = e.getAsJsonObject();
			Msg m = new Msg();
			m.id = newId();
			m.type = 3;
			m.title = Js.str(o, "title", "");
			m.content = Js.str(o, "content", "");
			m.created = now() - 86400;
			official.add(m);
		}
		for (JsonElement e : seed.getAsJsonArray("qr_codes")) {
			JsonObject o = e.getAsJsonObject();
			qrCodes.put(Js.str(o, "qr_string", ""), Js.o("distributor", Js.str(o, "distributor", ""), "member", Js.str(o, "member", "")));
		}
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.uid = Js.num(o, "uid", 0);
			u.phone = Js.str(o, "phone", "");
			u.password = Js.str(o, "password", "");
			u.name = Js.str(o, "name", "");
			u.title = Js.str(o, "shop_name", "");
			u.checkStatus = Js.str(o, "check_status", "check_waiting");
			u.locked = o.has("locked") && o.get("locked").getAsBoolean();
			u.contact = Js.str(o, "contact", u.name);
			u.contactPhone = Js.str(o, "contact_phone", u.phone);
			u.province = Js.str(o, "province", "");
			u.city = Js.str(o, "city", "");
			u.area = Js.str(o, "area", "");
			u.address = Js.str(o, "address", "");
			u.imgUrl = img(Js.str(o, "avatar", ""));
			u.openid = o.has("openid") ? Js.str(o, "openid", null) : null;
			u.balance = Js.num(o, "balance", 0);
			u.monthAll = Js.num(o, "monthly_limit", 0);
			u.monthUsed = Js.num(o, "monthly_used", 0);
			u.creditAll = Js.num(o, "credit_limit", 0);
			u.creditUsed = Js.num(o, "credit_used", 0);
			u.quotaAll = Js.num(o, "quota_limit", 0);
			u.quotaUsed = Js.num(o, "quota_used", 0);
			if (o.has("addresses")) {
				for (JsonElement ae : o.getAsJsonArray("addresses")) {
					JsonObject ao = ae.getAsJsonObject();
					Addr a = new Addr();
					a.id = newId();
					a.name = Js.str(ao, "name", "");
					a.phone = Js.str(ao, "phone", "");
					a.province = Js.str(ao, "province", "");
					a.city = Js.str(ao, "city", "");
					a.area = Js.str(ao, "area", "");
					a.address = Js.str(ao, "address", "");
					a.isDefault = ao.has("default") && ao.get("default").getAsInt() == 1;
					u.addrs.add(a);
				}
			}
			if (o.has("coupons")) {
				for (JsonElement ce : o.getAsJsonArray("coupons")) {
					JsonObject co = ce.getAsJsonObject();
					UCoupon c = giveCoupon(u, templates.get(Js.num(co, "template", 0)));
					c.status = Js.num(co, "status", 2);
				}
			}
			if (o.has("cards")) {
				for (JsonElement ce : o.getAsJsonArray("cards")) {
					JsonObject co = ce.getAsJsonObject();
					Card c = new Card();
					c.id = newId();
					c.bank = Js.str(co, "bank", "");
					c.cardNo = Js.str(co, "card_no", "");
					c.holder = Js.str(co, "holder", "");
					c.identity = Js.str(co, "identity", "");
					c.mobile = Js.str(co, "mobile", u.phone);
					u.cards.add(c);
				}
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
		i.image = img(k.image);
		i.standard = k.specText().isEmpty() ? k.goods.standard : k.specText();
		i.property = k.goods.property;
		i.gift = gift;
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

	void message(User u, int type, String title, String content, String parent) {
		Msg m = new Msg();
		m.id = newId();
		m.type = type;
		m.title = title;
		m.content = content;
		m.parentId = parent;
		m.created = now();
		u.msgs.add(m);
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
