/*
 * Base Fragment that hands view creation to the subclass. onCreateView returns initViews, and
 * onActivityCreated then calls initData, so data setup always comes after the view exists.
 * mActivity keeps any value a subclass constructor already set, and otherwise takes the attached
 * Activity in onCreate.
 */
package com.newland.iot.core.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Fragment基类：onCreateView 返回 initViews()，视图建好后调用 initData()
 */
public abstract class BaseFragment extends Fragment {

	protected Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 子类构造方法中可能已经赋值
		if (mActivity == null) {
			mActivity = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater, container and saved state are ignored; initViews builds the whole view
		// tree on its own.
		return initViews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after super so the host Activity has finished its own onCreate before subclass data
		// setup.
		initData();
	}

	// 初始化布局
	public abstract View initViews();

	// 初始化数据
	public void initData() {

	}

	// 打开或者关闭宿主的侧边栏
	protected void toggleSlidingMenu() {
		((SlidingFragmentActivity) mActivity).getSlidingMenu().toggle();
	}
}
