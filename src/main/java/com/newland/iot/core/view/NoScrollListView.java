/*
 * ListView that measures at its full content height inside a ScrollView, unless its layout params
 * already hold a fixed height.
 */
package com.newland.iot.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：按全部内容测量高度，用于嵌套在 ScrollView 中
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度已按全部内容设定（Utility.setListViewHeightBasedOnChildren）时照此测量，不再逐项重取视图：
		// 重取会重绑各项
		if (getLayoutParams() != null && getLayoutParams().height >= 0) {
			// A non-negative height is an exact size, such as one set by Utility. MATCH_PARENT and
			// WRAP_CONTENT are negative and fall through to the expanded measure.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// A large AT_MOST height lets the list measure every item instead of only one screen's
		// worth.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
