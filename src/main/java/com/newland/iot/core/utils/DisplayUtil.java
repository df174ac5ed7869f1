/*
 * Converts pixels to density-independent pixels, rounding half up: at density 2.0, 25px gives 25/2
 * + 0.5 = 13.
 */
package com.newland.iot.core.utils;

import android.content.Context;

public class DisplayUtil {

	/**
	 * 像素转 dip
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
