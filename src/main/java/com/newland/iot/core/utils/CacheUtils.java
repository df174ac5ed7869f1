/*
 * Stores and reads text values by key in the private SharedPreferences file "cache". A missing key
 * reads back as an empty string, never null.
 */
package com.newland.iot.core.utils;

import android.content.Context;

/**
 * 文本缓存，按 key 保存在 SharedPreferences 中
 */
public class CacheUtils {

	private static final String CACHE_NAME = "cache";

	public static String getCache(String key, Context ctx) {
		return ctx.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setCache(String key, String value, Context ctx) {
		// commit writes synchronously on the calling thread before returning.
		ctx.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
