/*
 * Sets a ListView's or GridView's layout height from the measured heights of all its adapter
 * items, so it can show everything inside a ScrollView. Each item is built fresh through getView
 * with no recycled view and measured with unbounded height. Lists add divider heights and padding;
 * grids add the tallest item of each row plus vertical spacing and padding. The result goes into
 * the view's layout params, which NoScrollListView then honors as a fixed height.
 */
package com.newland.iot.core.view;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 嵌套在 ScrollView（或列表项）中的 ListView、GridView 按内容设置高度
 */
public class Utility {

	// ListView 高度 = 所有子项高度 + 分割线
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		setHeight(listView, getListHeight(listView));
	}

	// ListView 高度按内容计算，但不超过屏幕高度的三分之一
	public static void setListViewMaxHeight(Context context, ListView listView) {
		// Caps the height at a third of the screen, for example 640px on a 1920px-tall display; a
		// longer list then scrolls inside that height.
		int maxHeight = context.getResources().getDisplayMetrics().heightPixels / 3;
		setHeight(listView, Math.min(getListHeight(listView), maxHeight));
	}

	// GridView 高度，列数取 GridView 自身设置
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		setGridViewHeightBasedOnChildren(gridView, gridView.getNumColumns());
	}

	// GridView 高度 = 每行最高子项之和 + 行间距
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		// A column count below 1, such as AUTO_FIT before layout, is treated as one column.
		if (numColumns < 1) {
			numColumns = 1;
		}
		int totalHeight = 0;
		int rows = 0;
		// Steps one row at a time. For example, 7 items in 3 columns give rows starting at 0, 3
		// and 6, with the last row holding one item; a spacing of 10 adds 20.
		for (int i = 0; i < adapter.getCount(); i += numColumns) {
			int rowHeight = 0;
			for (int j = i; j < i + numColumns && j < adapter.getCount(); j++) {
				rowHeight = Math.max(rowHeight, measureItem(adapter, j, gridView));
			}
			totalHeight += rowHeight;
			rows++;
		}
		if (rows > 1) {
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		setHeight(gridView, totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom());
	}

	private static int getListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			totalHeight += measureItem(adapter, i, listView);
		}
		// Dividers sit only between items: 4 items with a 2px divider add 6px.
		if (adapter.getCount() > 1) {
			totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
		}
		return totalHeight + listView.getPaddingTop() + listView.getPaddingBottom();
	}

	private static int measureItem(ListAdapter adapter, int position, ViewGroup parent) {
		// A null convertView forces a new view for every position, so the measurement does not
		// depend on views currently on screen.
		View item = adapter.getView(position, null, parent);
		// Before the parent is laid out its width is 0, so items are measured with unspecified
		// width. Text that would wrap on screen may then measure as a single line.
		int widthSpec = parent.getWidth() > 0
				? MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return item.getMeasuredHeight();
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			// A view without layout params gets MATCH_PARENT width along with the computed height.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		params.height = height;
		view.setLayoutParams(params);
	}
}
