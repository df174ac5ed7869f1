/*
 * Base for menu detail pages. The constructor stores the host Activity and builds mRootView from
 * the subclass's initViews, so fields a subclass sets in its own constructor are still unassigned
 * when initViews runs. Subclasses also take tagged actions through setText and image path lists
 * through flushWorkPicGv, and can lock or unlock swiping on the host's sliding menu.
 */
package com.newland.iot.core.base;

import android.app.Activity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.List;

/**
 * 菜单详情页的基类，构造时即生成布局 mRootView
 */
public abstract class BaseMenuDetailPager {
	public Activity mActivity;
	public View mRootView;// 根布局对象

	public BaseMenuDetailPager(Activity activity) {
		mActivity = activity;
		mRootView = initViews();
	}

	// 初始化界面
	public abstract View initViews();

	// 初始化数据
	public void initData() {

	}

	/**
	 * 接收外部传入的动作（如 "crop"、"land"、"save"）
	 */
	public abstract void setText(String tag, String content);

	/**
	 * 刷新作业图片列表
	 */
	public abstract void flushWorkPicGv(List<String> imgPathList);

	// 开启或者关闭宿主（HomeActivity）的侧边栏
	public void setSlidingMenuEnable(boolean enable) {
		// The cast requires the host Activity to be a SlidingFragmentActivity; any other host
		// throws ClassCastException here.
		SlidingMenu slidingMenu = ((SlidingFragmentActivity) mActivity).getSlidingMenu();
		// Full-screen touch mode lets a swipe anywhere above open the menu, and NONE turns swipe
		// opening off.
		if (enable) {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

}
