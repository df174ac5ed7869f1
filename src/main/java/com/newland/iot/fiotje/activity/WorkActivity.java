/*
 * Hosts a sliding side menu around a content area. On creation it hides the title bar and
 * registers itself with AppManager. It then puts the left_menu layout behind the content and fills
 * both containers with ContentFragment and LeftMenuFragment in one fragment transaction. Each
 * fragment is added under a tag, and the two getters look it up again by that tag. The activity
 * unregisters itself from AppManager in onDestroy.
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
import com.newland.iot.fiotje.fragment.ContentFragment;
import com.newland.iot.fiotje.fragment.LeftMenuFragment;

public class WorkActivity extends SlidingFragmentActivity {

	public String TAG = "MainActivity";

	/**
	 * initFragment adds the fragments under these tags, and the getters search with the same
	 * strings; if the two ever differ, findFragmentByTag returns null.
	 */
	private static final String FRAGMENT_LEFT_MENU = "fragment_left_menu";
	private static final String FRAGMENT_RIGHT_MENU = "fragment_right_menu";
	private static final String FRAGMENT_CONTENT = "fragment_content";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android refuses window features once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work);
		AppManager.getAppManager().addActivity(this);

		setBehindContentView(R.layout.left_menu);// 设置左侧菜单
		SlidingMenu menu = getSlidingMenu();// 获取SlidingMenu侧边栏
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// setBehindOffset is in pixels, so how much of the content stays visible with the menu
		// open depends on screen density.
		menu.setBehindOffset(100);// 屏幕预留宽度100

		initData();
	}

	private void initData() {
		initFragment();
	}

	/**
	 * Both replacements go into one transaction, so the two fragments show up together once commit
	 * runs. Commit is asynchronous, so a getter called straight afterwards can still return null.
	 */
	private void initFragment() {
		FragmentManager fm = getSupportFragmentManager();// 获取Fragment管理器
		FragmentTransaction transaction = fm.beginTransaction();// 开启一个事务
		transaction.replace(R.id.fl_content, new ContentFragment(),
				FRAGMENT_CONTENT);// 把对应id的布局用Fragment文件替换
		transaction.replace(R.id.fl_left_menu, new LeftMenuFragment(),
				FRAGMENT_LEFT_MENU);// 把left_menu(fl_left_menu)布局填充成LeftMenuFragment视图
		transaction.commit();// 提交
	}

	/**
	 * Returns null when no fragment carries this tag, for example before the transaction from
	 * initFragment has been executed.
	 */
	public LeftMenuFragment getLeftMenuFragment() {
		FragmentManager fm = getSupportFragmentManager();
		return (LeftMenuFragment) fm
				.findFragmentByTag(FRAGMENT_LEFT_MENU);
	}


	public ContentFragment getContentFragment() {
		FragmentManager fm = getSupportFragmentManager();
		return (ContentFragment) fm
				.findFragmentByTag(FRAGMENT_CONTENT);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate, so AppManager does not keep a destroyed
		// activity.
		AppManager.getAppManager().finishActivity(this);
	}

}
