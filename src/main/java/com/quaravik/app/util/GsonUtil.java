package com.quaravik.app.util;

import com.google.gson.Gson;
import com.quaravik.app.bean.ShoppingInfoBean;

/**
 * Converts the stored cart between its JSON text and the bean. T is erased at runtime and the
 * constructor takes no class, so the text is read as ShoppingInfoBean, the type both users
 * (SP_ShoppingManager, SP_HotSearchManager) keep.
 */
public class GsonUtil<T> {

	private Gson gson = new Gson();

	@SuppressWarnings("unchecked")
	public T changeJsonToGson(String json) {
		return (T) gson.fromJson(json, ShoppingInfoBean.class);
	}

	public String changeGsonToJson(T bean) {
		return gson.toJson(bean);
	}
}
