/*
 * Side menu that shows the logged-in user's name and handles five click targets through one xUtils
 * @OnClick method. Setting, about and process first close the menu, using the activity's own
 * slMenu when hosted by InfraredScanningActivity and the inherited toggleSlidingMenu() otherwise,
 * then open their screen through UIHelper. Back and logout go straight to UIHelper without closing
 * the menu.
 */
package com.newland.iot.fiotje.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.fragment.BaseFragment;
import com.newland.iot.core.utils.UIHelper;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.activity.InfraredScanningActivity;

/**
 * 侧滑菜单
 */
public class LeftMenuFragment extends BaseFragment {

	@ViewInject(R.id.llayout_back)
	LinearLayout backLlayout;

	@ViewInject(R.id.llayout_setting)
	LinearLayout settingLlayout;

	@ViewInject(R.id.llayout_about)
	LinearLayout aboutLlayout;

	@ViewInject(R.id.llayout_process)
	LinearLayout processLlayout;

	@ViewInject(R.id.btn_logout)
	Button logoutBtn;

	@ViewInject(R.id.tv_user_name)
	TextView userNameTv;

	@Override
	public View initViews() {
		View view = View.inflate(mActivity, R.layout.fragment_left_menu, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData() {
		// Appending "" gives setText a String whatever getUser_name returns.
		userNameTv.setText(AppContext.getInstance().getLoginUser().getUser_name()
				+ "");
	}

	/**
	 * Toggles the menu passed in; the no-argument toggleSlidingMenu() called below is a separate
	 * inherited method.
	 */
	protected void toggleSlidingMenu(SlidingMenu slMenu) {
		slMenu.toggle();
	}

	@OnClick({ R.id.llayout_back, R.id.llayout_setting, R.id.llayout_about,
			R.id.llayout_process, R.id.btn_logout })
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.llayout_back:
			// Opens the scanning screen without closing the menu first.
			UIHelper.showScanning(mActivity, true);
			break;

		// 系统设置
		case R.id.llayout_setting:
			// The host activity type is checked because InfraredScanningActivity holds its own
			// slMenu; the same check repeats for about and process.
			if (getActivity() instanceof InfraredScanningActivity) {
				((InfraredScanningActivity) getActivity()).slMenu.toggle();
			} else {
				toggleSlidingMenu();
			}
			UIHelper.showSetActivity(mActivity, false);
			break;

		// 关于我们
		case R.id.llayout_about:
			if (getActivity() instanceof InfraredScanningActivity) {
				((InfraredScanningActivity) getActivity()).slMenu.toggle();
			} else {
				toggleSlidingMenu();
			}
			UIHelper.showAbout(mActivity, false);
			break;

		// 工序
		case R.id.llayout_process:
			if (getActivity() instanceof InfraredScanningActivity) {
				((InfraredScanningActivity) getActivity()).slMenu.toggle();
			} else {
				toggleSlidingMenu();
			}
			UIHelper.showProcess(mActivity, false);
			break;

		// 注销登录
		case R.id.btn_logout:
			// Hands the confirmation text to UIHelper, which decides how the exit is confirmed.
			UIHelper.onExitHomeActivity(mActivity, "确定退出系统？");
			break;
		default:
			break;
		}

	}
}
