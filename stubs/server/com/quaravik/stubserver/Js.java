// Stand-in shop server (see ShopServer): small JSON building helpers over Gson.
package com.quaravik.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collection;

final class Js {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private Js() {
	}

	static JsonElement j(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		} else if (v instanceof JsonElement) {
			return (JsonElement) v;
		} else if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		} else if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		} else if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object e : (Collection<?>) v) {
				a.add(j(e));
			}
			return a;
		}
		return new JsonPrimitive(String.valueOf(v));
	}

	/** o("k1", v1, "k2", v2, ...) */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.add((String) kv[i], j(kv[i + 1]));
		}
		return o;
	}

	static JsonArray a(Object... vs) {
		JsonArray a = new JsonArray();
		for (Object v : vs) {
			a.add(j(v));
		}
		return a;
	}

	/** Parses JSON text; null when it is no JSON. */
	static JsonElement parse(String s) {
		try {
			return s == null || s.isEmpty() ? null : JsonParser.parseString(s);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String str(JsonObject o, String k, String def) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? def : e.getAsString();
	}

	static int num(JsonObject o, String k, int def) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? def : e.getAsInt();
	}

	/** Cents as yuan text: 1990 -> "19.90". */
	static String yuan(int cents) {
		return String.format("%d.%02d", cents / 100, Math.abs(cents % 100));
	}
}
