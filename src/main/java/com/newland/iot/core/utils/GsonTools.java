/*
 * Converts between JSON and objects with the shared Gson instance from AppContext, so every
 * conversion follows that instance's configuration.
 */
package com.newland.iot.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.newland.iot.core.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 与对象互转
 */
public class GsonTools {

	public static <T> T getObject(String json, Class<T> cls) {
		return AppContext.getInstance().getGson().fromJson(json, cls);
	}

	/**
	 * 把 JSON 数组转成 cls 类型元素的 ArrayList
	 */
	public static <T> List<T> getObjects(String jsonArray, Class<T> cls) {
		Gson gson = AppContext.getInstance().getGson();
		List<T> list = new ArrayList<T>();
		// The input must be a JSON array: an object or primitive makes getAsJsonArray throw
		// IllegalStateException. Each element is converted to cls on its own.
		for (JsonElement element : JsonParser.parseString(jsonArray).getAsJsonArray()) {
			list.add(gson.fromJson(element, cls));
		}
		return list;
	}

	public static String getJson(Object obj) {
		return AppContext.getInstance().getGson().toJson(obj);
	}
}
