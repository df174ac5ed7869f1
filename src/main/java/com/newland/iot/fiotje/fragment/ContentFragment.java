/*
 * Hosts the work home page: initViews builds the WorkPager and returns its root view, and initData
 * loads that pager, so it relies on initViews having run.
 */
package com.newland.iot.fiotje.fragment;

import android.view.View;

import com.newland.iot.core.fragment.BaseFragment;
import com.newland.iot.fiotje.base.impl.WorkPager;

/**
 * WorkActivity 的内容区：作业首页 WorkPager
 */
public class ContentFragment extends BaseFragment {

	private WorkPager workPager;

	@Override
	public View initViews() {
		workPager = new WorkPager(mActivity);
		return workPager.mRootView;
	}

	@Override
	public void initData() {
		workPager.initData();
	}
}
