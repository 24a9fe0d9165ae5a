// Stand-in shop server (see ShopServer): helper/* and user/* paths, plus analytics
// message/behavior.
package com.quaravik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravik.stubserver.ShopServer.ApiError;
import com.quaravik.stubserver.ShopServer.Req;
import com.quaravik.stubserver.Store.Addr;
import com.quaravik.stubserver.Store.UCoupon;
import com.quaravik.stubserver.Store.User;

import java.util.ArrayList;
import java.util.List;

final class UserApi {
	private UserApi() {
	}

	static final String EXPIRED = "登录已失效，请重新登录";

	/** The user of a request: token (main screens) or user_id (XS screens); else 1002. */
	static User auth(ShopServer s, Req r) {
		if (r.p.containsKey("token")) {
			User u = s.store.tokens.get(r.s("token"));
			if (u == null) {
				throw new ApiError(1002, EXPIRED);
			}
			return u;
		}
		if (r.has("user_id")) {
			User u = s.store.users.get(r.i("user_id", -1));
			if (u != null) {
				return u;
			}
		}
		throw new ApiError(1002, EXPIRED);
	}

	/** XS callers read a message string as data; main callers ignore data. */
	static Object done(Req r, String msg) {
		return r.xs() ? msg : null;
	}

	/** 6-16 letters and digits, both present, and the same as its confirmation. */
	static void checkPassword(String pwd, String confirm) {
		if (!pwd.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}")) {
			throw new ApiError(110006, "密码须为6-16位字母和数字组合");
		}
		if (!pwd.equals(confirm)) {
			throw new ApiError(110007, "两次输入的密码不一致");
		}
	}

	/** A region name: the name sent under key (main screens), else the name of the id under key_id (XS screens). */
	static String region(Store st, Req r, String key) {
		return r.has(key) ? r.s(key) : st.regionName(r.s(key + "_id"));
	}

	static void checkPhone(String phone) {
		if (!phone.matches("1\\d{10}")) {
			throw new ApiError(110001, "请输入正确的手机号");
		}
	}

	static void register(final ShopServer s) {
		final Store st = s.store;

		// ---------------------------------------------------------------- helper/*
		s.route("helper/app-start-ad", r -> {
			JsonObject ad = st.startAd;
			return Js.o("img_url", st.img(Js.str(ad, "image", "")), "h5_url", st.url(Js.str(ad, "h5_url", "")),
					"delay_time", Js.num(ad, "delay_time", 3));
		});
		s.route("helper/version", r -> {
			JsonObject v = st.version, offered = new JsonObject(); // the release of the offered versionCode
			for (JsonElement e : v.getAsJsonArray("releases")) {
				if (Js.num(e.getAsJsonObject(), "code", 0) == Js.num(v, "version_lastest", 1)) {
					offered = e.getAsJsonObject();
				}
			}
			return Js.o("version_lastest", Js.num(v, "version_lastest", 1), "version_stable", Js.num(v, "version_stable", 1),
					"version_require", Js.num(v, "version_require", 0), "version_name", Js.str(offered, "name", ""),
					"description", Js.str(offered, "description", ""), "url", s.url() + "app/download/shop.apk");
		});
		s.route("helper/main_page_ad", r -> {
			auth(s, r);
			JsonArray a = new JsonArray();
			for (Store.Ad ad : st.ads) {
				if (ad.position == 1) {
					a.add(Js.o("name", ad.name, "type", ad.type, "brand_id", ad.brandId, "img_url", st.img(ad.image),
							"url", st.url(ad.url)));
				}
			}
			return a;
		});
		s.route("helper/put-img", r -> {
			User u = auth(s, r);
			byte[] data = r.files.get("file");
			if (data == null || data.length == 0) {
				throw new ApiError(130002, "请选择要上传的图片");
			}
			String fn = r.fileNames.get("file");
			String ext = fn != null && fn.lastIndexOf('.') > 0 ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".png";
			if (!ext.matches("\\.[a-z0-9]{1,5}")) {
				ext = ".png";
			}
			String name = "up" + st.newId() + ext;
			st.uploads.put(name, data);
			String url = s.url() + "upload/" + name;
			if (r.xs()) {
				u.imgUrl = url;
				return url;
			}
			return Js.o("file", Js.o("name", name, "small", url, "big", url, "url", url, "size", data.length));
		});
		s.route("helper/qr-code", r -> {
			String q = r.s("qr_string");
			JsonObject known = st.qrCodes.get(q);
			if (known != null) {
				return known;
			}
			if (q.contains("distributor=")) {
				java.util.Map<String, String> m = new java.util.HashMap<String, String>();
				ShopServer.parseQuery(q.substring(q.indexOf('?') + 1), m);
				return Js.o("distributor", m.getOrDefault("distributor", ""), "member", m.getOrDefault("member", ""));
			}
			throw new ApiError(130001, "无法识别的二维码");
		});
		s.route("helper/send-code", r -> {
			String phone = r.s("phone");
			checkPhone(phone);
			if ("1".equals(r.s("type")) && st.userByPhone(phone) == null) {
				throw new ApiError(110005, "该手机号未注册");
			}
			st.sendSms(phone);
			return r.p.containsKey("type") ? null : "验证码已发送";
		});

		// ---------------------------------------------------------------- user/*
		s.route("user/login", r -> {
			String type = r.has("type") ? r.s("type") : "1";
			User u;
			if ("3".equals(type)) {
				if (!r.has("code")) {
					throw new ApiError(3011, "微信授权失败");
				}
				String openid = "wx-" + r.s("code");
				u = null;
				for (User x : st.users.values()) {
					if (openid.equals(x.openid)) {
						u = x;
					}
				}
				if (u == null) {
					return Js.o("uid", "", "store", 1, "token", "", "name", "", "openid", openid);
				}
			} else {
				String account = r.s("account");
				u = st.userByPhone(account);
				if ("2".equals(type)) {
					if (u == null) {
						throw new ApiError(110005, "该手机号未注册");
					}
					st.checkSms(account, r.s("vcode"));
				} else if (u == null || !u.password.equals(r.s("password"))) {
					throw new ApiError(3010, "账号或密码错误");
				}
			}
			if (u.locked) {
				throw new ApiError(3015, "账号出现错误，请联系管理员");
			}
			return loginData(st, u);
		});
		s.route("user/weixin-bind", r -> {
			String phone = r.s("account");
			User u = st.userByPhone(phone);
			if (u == null) {
				throw new ApiError(110005, "该手机号未注册");
			}
			if (!r.has("openid")) {
				throw new ApiError(3011, "微信授权失败");
			}
			st.checkSms(phone, r.s("vcode"));
			for (User x : st.users.values()) {
				if (r.s("openid").equals(x.openid)) {
					x.openid = null;
				}
			}
			u.openid = r.s("openid");
			return null;
		});
		s.route("user/info", r -> {
			User u = auth(s, r);
			return info(s, u);
		});
		s.route("user/register", r -> {
			boolean xs = !r.has("phone") && r.has("account");
			String phone = xs ? r.s("account") : r.s("phone");
			checkPhone(phone);
			String pwd = r.s("password");
			checkPassword(pwd, xs ? r.s("repassword") : r.s("confirm_password"));
			st.checkSms(phone, r.s("vcode"));
			User old = st.userByPhone(phone);
			if (old != null) {
				if (old.store() == 2) {
					throw new ApiError(110016, "该手机号已注册，请完善店铺信息", Js.o("uid", old.uid));
				}
				throw new ApiError(110015, "该手机号已注册，请直接登录");
			}
			User u = st.newUser(phone, pwd);
			if (xs) {
				return String.valueOf(u.uid);
			}
			return Js.o("uid", u.uid);
		});
		s.route("user/complete-terminal", r -> {
			User u = st.users.get(r.i("uid", -1));
			if (u == null) {
				throw new ApiError(3001, "用户不存在");
			}
			String shop = r.any("shop_name", "cname");
			if (shop.isEmpty()) {
				throw new ApiError(110010, "请填写店铺名称");
			}
			String contact = r.any("contact", "uname");
			String tel = r.any("contact_phone", "telphone");
			if (contact.isEmpty() || tel.isEmpty() || r.s("address").isEmpty()) {
				throw new ApiError(110011, "请完整填写店铺信息");
			}
			u.title = shop;
			u.province = region(st, r, "province");
			u.city = region(st, r, "city");
			u.area = region(st, r, "area");
			u.address = r.s("address");
			u.contact = contact;
			u.contactPhone = tel;
			if (u.name.isEmpty()) {
				u.name = contact;
			}
			u.checkStatus = "check_waiting";
			return r.has("cname") ? "提交成功" : null;
		});
		s.route("user/update-password", r -> {
			String phone = r.s("phone");
			User u = st.userByPhone(phone);
			if (u == null) {
				throw new ApiError(110005, "该手机号未注册");
			}
			String pwd = r.any("password", "pwd");
			checkPassword(pwd, r.has("confirm_pwd") ? r.s("confirm_pwd") : pwd);
			st.checkSms(phone, r.s("vcode"));
			u.password = pwd;
			return r.has("pwd") ? "修改成功" : null;
		});
		s.route("user/change-password", r -> {
			User u = auth(s, r);
			if (!u.password.equals(r.s("oldpwd"))) {
				return "旧密码输入错误";
			}
			String pwd = r.s("newpwd");
			checkPassword(pwd, r.s("rnewpwd"));
			u.password = pwd;
			return "修改成功";
		});
		s.route("user/coupon-list", r -> {
			User u = auth(s, r);
			expireCoupons(u);
			if (r.has("kind") || r.xs()) {
				return XsApi.oldCoupons(s, u, r.s("kind"));
			}
			int type = r.i("type", 2);
			List<UCoupon> l = new ArrayList<UCoupon>();
			for (int i = u.coupons.size() - 1; i >= 0; i--) {
				if (u.coupons.get(i).status == type) {
					l.add(u.coupons.get(i));
				}
			}
			JsonArray a = new JsonArray();
			for (UCoupon c : r.page(l, "page_number")) {
				a.add(coupon(c));
			}
			int[] num = new int[5]; // tab totals CouponActivity shows: 2 unused, 3 used, 4 expired
			for (UCoupon c : u.coupons) {
				num[c.status]++;
			}
			return Js.o("coupon_list", a, "num_avai", num[2], "num_used", num[3], "num_out", num[4]);
		});
		s.route("user/receving-address-list", r -> {
			User u = auth(s, r);
			JsonArray a = new JsonArray();
			for (Addr ad : u.addrs) {
				a.add(addr(ad));
			}
			return a;
		});
		s.route("user/receving-address-update", r -> {
			User u = auth(s, r);
			Addr a;
			if (r.has("id")) {
				a = address(st, u, r.s("id"));
			} else {
				a = new Addr();
			}
			String name = r.s("name");
			String phone = r.s("phone");
			String detail = r.s("address");
			if (name.isEmpty() || phone.isEmpty() || detail.isEmpty()) {
				throw new ApiError(140002, "请完整填写收货信息");
			}
			a.name = name;
			a.phone = phone;
			a.address = detail;
			a.province = region(st, r, "province");
			a.city = region(st, r, "city");
			a.area = region(st, r, "area");
			a.provinceId = r.s("province_id");
			a.cityId = r.s("city_id");
			a.areaId = r.s("area_id");
			if (a.id == 0) {
				a.id = st.newId();
				u.addrs.add(a);
			}
			if ("1".equals(r.s("default")) || u.addrs.size() == 1) {
				setDefault(u, a);
			}
			return done(r, "保存成功");
		});
		s.route("user/receving-address-delete", r -> {
			User u = auth(s, r);
			Addr a = address(st, u, r.s("address_id"));
			u.addrs.remove(a);
			if (a.isDefault && !u.addrs.isEmpty()) {
				setDefault(u, u.addrs.get(0));
			}
			return done(r, "删除成功");
		});
		s.route("user/receving-address-default", r -> {
			User u = auth(s, r);
			Addr a = address(st, u, r.s("address_id"));
			setDefault(u, a);
			return done(r, "设置成功");
		});
		s.route("user/user_phone_edit", r -> {
			User u = auth(s, r);
			String phone = r.s("phone");
			checkPhone(phone);
			User other = st.userByPhone(phone);
			if (other != null && other != u) {
				throw new ApiError(110015, "该手机号已被其他账号使用");
			}
			st.checkSms(phone, r.s("vcode"));
			u.phone = phone;
			return done(r, "修改成功");
		});
		s.route("user/update-user", r -> {
			User u = auth(s, r);
			if (r.has("name")) {
				u.name = r.s("name");
			}
			if (r.has("img_url")) {
				String img = r.s("img_url");
				if (st.uploads.containsKey(img)) {
					img = s.url() + "upload/" + img;
				} else if (!img.startsWith("http")) {
					throw new ApiError(130003, "图片不存在");
				}
				u.imgUrl = img;
			}
			if (r.has("sales_entity_name")) {
				u.title = r.s("sales_entity_name");
			}
			if (r.has("address")) {
				JsonElement e = Js.parse(r.s("address"));
				if (e == null || !e.isJsonObject()) {
					throw new ApiError(140003, "地址格式错误");
				}
				JsonObject o = e.getAsJsonObject();
				u.province = Js.str(o, "province", u.province);
				u.city = Js.str(o, "city", u.city);
				u.area = Js.str(o, "area", u.area);
				u.address = Js.str(o, "address", u.address);
			}
			return done(r, "修改成功");
		});
		s.route("user/push-set", r -> {
			User u = auth(s, r);
			JsonElement e = Js.parse(r.s("set_list"));
			if (e == null || !e.isJsonObject()) {
				throw new ApiError(140004, "设置格式错误");
			}
			for (java.util.Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				u.pushSet.add(en.getKey(), en.getValue());
			}
			return null;
		});

		// ---------------------------------------------------------------- analytics
		s.route("message/behavior", r -> {
			JsonElement e = Js.parse(r.s("data"));
			if (e == null || !e.isJsonArray()) {
				throw new ApiError(0, "data must be a JSON array");
			}
			st.lastAnalytics = e;
			return new ShopServer.Body(ShopServer.envelope(1, "", 1, null)); // the collector wants code 1
		});
	}

	static JsonObject loginData(Store st, User u) {
		boolean complete = u.store() == 1;
		String token = complete ? st.newToken(u) : "";
		Addr d = defaultAddr(u);
		// XS audit codes: "0" under review, "1" shop info missing or rejected (back to the form), "2" passed, "3" black
		String audit = !complete || "check_fail".equals(u.checkStatus) ? "1" : "check_black".equals(u.checkStatus) ? "3"
				: "check_waiting".equals(u.checkStatus) ? "0" : "2";
		return Js.o("uid", u.uid, "store", u.store(), "token", token, "name", u.name, "openid", "",
				// keys the XS login screen reads
				"id", String.valueOf(u.uid), "auditType", audit, "auditContent", !complete ? "请完善店铺信息" : "1".equals(audit) ? "审核不通过，请修改店铺信息" : "",
				"user_type", "1", "add_id", d == null ? null : String.valueOf(d.id), "add_usern_ame", d == null ? null : d.name,
				"add_phone", d == null ? null : d.phone, "add_address", d == null ? null : d.address,
				"add_province_id", d == null ? null : d.provinceId, "add_city_id", d == null ? null : d.cityId,
				"add_area_id", d == null ? null : d.areaId);
	}

	/** The user's address of that id; 140001 if none. */
	static Addr address(Store st, User u, String id) {
		Addr a = st.addr(u, id);
		if (a == null) {
			throw new ApiError(140001, "地址不存在");
		}
		return a;
	}

	static Addr defaultAddr(User u) {
		for (Addr a : u.addrs) {
			if (a.isDefault) {
				return a;
			}
		}
		return null;
	}

	static void setDefault(User u, Addr a) {
		for (Addr x : u.addrs) {
			x.isDefault = x == a;
		}
	}

	static JsonObject addr(Addr a) {
		return Js.o("id", a.id, "name", a.name, "phone", a.phone, "province", a.province, "city", a.city, "area", a.area,
				"address", a.address, "default", a.isDefault ? 1 : 0,
				// keys the XS address screens read
				"user_name", a.name, "add", a.province + a.city + a.area + a.address, "province_id", a.provinceId,
				"city_id", a.cityId, "area_id", a.areaId);
	}

	static void expireCoupons(User u) {
		for (UCoupon c : u.coupons) {
			if (c.status == 2 && c.expires < Store.now()) {
				c.status = 4;
			}
		}
	}

	static String condition(Store.Template t) {
		return t.condition > 0 ? "满" + trim(Js.yuan(t.condition)) + "元可用" : "无门槛";
	}

	static String trim(String yuan) {
		return yuan.endsWith(".00") ? yuan.substring(0, yuan.length() - 3) : yuan;
	}

	static JsonObject coupon(UCoupon c) {
		return Js.o("id", c.id, "expired", c.expires, "coupon_status", 0, "condition", condition(c.t),
				"result_type", c.t.resultType, "result", c.t.result, "max_amount", c.status == 2 ? 1 : 0, // one coupon, usable while unused
				"coupon_template", Js.o("title", c.t.title, "started", 946656000, "description", c.t.description));
	}

	static JsonObject info(ShopServer s, User u) {
		Store st = s.store;
		expireCoupons(u);
		int unused = 0, fresh = 0;
		for (UCoupon c : u.coupons) {
			if (c.status == 2) {
				unused++;
				if (Store.now() - c.got < 3 * 86400L) {
					fresh++;
				}
			}
		}
		int[] byStatus = new int[9];
		for (Store.Order o : st.ordersOf(u)) {
			if (!o.deleted) {
				byStatus[o.status]++;
			}
		}
		int unread = 0;
		for (Store.Msg m : u.msgs) {
			if (!m.read && !m.deleted) {
				unread++;
			}
		}
		Addr d = defaultAddr(u);
		JsonObject svc = st.service;
		return Js.o("check_status", u.checkStatus, "address_default", d == null ? null : addr(d), "title", u.title,
				"name", u.name, "account", u.phone, "img_url", u.imgUrl,
				"address", Js.o("province", u.province, "city", u.city, "area", u.area, "address", u.address),
				"push_set", u.pushSet.deepCopy(), "month_account", u.monthAll > 0 ? 1 : 0, "quota_account", u.quotaAll > 0 ? 1 : 0,
				"coupon_count", unused, "coupon_new_count", fresh,
				"bingtuan_call", Js.str(svc, "bingtuan_call", ""), "service_call", Js.str(svc, "service_call", ""),
				"service_name", Js.str(svc, "service_name", ""),
				"unpay_num", byStatus[1], "unPending_num", byStatus[2], "undelivered_num", byStatus[3],
				"refund_num", byStatus[6], "un_read_msg_num", unread,
				"balance", u.balance, "month_all", u.monthAll, "month_remaining", u.monthAll - u.monthUsed,
				"credit_all", u.creditAll, "credit_remaining", u.creditAll - u.creditUsed,
				"quota_all", u.quotaAll, "quota_remaining", u.quotaAll - u.quotaUsed,
				"contact", u.contact, "contact_phone", u.contactPhone,
				// what the XS profile screen reads
				"list", Js.o("comName", u.title, "userName", u.name, "account", u.phone, "avatar", u.imgUrl));
	}
}
