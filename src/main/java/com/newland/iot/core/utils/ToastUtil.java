/*
 * Shows short, long or caller-timed toasts from a resource id or from text. It also offers a
 * red-on-white variant whose custom TextView replaces the toast's default view.
 */
package com.newland.iot.core.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示工具
 */
public class ToastUtil {

	public static void showShortTime(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShortTime(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongTime(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void showLongTime(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 指定时长的提示，duration 为 Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
	 */
	public static void showCustomTime(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 红色文字的提示
	 */
	public static void showToastRed(Context context, String msg, int duration) {
		// makeText is still used here to get a toast with the requested duration. setView then
		// swaps in the red TextView, which carries its own copy of the text.
		Toast toast = Toast.makeText(context, msg, duration);
		TextView tv = new TextView(context);
		tv.setText(msg);
		tv.setTextColor(Color.RED);
		tv.setBackgroundColor(Color.WHITE);
		// Padding is given in raw pixels, so it looks smaller on denser screens.
		tv.setPadding(20, 10, 20, 10);
		toast.setView(tv);
		toast.show();
	}
}
