/*
 * Horizontal scroll strip for column tabs. It shows the left or right shade only when its content
 * is wider than the screen width and more content lies past that edge. setParam records the width,
 * the content view and the shade views, then applies the state once; after that, every scroll
 * change re-evaluates it. Until setParam runs, updateShade does nothing.
 */
package com.newland.iot.core.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

/**
 * 栏目横向滚动条：内容超出屏幕时，按滚动位置显示/隐藏 rl_column 中左右两侧的阴影
 * （rl_column 里 android:tag 为 "shade_left"、"shade_right" 的 View，没有则不处理）
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Stays zero until setParam runs; a non-positive argument there is replaced by the display
	 * width.
	 */
	private int mScreenWidth = 0;
	private View mContent;
	private View mLeftShade;
	private View mRightShade;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int screenWidth, View content, RelativeLayout rl_column) {
		// 未传入屏幕宽度时取实际宽度
		mScreenWidth = screenWidth > 0 ? screenWidth
				: activity.getResources().getDisplayMetrics().widthPixels;
		mContent = content;
		mLeftShade = rl_column.findViewWithTag("shade_left");
		mRightShade = rl_column.findViewWithTag("shade_right");
		updateShade(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShade(l);
	}

	private void updateShade(int scrollX) {
		if (mContent == null) {
			return;
		}
		// Content width is read at call time. If setParam runs before layout, the width is 0 and
		// both shades stay hidden until the first scroll.
		boolean overflow = mContent.getWidth() > mScreenWidth;
		if (mLeftShade != null) {
			mLeftShade.setVisibility(overflow && scrollX > 0 ? View.VISIBLE : View.GONE);
		}
		if (mRightShade != null) {
			// The right shade shows while the right edge of the visible area is short of the
			// content end. With a screen width of 720 and content of 1000, it shows while scrollX
			// is below 280.
			mRightShade.setVisibility(overflow && scrollX + mScreenWidth < mContent.getWidth()
					? View.VISIBLE : View.GONE);
		}
	}
}
