/*
 * Hosts the history screen as a sliding menu. The content fragment fills the main frame, and a
 * menu fragment sits in a panel that slides in from the right. onCreate registers the activity
 * with AppManager, configures the menu, and places both fragments under fixed tags. The two
 * getters look the fragments up by those tags. onDestroy calls AppManager's finishActivity on the
 * activity itself.
 */
package com.newland.iot.fiotje.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.newland.iot.core.AppManager;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.fragment.HistoryContentFragment;
import com.newland.iot.fiotje.fragment.HistoryLeftMenuFragment;

/**
 * 历史订单页面
 * 
 */
public class HistoryActivity extends SlidingFragmentActivity {

	private static final String FRAGMENT_HISTORY_CONTENT = "fragment_history_content";
	private static final String FRAGMENT_HISTORY_LEFT_MENU = "fragment_history_left_menu";
	private String TAG = "HistoryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history);

		AppManager.getAppManager().addActivity(this);// 加入到统一管理

		// This layout supplies the fl_history_left frame that initFragment fills.
		setBehindContentView(R.layout.flayout_history_left_menu);
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// When the menu is open, 150 pixels of the content stay visible.
		slidingMenu.setBehindOffset(150);
		slidingMenu.setMode(SlidingMenu.RIGHT);

		initView();
		initData();

	}

	public void initView() {
		initFragment();
	}

	public void initData() {

	}

	/**
	 * 初始化侧滑菜单
	 */
	private void initFragment() {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fl_history_left, new HistoryLeftMenuFragment(), FRAGMENT_HISTORY_LEFT_MENU);
		transaction.replace(R.id.fl_history_content, new HistoryContentFragment(), FRAGMENT_HISTORY_CONTENT);
		// commit is asynchronous, so the tag lookups below can return null until the transaction
		// has executed.
		transaction.commit();
	}

	/**
	 * 获取侧滑菜单对象
	 * 
	 * @return
	 */
	public HistoryLeftMenuFragment getHistoryLeftMenuFragment() {
		FragmentManager fm = this.getSupportFragmentManager();
		// Returns null if no fragment is registered under this tag.
		return (HistoryLeftMenuFragment) fm.findFragmentByTag(FRAGMENT_HISTORY_LEFT_MENU);
	}

	/**
	 * 获取内容
	 * 
	 * @return
	 */
	public HistoryContentFragment getHomeHistoryContentFragment() {
		FragmentManager fm = this.getSupportFragmentManager();
		return (HistoryContentFragment) fm.findFragmentByTag(FRAGMENT_HISTORY_CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);// 退出移除
	}

}
