/*
 * Base for home pages made of a title bar and a content frame. The constructor inflates base_pager
 * through initViews before it returns. The left button toggles the host's sliding menu.
 * setHeadRightImg receives the title bar's right-hand button during inflation and hides it unless
 * a subclass overrides it. initData is a separate hook that callers invoke later.
 */
package com.newland.iot.core.base;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.newland.iot.fiotje.R;

/**
 * 首页页面的基类（标题栏 + 内容区），宿主为带侧边栏的 SlidingFragmentActivity（如 WorkActivity）
 */
public abstract class BasePager {
	public Activity mActivity;
	public View mRootView;// 当前页面的布局对象
	public TextView tvTitle;
	public FrameLayout flContent;
	public ImageButton btnMenu;// 左侧ImageButton

	public BasePager(Activity activity) {
		mActivity = activity;
		initViews();
	}

	// 初始化当前页面的布局
	public void initViews() {
		// Runs from the base constructor, so an override of initViews runs before any subclass
		// field initializers.
		mRootView = View.inflate(mActivity, R.layout.base_pager, null);
		tvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
		flContent = (FrameLayout) mRootView.findViewById(R.id.fl_content);
		btnMenu = (ImageButton) mRootView.findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开或者关闭侧边栏
				toggleSlidingMenu();
			}
		});
		// Also runs inside the base constructor, so an overriding setHeadRightImg sees subclass
		// fields still at their default values.
		setHeadRightImg((ImageButton) mRootView.findViewById(R.id.tv_to_scan));
	}

	// 子页面需要初始化自己的数据, 可以重写此方法
	public void initData() {

	}

	/**
	 * 设置标题栏右侧按钮，默认隐藏，子页面可重写
	 */
	public void setHeadRightImg(ImageButton tvToScan) {
		tvToScan.setVisibility(View.GONE);
	}

	/**
	 * Requires the host Activity to be a SlidingFragmentActivity; otherwise the cast throws
	 * ClassCastException.
	 */
	protected void toggleSlidingMenu() {
		((SlidingFragmentActivity) mActivity).getSlidingMenu().toggle();
	}

	// 开启或者关闭侧边栏
	public void setSlidingMenuEnable(boolean enable) {
		// Same cast requirement as toggleSlidingMenu. FULLSCREEN allows swiping the menu open from
		// anywhere, and NONE blocks swipe opening while the button toggle still works.
		SlidingMenu slidingMenu = ((SlidingFragmentActivity) mActivity).getSlidingMenu();
		if (enable) {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

}
