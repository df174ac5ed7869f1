/*
 * Shows controller types as scrolling tabs above a ViewPager holding one ControlFirstFragment.
 * onCreate uses the list cached in AppContext when it is non-empty. Otherwise it shows a progress
 * dialog and fetches the types, and the response calls initData. initData stores the list back in
 * AppContext, finds the views, binds the tabs and makes the first type current. Each tab click
 * updates controllerVo and asks the fragment to load menus for that type's entry id.
 */
package com.newland.iot.fiotje.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.AppManager;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.utils.UIHelper;
import com.newland.iot.core.view.ColumnHorizontalScrollView;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.fragment.ControlFirstFragment;
import com.newland.iot.fiotje.model.DictDef;
import com.newland.iot.swichlayout.ScrollTabs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 控制器类型页面
 * 
 */
public class ControlFirstActivity extends FragmentActivity
{
	public String TAG = "ControlFirstActivity";
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	RelativeLayout rl_column;
	private ViewPager mViewPager;
	private ScrollTabs stTabs;
	private ImageButton backBtn;
	private Button fqBtn;

	/**
	 * Created only when the types must be fetched, so it is null when the cached list is used.
	 */
	ProgressDialog loadDialog;
	private ArrayList<DictDef> controllerList = new ArrayList<DictDef>();
	/**
	 * Starts as the first entry and follows tab clicks; other code reads it through
	 * getControllerVo.
	 */
	private DictDef controllerVo;// 选择的控制器类型

	private int mScreenWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_first);

		// A cached non-empty list skips the request and the dialog entirely.
		if (AppContext.getInstance().controllerList != null && AppContext.getInstance().controllerList.size() > 0) {
			controllerList = AppContext.getInstance().controllerList;
			initData();
		} else {
			loadDialog = new ProgressDialog(this);
			loadDialog.setMessage("正在加载请稍后");
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.show();
			getControllerType();
		}

	}

	/**
	 * Runs only from initData, so none of these view fields is set until the controller types are
	 * available.
	 */
	private void initView() {
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOffscreenPageLimit(0);
		stTabs = (ScrollTabs) findViewById(R.id.st_tabs);
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		fqBtn = (Button) findViewById(R.id.btn_fq);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(ControlFirstActivity.this);
			}
		});
		fqBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showControlSecond(ControlFirstActivity.this, true);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// An empty or null list returns before the dialog is cancelled, so the progress dialog
		// stays up and no views are bound.
		if (controllerList == null || controllerList.size() <= 0) {
			return;
		}
		if (loadDialog != null) {
			loadDialog.cancel();
		}
		// Caching here lets the next opening of this screen skip the request.
		AppContext.getInstance().controllerList = controllerList;
		initView();
		mColumnHorizontalScrollView.setParam(this, mScreenWidth, stTabs, rl_column);
		stTabs.setParams(this, controllerList);
		stTabs.setOnItemClickListener(new ScrollTabs.OnItemClickListener() {

			@Override
			public void onItemClick(int index, DictDef tc) {
				LogUtil.d(TAG, "控制器类型值：" + tc.getentry_id());
				// The listener runs only on a click, after controlFirstFragment has been assigned
				// below.
				setControllerVo(controllerList.get(index));
				controlFirstFragment.setMenuData(controllerList.get(index).getentry_id());
			}
		});

		List<Fragment> fragments = new ArrayList<Fragment>();
		controlFirstFragment = new ControlFirstFragment(this);
		// The check at the top guarantees index 0 exists.
		setControllerVo(controllerList.get(0));
		fragments.add(controlFirstFragment);

		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.setmFragments(fragments);
		// Keeps the tab cursor in step with the page shown.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mViewPager.setCurrentItem(position);
				stTabs.changeTabCursor(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);

	}

	ControlFirstFragment controlFirstFragment;

	/**
	 * setmFragments must be called before the adapter is attached, since getCount and getItem use
	 * mFragments.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragments;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public List<Fragment> getmFragments() {
			return mFragments;
		}

		public void setmFragments(List<Fragment> mFragments) {
			this.mFragments = mFragments;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}

	/**
	 * 获取控制器类型
	 */
	private void getControllerType() {
		LogUtil.d(TAG, "请求控制器类型：" + URLs.GET_CONTROLLER_TYPE);
		HttpUtils mUtils = new HttpUtils();
		// The request carries no parameters; success hands the parsed list to initData.
		mUtils.send(HttpRequest.HttpMethod.POST, URLs.GET_CONTROLLER_TYPE, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				// Only logs and toasts; the progress dialog opened in onCreate is not dismissed
				// here.
				LogUtil.e(TAG, e.getMessage(), e);
				ToastUtil.showLongTime(ControlFirstActivity.this, R.string.toast_error_request_fail);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject res;
				try {
					res = new JSONObject(result);
					LogUtil.d(TAG, "获取控制器类型返回数据：" + res.toString());
					if (res.getBoolean("success")) {
						controllerList = (ArrayList<DictDef>) GsonTools.getObjects(res.getJSONArray("response_body").toString(),
								DictDef.class);
						initData();
					} else {
						ToastUtil.showShortTime(ControlFirstActivity.this, "暂无控制器");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @return the controllerList
	 */
	public ArrayList<DictDef> getControllerList() {
		return controllerList;
	}

	/**
	 * @param controllerList
	 *            the controllerList to set
	 */
	public void setControllerList(ArrayList<DictDef> controllerList) {
		this.controllerList = controllerList;
	}

	/**
	 * @return the controllerVo
	 */
	public DictDef getControllerVo() {
		return controllerVo;
	}

	/**
	 * @param controllerVo
	 *            the controllerVo to set
	 */
	public void setControllerVo(DictDef controllerVo) {
		this.controllerVo = controllerVo;
	}

}
