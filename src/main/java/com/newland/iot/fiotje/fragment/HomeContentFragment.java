/*
 * Hosts the work entry page: initViews builds the WorkEntryPager and returns its root, initData
 * loads it, and setText passes the activity's actions on to it. When the crop search screen
 * returns OK under request code 1, it triggers the "crop" action so the page takes up the chosen
 * crop.
 */
package com.newland.iot.fiotje.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.newland.iot.core.fragment.BaseFragment;
import com.newland.iot.fiotje.base.impl.WorkEntryPager;

/**
 * HomeActivity 的内容区：作业录入页 WorkEntryPager
 */
public class HomeContentFragment extends BaseFragment {

	public WorkEntryPager workEntryPager;

	@Override
	public View initViews() {
		workEntryPager = new WorkEntryPager(mActivity);
		return workEntryPager.mRootView;
	}

	@Override
	public void initData() {
		workEntryPager.initData();
	}

	// 转发给作业录入页（"land"、"crop"、"save"）
	public void setText(String action, String body) {
		workEntryPager.setText(action, body);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 农作物查询页（UIHelper.showSearchCrop）返回，选中的作物在 AppContext.crop 中
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			setText("crop", "");
		}
	}
}
