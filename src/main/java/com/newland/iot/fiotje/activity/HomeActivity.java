/*
 * Shows the home screen as a sliding-menu activity. The behind view holds a left-menu fragment and
 * the content view holds a content fragment. Both are added in one transaction under fixed tags,
 * and the two getters use those tags to find them later. The work item index comes from the
 * "workitem" intent extra and can be read or replaced through its getter and setter. A picture
 * selection returned for request code 2 goes to a pager inside the content fragment.
 */
package com.newland.iot.fiotje.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.newland.iot.core.AppManager;
import com.newland.iot.core.utils.DisplayUtil;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.base.menudetail.WorkDetailPager;
import com.newland.iot.fiotje.fragment.HomeContentFragment;
import com.newland.iot.fiotje.fragment.HomeLeftMenuFragment;

import java.util.List;

public class HomeActivity extends SlidingFragmentActivity {

	private String TAG = "HomeActivity";

	/**
	 * These tags are used both when the fragments are added and when the getters look them up, so
	 * changing only one side makes the getters return null.
	 */
	private static final String FRAGMENT_HOME_LEFT_MENU = "fragment_home_left_menu";
	private static final String FRAGMENT_HOME_CONTENT = "fragment_home_content";

	private int workIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The no-title request below comes before setContentView, which is the order Android
		// requires for window features.
		super.onCreate(savedInstanceState);

		// 去掉窗口的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置主页面视图
		setContentView(R.layout.activity_home);


		// 添加activity到堆栈
		AppManager.getAppManager().addActivity(this);

		// 设置侧滑菜单的视图
		setBehindContentView(R.layout.left_menu);

		// RIGHT mode slides the menu in from the right. A behind offset of 0 leaves none of the
		// content visible while the menu is open.
		SlidingMenu slidingMenu = getSlidingMenu();
		// TOUCHMODE_FULLSCREEN/TOUCHMODE_MARGIN/TOUCHMODE_NONE 屏幕滑动操作模式
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 设置滑动的菜单视图的宽度，在小于这个宽度的时候，关闭菜单
		// 如果小于，则不能拉出显示的的菜单
		slidingMenu.setBehindOffset(0);
		// 设置滑动模式(LEFT = 划出左菜单 / RIGHT = 划出右菜单 / LEFT_RIGHT = 划出两侧菜单)
		slidingMenu.setMode(SlidingMenu.RIGHT);

		initData();
	}

	public void initData() {
		Intent intent = getIntent();
		// getIntExtra falls back to -1 when the intent has no "workitem" extra, so -1 means no
		// work item was given.
		workIndex = intent.getIntExtra("workitem", -1);
		// 页面填色
		initFragment();
		System.out.println("--------->px2dip:" + DisplayUtil.px2dip(this, 35.0f));
		System.out.println("--------->px2dip:"+DisplayUtil.px2dip(this, 29.0f));

	}

	// 为左侧菜单,内容菜单 填色
	private void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// 为左侧菜单填色
		transaction.replace(R.id.fl_left_menu, new HomeLeftMenuFragment(),
				FRAGMENT_HOME_LEFT_MENU);
		transaction.replace(R.id.fl_home_content, new HomeContentFragment(),
				FRAGMENT_HOME_CONTENT);
		// commit is asynchronous, so the tag getters return null until this transaction has run.
		transaction.commit();
	}

	// 返回主页面的左侧菜单fragment
	public HomeLeftMenuFragment getHomeLeftMenuFragment() {
		FragmentManager fm = getSupportFragmentManager();
		return (HomeLeftMenuFragment) fm
				.findFragmentByTag(FRAGMENT_HOME_LEFT_MENU);
	}

	// 返回主页面的内容fragment
	public HomeContentFragment getHomeContentFragment() {
		FragmentManager fm = getSupportFragmentManager();
		return (HomeContentFragment) fm
				.findFragmentByTag(FRAGMENT_HOME_CONTENT);
	}

	// 返回工作项类型
	public int getWorkIndex() {
		return workIndex;
	}

	public void setWorkIndex(int workIndex) {
		this.workIndex = workIndex;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束Activity&从堆栈中移除
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 2 with RESULT_OK is handled. The selected paths are passed unchanged
		// to the pager stored under WorkDetailPager.TAG.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			List<String> imgPathList = data
					.getStringArrayListExtra("select_result");
			// 照片
			HomeContentFragment homeContentFragment = getHomeContentFragment();
			homeContentFragment.workEntryPager.mPagers
					.get(WorkDetailPager.TAG).flushWorkPicGv(imgPathList);
		}
	}

}
