/*
 * Reads and writes string settings by key in the private SharedPreferences file "config", which is
 * separate from CacheUtils' "cache" file. A missing key returns the caller's default.
 */
package com.newland.iot.core.utils;

import android.content.Context;

/**
 * SharedPreferences 读写
 */
public class PrefUtils {

	private static final String PREF_NAME = "config";

	public static String getString(Context ctx, String key, String defValue) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setString(Context ctx, String key, String value) {
		// commit writes synchronously before returning.
		ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
