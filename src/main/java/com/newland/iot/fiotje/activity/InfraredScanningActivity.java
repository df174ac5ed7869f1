/*
 * Attaches a left sliding menu, starts scan handling and sends background requests for the land
 * list, the menu list and the work types. It then fills the menu fragment and reveals the button
 * groups that the login user's retMsg allows. Land replies are parsed into a FarmLand list and
 * stored on AppContext. Menu replies are rearranged and cached under "listMenuInfo", and the
 * history button checks that cache before it opens the history screen. ScanParseUtils is created
 * in onCreate and then follows the activity's resume, pause and destroy calls.
 */
package com.newland.iot.fiotje.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.base.GeneralActivity;
import com.newland.iot.core.domain.SmUser;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.RequestUtil;
import com.newland.iot.core.utils.ScanParseUtils;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.utils.TreeUtil;
import com.newland.iot.core.utils.UIHelper;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.fragment.LeftMenuFragment;
import com.newland.iot.fiotje.model.FarmLand;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class InfraredScanningActivity extends GeneralActivity {


	private String TAG = "InfraredScanningActivity";

	private static final String FRAGMENT_LEFT_MENU = "fragment_left_menu";

	@ViewInject(R.id.display_sliding)
	private ImageView disSliding;

	@ViewInject(R.id.img_scan_tip)
	private ImageView scanTipImg;

	@ViewInject(R.id.llyt_btn_work)
	private LinearLayout workBtnLlyt;
	@ViewInject(R.id.btn_work)
	private Button workBtn;
	@ViewInject(R.id.tv_work)
	private TextView workTv;

	@ViewInject(R.id.llyt_btn_history)
	private LinearLayout historyBtnLlyt;
	@ViewInject(R.id.btn_history)
	private Button historyBtn;
	@ViewInject(R.id.tv_history)
	private TextView historyTv;

	@ViewInject(R.id.llyt_btn_controller)
	private LinearLayout controllerBtnLlyt;
	@ViewInject(R.id.btn_controller)
	private Button controllerBtn;
	@ViewInject(R.id.tv_controller)
	private TextView controllerTv;

	@ViewInject(R.id.llyt_btn_bound)
	private LinearLayout boundBtnLlyt;
	@ViewInject(R.id.btn_bound)
	private Button boundBtn;
	@ViewInject(R.id.tv_bound)
	private TextView boundTv;

	/**
	 * Public field, built in displayLeftSlid and opened or closed by the display_sliding image.
	 */
	public SlidingMenu slMenu;

	private ScanParseUtils scanParseUtils;

	/**
	 * Holds the list that parseData last read. It is handed to AppContext only when it is
	 * non-empty.
	 */
	private List<FarmLand> mFarmLandList;

	/**
	 * Filled by parseListData and then cached app-wide under "listMenuInfo".
	 */
	private ListMenuInfo listMenuInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and the @ViewInject fields are filled before the base onCreate runs,
		// so the fields are already bound during any base-class setup.
		setContentView(R.layout.activity_infrared_scanning);
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		// scanParseUtils is created here, before the first onResume, which calls into it.
		scanParseUtils = new ScanParseUtils(mActivity);
		scanParseUtils.initScanReceiver();
		displayLeftSlid();
	}

	@Override
	public void initView() {

		// Every listener is this activity, so all of these taps arrive in onClick below.
		workBtn.setOnClickListener(this);
		historyBtn.setOnClickListener(this);
		controllerBtn.setOnClickListener(this);
		boundBtn.setOnClickListener(this);

		disSliding.setOnClickListener(this);

		scanTipImg.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {

		// 刷新土地数据
		getLandDataFromServer();
		// These requests are sent without waiting. Their replies arrive later in callbacks, while
		// the fragment and the buttons below are set up at once.
		getDataFromServer();
		
		// 获取工作类型
		RequestUtil requestUtil = new RequestUtil(mActivity);
		requestUtil.getWorkType();

		initFragment();

		// 填充菜单按钮
		showMenuBtn();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_scan_tip:
			// The app-wide scanFlag is set to 1 before the QR screen opens, so that screen starts
			// with the flag already set.
			AppContext.getInstance().scanFlag = 1;
			UIHelper.showQrcode(mActivity, false);
			break;
		case R.id.display_sliding:
			slMenu.toggle();
			break;
		case R.id.btn_work:
			UIHelper.showHome(mActivity, false);
			break;
		case R.id.btn_controller:
			UIHelper.showControlFirst(mActivity, false);
			break;
		case R.id.btn_history:
			// If the menu list is not cached yet, the tap only requests it. parseListData then
			// caches the list, so a later tap opens history.
			if (AppContext.getInstance().getMemCacheRegion().get("listMenuInfo") != null) {
				UIHelper.showHistory(mActivity, false);
			} else {
				getDataFromServer();
			}

			break;
		case R.id.btn_bound:
			UIHelper.showBound(mActivity, false);
			break;


		default:
			break;
		}
	}

	// 初始化左侧滑动菜单
	public void displayLeftSlid() {

		// The menu is built in code. It opens from the left, takes its width from
		// R.dimen.shadow_width, uses left_menu as its layout, fades at 0.35 and is attached over
		// the activity's content.
		slMenu = new SlidingMenu(this);
		slMenu.setMode(SlidingMenu.LEFT);
		// TOUCHMODE_FULLSCREEN/TOUCHMODE_MARGIN/TOUCHMODE_NONE 屏幕滑动操作模式
		slMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slMenu.setBehindWidthRes(R.dimen.shadow_width);
		slMenu.setMenu(R.layout.left_menu);
		slMenu.setFadeDegree(0.35f);
		slMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	}

	// 为左侧菜单填色
	private void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// 为左侧菜单填色
		transaction.replace(R.id.fl_left_menu, new LeftMenuFragment(),
				FRAGMENT_LEFT_MENU);
		transaction.commit();
	}

	private void showMenuBtn() {
		// Each digit from 1 to 4 found anywhere in retMsg reveals one group: work, history,
		// controller or bound. For example, "1,3" shows work and controller only, and "12" shows
		// both work and history. This method never hides a group, and it needs a login user with a
		// non-null retMsg.
		SmUser smUser = AppContext.getInstance().getLoginUser();
		String retMsg = smUser.getRetMsg();
		LogUtil.d(TAG, "菜单" + retMsg);
		if (retMsg.contains("1")) {
			workBtnLlyt.setVisibility(View.VISIBLE);
			workTv.setVisibility(View.VISIBLE);
		}

		if (retMsg.contains("2")) {
			historyBtnLlyt.setVisibility(View.VISIBLE);
			historyTv.setVisibility(View.VISIBLE);
		}

		if (retMsg.contains("3")) {
			controllerBtnLlyt.setVisibility(View.VISIBLE);
			controllerTv.setVisibility(View.VISIBLE);
		}

		if (retMsg.contains("4")) {
			boundBtnLlyt.setVisibility(View.VISIBLE);
			boundTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies one visibility to all four button groups and their labels at once, whatever retMsg
	 * holds.
	 */
	private void hideOrShowMenuBtn(int visibility) {
		workBtnLlyt.setVisibility(visibility);
		workTv.setVisibility(visibility);

		historyBtnLlyt.setVisibility(visibility);
		historyTv.setVisibility(visibility);

		controllerBtnLlyt.setVisibility(visibility);
		controllerTv.setVisibility(visibility);

		boundBtnLlyt.setVisibility(visibility);
		boundTv.setVisibility(visibility);
	}

	@Override
	protected void onResume() {
		System.out.println("---------------InfraredScanningActivity------->onResume");
		super.onResume();
		// Scan handling follows the lifecycle: it resumes after super.onResume, pauses before
		// super.onPause and is destroyed before super.onDestroy.
		scanParseUtils.onResume();
	}

	@Override
	protected void onPause() {
		scanParseUtils.onPause();
		System.out.println("---------------InfraredScanningActivity------->onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		scanParseUtils.onDestroy();
		super.onDestroy();
		System.out.println("---------------InfraredScanningActivity------->onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls exitBy2Click. super.onKeyDown is never called, and false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.exitBy2Click(mActivity); // 调用双击退出函数
		}
		return false;
	}

	private void getLandDataFromServer() {
		// 通过网络请求土地
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Posts the enterprise id with an empty landId. The reply text goes to parseData, while a
		// failure only shows a toast and is not retried.
		params.addBodyParameter("ecId", AppContext.getInstance().getEcId());
		params.addBodyParameter("landId", "");
		utils.send(HttpRequest.HttpMethod.POST, URLs.GET_LAND_BY_ECID_PARENT_LANDID,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.d(TAG, "请求数据返回结果" + result);
						parseData(result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_failed);
						error.printStackTrace();
					}
				});
	}

	// 解析网络请求的土地
	private void parseData(String result) {
		// TypeToken keeps the generic LinkedList<FarmLand> type that Gson needs to build each
		// element as a FarmLand.
		Type listType = new TypeToken<LinkedList<FarmLand>>() {
		}.getType();
		Gson gson = new Gson();

		try {
			mFarmLandList = gson.fromJson(result, listType);
		} catch (JsonSyntaxException e) {
			// 返回的不是JSON
			ToastUtil.showShortTime(mActivity, R.string.toast_error_request_failed);
			return;
		}
		// A non-empty list has its first element used as the tree root and is stored app-wide. A
		// null or empty result shows a toast; only a reply that could not be read (null) sends the
		// request again, as an empty list is the server's answer.
		if (null != mFarmLandList && mFarmLandList.size() > 0) {

			TreeUtil.createUndirectedTree(mFarmLandList.get(0));
			LogUtil.d(TAG, "获取土地成功！");
			AppContext.getInstance().setFarmLandList(mFarmLandList);
		} else {
			ToastUtil.showLongTime(mActivity, "获取土地失败！");
			LogUtil.d(TAG, "获取土地失败！");
			if (null == mFarmLandList) {
				getLandDataFromServer();
			}
		}
	}

	private void getDataFromServer() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();

		try {
			// Any exception while reading the user id, such as one caused by a missing login user,
			// ends the method before any request is sent.
			String userId = AppContext.getInstance().getLoginUser().getUser_id();
			params.addBodyParameter("user_id", userId);
		} catch (Exception e) {
			LogUtil.d(TAG, "参数user_id=null");
			return;
		}

		params.addBodyParameter("target_type", "1");
		LogUtil.d(TAG, "初始菜单列表数据:" + URLs.GET_LIST_MENU_INFO + params.paramsToString());
		utils.send(HttpRequest.HttpMethod.POST, URLs.GET_LIST_MENU_INFO, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.d(TAG, "初始菜单列表数据请求数据返回结果" + result);
						parseListData(result);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_fail);
						error.printStackTrace();
					}
				});
	}

	private void parseListData(String result) {

		try {
			// If parsing throws JsonSyntaxException, a toast is shown and both listMenuInfo and
			// the cache keep their previous values.
			listMenuInfo = GsonTools.getObject(result, ListMenuInfo.class);
		} catch (JsonSyntaxException e) {
			// 返回的不是JSON
			ToastUtil.showShortTime(mActivity, R.string.toast_error_request_fail);
			return;
		}
		System.out.println("------>重新排序Field  s");
		// The menu info is rearranged before it is cached, so every reader of "listMenuInfo" gets
		// it after this step.
		CommonUtils.rearrangementListMenuInfo(listMenuInfo);
		System.out.println("------>重新排序Field  e");
		AppContext.getInstance().getMemCacheRegion()
				.put("listMenuInfo", listMenuInfo);
	}

}
