// Stand-in shop server (see ShopServer): goods/* (taxonomy, lists, search) and cart-item/* (the
// cart per user with its selection, chosen coupon, activities and settlement totals in cents).
package com.quaravik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravik.stubserver.ShopServer.ApiError;
import com.quaravik.stubserver.ShopServer.Req;
import com.quaravik.stubserver.Store.Activity;
import com.quaravik.stubserver.Store.Goods;
import com.quaravik.stubserver.Store.Line;
import com.quaravik.stubserver.Store.Seller;
import com.quaravik.stubserver.Store.Sku;
import com.quaravik.stubserver.Store.UCoupon;
import com.quaravik.stubserver.Store.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GoodsApi {
	private GoodsApi() {
	}

	static void register(final ShopServer s) {
		final Store st = s.store;

		s.route("goods/taxonomy", r -> {
			if (r.xs()) {
				JsonArray brands = new JsonArray(), types = new JsonArray();
				Set<Integer> seen = new HashSet<Integer>();
				for (Store.Category c : st.categories) {
					types.add(Js.o("id", c.id, "NAME", c.name));
					for (Store.Brand b : c.brands) {
						if (seen.add(b.id)) {
							brands.add(Js.o("id", b.id, "brand_name", b.name));
						}
					}
				}
				return Js.o("brand_list", brands, "goods_type_list", types);
			}
			UserApi.auth(s, r);
			JsonArray a = new JsonArray();
			for (Store.Category c : st.categories) {
				JsonArray bl = new JsonArray();
				for (Store.Brand b : c.brands) {
					bl.add(Js.o("id", b.id, "brand_name", b.name, "series", b.series));
				}
				a.add(Js.o("id", c.id, "NAME", c.name, "name", c.name, "brand", bl));
			}
			return a;
		});
		s.route("goods/list-new", r -> {
			UserApi.auth(s, r);
			return spuPage(s, byPath(st, r.s("search")), r);
		});
		s.route("goods/list", r -> {
			if (r.xs()) {
				return XsApi.goodsList(s, r);
			}
			UserApi.auth(s, r);
			String q = r.s("search");
			return spuPage(s, q.contains(",") ? byPath(st, q) : byKeyword(st, q), r);
		});
		s.route("goods/search", r -> {
			if (r.xs()) {
				return XsApi.oldGoods(s, skusOf(byKeyword(st, r.s("keyword"))));
			}
			UserApi.auth(s, r);
			return spuPage(s, byKeyword(st, r.s("search")), r);
		});

		// ---------------------------------------------------------------- cart
		s.route("cart-item/list", r -> {
			User u = UserApi.auth(s, r);
			if (r.has("items")) {
				List<String> sel = java.util.Arrays.asList(r.s("items").split("\\s*,\\s*"));
				for (Line l : u.cart.values()) {
					l.selected = sel.contains(l.key());
				}
			}
			if (r.has("coupon")) {
				u.cartCoupon = r.s("coupon");
			}
			return cart(s, u);
		});
		s.route("cart-item/add", r -> {
			User u = UserApi.auth(s, r);
			Sku k = sku(st, r);
			Line l = u.cart.get(k.key());
			int want = (l == null ? 0 : l.number) + Math.max(1, r.i("item_number", 1));
			if (k.stock <= 0) {
				throw new ApiError(150002, "商品已售罄");
			}
			checkStock(k, want);
			l = line(u.cart, k);
			l.number = want;
			l.selected = true;
			return cart(s, u);
		});
		s.route("cart-item/update", r -> {
			User u = UserApi.auth(s, r);
			Sku k = sku(st, r);
			int n = Math.max(1, r.i("item_number", 1));
			checkStock(k, n);
			line(u.cart, k).number = n;
			return cart(s, u);
		});
		s.route("cart-item/delete", r -> {
			User u = UserApi.auth(s, r);
			if (!r.has("ids")) {
				throw new ApiError(150004, "请选择要删除的商品");
			}
			for (String k : r.s("ids").split(",")) {
				u.cart.remove(k.trim());
			}
			return cart(s, u);
		});
		s.route("cart-item/settlement", r -> {
			User u = UserApi.auth(s, r);
			Calc c = calc(st, u, r.has("coupon") ? r.s("coupon") : null, groups(r));
			c.gifts = gifts(r);
			checkSettle(st, c);
			return settlement(s, c);
		});
	}

	static Sku sku(Store st, Req r) {
		Sku k = st.skus.get(r.i("item_id", -1));
		if (k == null || k.itemType != r.i("item_type", 1)) {
			throw new ApiError(150001, "商品不存在或已下架");
		}
		return k;
	}

	static void checkStock(Sku k, int n) {
		if (n > k.stock) {
			throw new ApiError(150003, "库存不足，最多可购买" + k.stock + "件");
		}
	}

	/** The cart line of a SKU, added (with number 0) if the cart has none. */
	static Line line(Map<String, Line> cart, Sku k) {
		Line l = cart.get(k.key());
		if (l == null) {
			l = new Line();
			l.type = k.itemType;
			l.id = k.itemId;
			cart.put(l.key(), l);
		}
		return l;
	}

	/** The sellers' entries of the request's activity JSON (none without one). */
	static JsonArray activity(Req r) {
		if (!r.has("activity")) {
			return new JsonArray();
		}
		JsonElement e = Js.parse(r.s("activity"));
		if (e == null || !e.isJsonArray()) {
			throw new ApiError(150013, "活动参数错误");
		}
		return e.getAsJsonArray();
	}

	/** The activity group each seller's entry of the activity JSON names (seller_id -> group_id). */
	static Map<Integer, Integer> groups(Req r) {
		Map<Integer, Integer> g = new HashMap<Integer, Integer>();
		for (JsonElement t : activity(r)) {
			if (t.isJsonObject()) {
				g.put(Js.num(t.getAsJsonObject(), "seller_id", 0), Js.num(t.getAsJsonObject(), "group_id", 1));
			}
		}
		return g;
	}

	/** The gift items each activity of the activity JSON names as chosen (activity_id -> item_ids). */
	static Map<Integer, List<Integer>> gifts(Req r) {
		Map<Integer, List<Integer>> m = new HashMap<Integer, List<Integer>>();
		for (JsonElement t : activity(r)) {
			JsonObject seller = t.getAsJsonObject();
			for (JsonElement a : seller.has("activities") ? seller.getAsJsonArray("activities") : new JsonArray()) {
				JsonObject act = a.getAsJsonObject();
				for (JsonElement g : act.has("gifts") ? act.getAsJsonArray("gifts") : new JsonArray()) {
					m.computeIfAbsent(Js.num(act, "activity_id", 0), x -> new ArrayList<Integer>()).add(Js.num(g.getAsJsonObject(), "item_id", 0));
				}
			}
		}
		return m;
	}

	// ---------------------------------------------------------------- goods lists

	/** Category, brand and series name of a goods. */
	static String[] path(Store st, Goods g) {
		String cat = "";
		for (Store.Category c : st.categories) {
			if (c.id == g.categoryId) {
				cat = c.name;
			}
		}
		Store.Brand b = st.brands.get(g.brandId);
		return new String[]{cat, b == null ? "" : b.name, g.series};
	}

	/** Goods under "category,brand[,series]" (names; an empty part matches all). */
	static List<Goods> byPath(Store st, String search) {
		String[] p = search.split(",");
		List<Goods> l = new ArrayList<Goods>();
		next:
		for (Goods g : st.goods) {
			String[] path = path(st, g);
			for (int i = 0; i < Math.min(p.length, 3); i++) {
				if (!p[i].isEmpty() && !p[i].equals(path[i])) {
					continue next;
				}
			}
			l.add(g);
		}
		return l;
	}

	static List<Goods> byKeyword(Store st, String q) {
		List<Goods> l = new ArrayList<Goods>();
		for (Goods g : st.goods) {
			String hay = g.name + " " + g.alias + " " + String.join(" ", path(st, g));
			if (hay.toLowerCase().contains(q.toLowerCase())) {
				l.add(g);
			}
		}
		return l;
	}

	static List<Sku> skusOf(List<Goods> gs) {
		List<Sku> l = new ArrayList<Sku>();
		for (Goods g : gs) {
			l.addAll(g.skus);
		}
		return l;
	}

	static JsonArray spuPage(ShopServer s, List<Goods> gs, Req r) {
		JsonArray a = new JsonArray();
		for (Goods g : r.page(gs, "page_number")) {
			a.add(spu(s.store, g));
		}
		return a;
	}

	/** The SPU shape (cf. the sample in ATestActivity) plus the scalar keys of its default SKU. */
	static JsonObject spu(Store st, Goods g) {
		JsonObject name = new JsonObject(), items = new JsonObject(), image = new JsonObject(), alias = new JsonObject();
		Sku def = null;
		int stock = 0;
		for (Sku k : g.skus) {
			String key = String.valueOf(k.itemId);
			name.addProperty(key, g.name);
			items.add(key, Js.a(Js.o("item_id", k.itemId, "item_type", k.itemType, "stock", k.stock, "price", k.price,
					"original_price", k.originalPrice, "standard", k.specText())));
			image.addProperty(key, st.img(k.goods.image));
			alias.addProperty(key, g.alias);
			stock += k.stock;
			if (def == null || (def.stock <= 0 && k.stock > 0)) {
				def = k;
			}
		}
		JsonObject o = Js.o("package_id", g.id, "name", name, "default_item_id", def.itemId, "thumb", st.img(g.image),
				"standard", g.standard, "property", g.property, "dealer_tag", g.dealerTag, "item_type", def.itemType,
				"item_id", def.itemId, "price", def.price, "original_price", def.originalPrice, "stock", stock,
				"goods_name", g.name, "alias_name", g.alias, "items", items, "image", image, "alias", alias);
		if (g.skus.size() > 1) {
			JsonArray info = new JsonArray();
			Map<String, Map<String, List<Integer>>> dims = new LinkedHashMap<String, Map<String, List<Integer>>>();
			for (Sku k : g.skus) {
				for (Map.Entry<String, String> e : k.spec.entrySet()) {
					Map<String, List<Integer>> vals = dims.computeIfAbsent(e.getKey(), x -> new LinkedHashMap<String, List<Integer>>());
					vals.computeIfAbsent(e.getValue(), x -> new ArrayList<Integer>()).add(k.itemId);
				}
			}
			for (Map.Entry<String, Map<String, List<Integer>>> d : dims.entrySet()) {
				JsonArray vs = new JsonArray();
				for (Map.Entry<String, List<Integer>> v : d.getValue().entrySet()) {
					vs.add(Js.o("standard_value", v.getKey(), "values", v.getValue()));
				}
				info.add(Js.o("key", d.getKey(), "values", vs));
			}
			o.add("sku_info", info);
		}
		return o;
	}

	// ---------------------------------------------------------------- cart computation

	static class Calc {
		LinkedHashMap<Integer, List<Line>> bySeller = new LinkedHashMap<Integer, List<Line>>();
		Map<Integer, Integer> subtotal = new LinkedHashMap<Integer, Integer>();
		Map<Integer, List<Activity>> met = new LinkedHashMap<Integer, List<Activity>>();
		List<Line> selected = new ArrayList<Line>();
		List<UCoupon> usable = new ArrayList<UCoupon>();
		Map<Integer, Integer> groups = new HashMap<Integer, Integer>();
		Map<Integer, List<Integer>> gifts = new HashMap<Integer, List<Integer>>();
		UCoupon chosen;
		int total, act, coupon;

		int finalAmount() {
			return Math.max(0, total - act - coupon);
		}

		/** The activity group that applies to a seller: the one the order names, else group 1. */
		int group(int seller) {
			return groups.containsKey(seller) ? groups.get(seller) : 1;
		}

		/** The gifts of an activity the order chose among its gift options (gift_item, gift_options); none if it chose none. */
		List<Sku> giftsOf(Store st, Activity a) {
			List<Sku> l = new ArrayList<Sku>();
			for (int id : gifts.getOrDefault(a.id, new ArrayList<Integer>())) {
				if ((id == a.giftItem || a.giftOptions.contains(id)) && st.skus.containsKey(id)) {
					l.add(st.skus.get(id));
				}
			}
			return l;
		}

		int actOf(int seller) {
			int d = 0;
			for (Activity a : met.get(seller)) {
				d += a.discount;
			}
			return d;
		}
	}

	static int couponDiscount(Store.Template t, int base) {
		if (base <= 0) {
			return 0;
		}
		if (t.resultType == 2) {
			return base * (100 - t.result) / 100;
		}
		return Math.min(t.result, base);
	}

	static Calc calc(Store st, User u, String couponChoice) {
		return calc(st, u, couponChoice, new HashMap<Integer, Integer>());
	}

	/** couponChoice: null = the stored choice; "0" none chosen yet, "-1" none; else a coupon id. */
	static Calc calc(Store st, User u, String couponChoice, Map<Integer, Integer> groups) {
		Calc c = new Calc();
		c.groups.putAll(groups);
		for (Line l : u.cart.values()) {
			Sku k = st.skus.get(l.id);
			if (k == null) {
				continue;
			}
			int seller = k.goods.sellerId;
			c.bySeller.computeIfAbsent(seller, x -> new ArrayList<Line>()).add(l);
			c.subtotal.putIfAbsent(seller, 0);
			if (l.selected) {
				c.selected.add(l);
				c.subtotal.put(seller, c.subtotal.get(seller) + k.price * l.number);
				c.total += k.price * l.number;
			}
		}
		for (Integer seller : c.bySeller.keySet()) {
			List<Activity> m = new ArrayList<Activity>();
			for (Activity a : st.activities) {
				if (a.sellerId == seller && a.group == c.group(seller) && c.subtotal.get(seller) > 0 && c.subtotal.get(seller) >= a.threshold) {
					m.add(a);
					c.act += a.discount;
				}
			}
			c.met.put(seller, m);
		}
		UserApi.expireCoupons(u);
		int base = c.total - c.act;
		for (UCoupon uc : u.coupons) {
			if (uc.status == 2 && base > 0 && base >= uc.t.condition) {
				c.usable.add(uc);
			}
		}
		String choice = couponChoice == null ? u.cartCoupon : couponChoice;
		if (!"-1".equals(choice)) {
			for (UCoupon uc : c.usable) {
				if (String.valueOf(uc.id).equals(choice)) {
					c.chosen = uc;
				}
			}
		}
		c.coupon = c.chosen == null ? 0 : couponDiscount(c.chosen.t, base);
		return c;
	}

	static JsonObject item(Store st, Line l) {
		Sku k = st.skus.get(l.id);
		return Js.o("selected", l.selected ? 1 : 0, "item_type", l.type, "item_id", l.id, "item_number", l.number,
				"available_stock", k.stock, "sale_price", k.price, "original_price", k.originalPrice, "name", k.goods.name,
				"alias", k.goods.alias, "image", st.img(k.goods.image), "standard", k.standard(),
				"property", k.goods.property);
	}

	/** A gift line of an activity: number of SKU k; selected marks the gift chosen among the options. */
	static JsonObject gift(Store st, Sku k, int number, int selected) {
		return Js.o("item_id", k.itemId, "item_number", number, "item_type", k.itemType, "selected", selected,
				"name", k.fullName(), "alias", k.goods.alias, "property", k.goods.property, "image", st.img(k.goods.image),
				"stock", k.stock, "price", k.price, "original_price", k.originalPrice, "standard", k.standard());
	}

	static JsonObject act(Store st, Activity a) {
		JsonObject calc = Js.o("discount", a.discount, "coupon", new JsonArray());
		if (a.giftItem > 0 && st.skus.containsKey(a.giftItem)) {
			JsonArray gifts = Js.a(gift(st, st.skus.get(a.giftItem), a.giftNumber, 1));
			for (int option : a.giftOptions) {
				gifts.add(gift(st, st.skus.get(option), a.giftNumber, 0));
			}
			calc.add("gift", Js.o("type", a.giftType, "gifts", gifts));
		}
		return Js.o("activity_id", a.id, "title", a.title, "tag", a.tag, "calculation", calc);
	}

	static String sellerMessage(Seller sel, int sub) {
		if (sel != null && sub > 0 && sub < sel.minAmount) {
			return "满" + UserApi.trim(Js.yuan(sel.minAmount)) + "元起送，还差" + UserApi.trim(Js.yuan(sel.minAmount - sub)) + "元";
		}
		return "";
	}

	static JsonObject cart(ShopServer s, User u) {
		Store st = s.store;
		Calc c = calc(st, u, null);
		JsonArray coupons = new JsonArray();
		int base = c.total - c.act;
		for (UCoupon uc : c.usable) {
			coupons.add(Js.o("id", uc.id, "title", uc.t.title, "discount", uc.t.resultType == 2 ? uc.t.result : couponDiscount(uc.t, base), "count", 1,
					"type", uc.t.resultType, "selected", uc == c.chosen ? 1 : 0, "condition", UserApi.condition(uc.t)));
		}
		JsonArray entities = new JsonArray();
		for (Map.Entry<Integer, List<Line>> e : c.bySeller.entrySet()) {
			Seller sel = st.sellers.get(e.getKey());
			JsonArray items = new JsonArray();
			for (Line l : e.getValue()) {
				items.add(item(st, l));
			}
			JsonArray acts = new JsonArray(), makeUp = new JsonArray();
			Map<Integer, JsonArray> byGroup = new java.util.TreeMap<Integer, JsonArray>();
			for (Activity a : st.activities) {
				if (a.sellerId != e.getKey()) {
					continue;
				}
				byGroup.computeIfAbsent(a.group, x -> new JsonArray()).add(Js.o("title", a.title));
				if (a.group != c.group(e.getKey())) {
					continue;
				}
				if (c.met.get(e.getKey()).contains(a)) {
					acts.add(act(st, a));
				} else {
					int lack = a.threshold - c.subtotal.get(e.getKey());
					makeUp.add(Js.o("title", a.title, "tag", a.tag, "url", "goodslistusually?seller=" + a.sellerId + "&activity=" + a.id,
							"message", "再买" + UserApi.trim(Js.yuan(lack)) + "元可享受"));
				}
			}
			JsonArray group = new JsonArray();
			for (Map.Entry<Integer, JsonArray> g : byGroup.entrySet()) {
				group.add(Js.o("group_id", g.getKey(), "selected", g.getKey() == c.group(e.getKey()) ? 1 : 0, "activities", g.getValue()));
			}
			entities.add(Js.o("seller_id", e.getKey(), "title", sel == null ? "" : sel.title,
					"message", sellerMessage(sel, c.subtotal.get(e.getKey())), "activity_list", acts, "make_up", makeUp,
					"group", group, "items", items));
		}
		return Js.o("total_amount", c.total, "total_finally", c.finalAmount(), "coupon_discount", c.coupon,
				"activity_discount", c.act, "coupon_list", coupons, "sales_entity_list", entities);
	}

	static void checkSettle(Store st, Calc c) {
		if (c.selected.isEmpty()) {
			throw new ApiError(150010, "请选择要结算的商品");
		}
		for (Map.Entry<Integer, List<Line>> e : c.bySeller.entrySet()) {
			String m = sellerMessage(st.sellers.get(e.getKey()), c.subtotal.get(e.getKey()));
			if (!m.isEmpty()) {
				throw new ApiError(150011, st.sellers.get(e.getKey()).title + m);
			}
		}
		for (Line l : c.selected) {
			Sku k = st.skus.get(l.id);
			if (l.number > k.stock) {
				throw new ApiError(150012, k.goods.name + " 库存不足");
			}
		}
	}

	static int freight(Store st, Calc c, int seller) {
		Seller sel = st.sellers.get(seller);
		int sub = c.subtotal.get(seller);
		if (sel == null || sub == 0 || sel.freight == 0 || sub >= sel.freeFreight) {
			return 0;
		}
		return sel.freight;
	}

	static JsonObject settlement(ShopServer s, Calc c) {
		Store st = s.store;
		JsonArray actList = new JsonArray(), entities = new JsonArray();
		int freight = 0, cod = 1;
		for (Map.Entry<Integer, List<Line>> e : c.bySeller.entrySet()) {
			int seller = e.getKey();
			if (c.subtotal.get(seller) == 0) {
				continue;
			}
			freight += freight(st, c, seller);
			cod = Math.min(cod, st.sellers.get(seller).cashOnDelivery); // on delivery only when every seller takes it
			JsonArray items = new JsonArray(), gifts = new JsonArray();
			for (Line l : e.getValue()) {
				if (l.selected) {
					JsonObject it = item(st, l);
					it.add("price", it.get("sale_price"));
					items.add(it);
				}
			}
			for (Activity a : c.met.get(seller)) {
				actList.add(Js.o("title", a.title, "discount", a.discount));
				for (Sku k : c.giftsOf(st, a)) {
					JsonObject g = gift(st, k, a.giftNumber, 1);
					g.addProperty("price", 0);
					gifts.add(g);
				}
			}
			entities.add(Js.o("seller_id", seller, "title", st.sellers.get(seller).title, "items", items, "gift", gifts,
					"coupon", new JsonArray()));
		}
		return Js.o("cash_on_delivery", cod, "freight_name", freight > 0 ? "运费" : "免运费", "freight", freight,
				"total_amount", c.total, "activity_list", actList,
				"coupon", c.chosen == null ? null : Js.o("id", c.chosen.id, "title", c.chosen.t.title, "count", 1, "discount", c.coupon),
				"total_finally", c.finalAmount() + freight, "vip_discount", 0, "vip_discount_name", "",
				"sales_entity_list", entities);
	}
}
