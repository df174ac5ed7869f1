/*
 * Shows one farm plot's detail page with three sections: a camera stream, current soil and air
 * sensor readings, and a list of controllers that can be switched on, off or on for a set time.
 * initData reads the plot from the intent extras, shows a loading dialog and sends three POSTs
 * (video, environment, controllers). Each response increments requestCount and posts a code to
 * requestHandler, which closes the dialog once all three have answered and hides empty sections.
 * Controller state is shared: controlListTemp.get(0) is the plot root whose children list is
 * controlList, isCloseAll mirrors the root's parent_status, and AppContext's diffSecond converts
 * server times to local ones.
 */
package com.newland.iot.fiotje.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.StringUtils;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.utils.TreeUtil;
import com.newland.iot.core.utils.UIHelper;
import com.newland.iot.core.view.CountDownTimeTextView;
import com.newland.iot.core.view.NoScrollGridView;
import com.newland.iot.core.view.SurfaceVideoView;
import com.newland.iot.core.view.Utility;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.FarmCameraInfo;
import com.newland.iot.fiotje.model.FarmLand;
import com.newland.iot.fiotje.model.FarmlandSensorInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 土地详情：视频监控、实时环境、控制器
 */
public class ControlSecondDetailActivity extends Activity implements
		SurfaceVideoView.OnPlayStateListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, View.OnClickListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

	public String TAG = "ControlSecondDetailActivity";

	private ImageButton backBtn;

	/**
	 * 土地选择
	 */
	private LinearLayout landLlyt;
	private TextView landTv;

	/**
	 * 视频
	 */
	private RelativeLayout videoRlyt;
	/**
	 * 上一条/下一条
	 */
	private LinearLayout chosePreOrNextLlyt;
	private TextView preTv, nextTv;

	/**
	 * 当前播放视频索引
	 */
	private int videoPosition = 0;

	private BitmapUtils bitmapUtils;

	/**
	 * Stream address taken from the current camera's memo and handed to the video view.
	 */
	private String mPath;
	private SurfaceVideoView mVideoView;
	private TextView mLoading;

	/**
	 * Set by onError and by play-state changes (true whenever playback stops); a tap on the video
	 * reloads the stream when it is true and only resumes otherwise.
	 */
	private boolean isError = false;

	/**
	 * 摄像头列表
	 */
	private List<FarmCameraInfo> cameraInfoList = new ArrayList<FarmCameraInfo>();
	/**
	 * Soil readings followed by air readings, rebuilt on each environment response and read by
	 * EnvirAdapter.
	 */
	private List<FarmlandSensorInfo> envirList = new ArrayList<FarmlandSensorInfo>();

	/**
	 * Parsed ecLands array; only element 0 is used, as the root whose parent_status is 2 when
	 * every controller is off and 1 when any is on.
	 */
	private List<FarmLand> controlListTemp = new ArrayList<FarmLand>();
	/**
	 * Points at the same list object as the root's children, so flags changed through it are what
	 * TreeUtil counts on the root.
	 */
	private List<FarmLand> controlList = new ArrayList<FarmLand>();

	/**
	 * 当前土地id
	 */
	private String farmLandId;
	private Bundle bundle;

	/**
	 * 环境
	 */
	private RelativeLayout envirRlyt;
	private TextView getEnvirTimeTv;
	private NoScrollGridView envirGv;

	/**
	 * 控制器
	 */
	private RelativeLayout controlLRlyt;
	private TextView setTimeAllTv;
	private ImageView checkAllImgv; // 全开时显示全开时关闭图片。全关时显示全关时开启图片
	private ListView controlLv;
	private ControlAdapter controlAdapter;

	/**
	 * True when the header shows every controller off; setAllInfoItem sets it from parent_status
	 * and the bulk update callback flips or clears it.
	 */
	private boolean isCloseAll; // 是全开还是全关
	/**
	 * 加载提示
	 */
	ProgressDialog loadDialog;

	/**
	 * Image loader defaults are set before initView and initData so the views and requests below
	 * start with them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_second_detail);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.vegetables); // 加载过程中的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.vegetables);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		initView();
		initData();
	}

	/**
	 * Binds the views and registers the activity for every click and media event the later methods
	 * handle; it must run before initData, whose callbacks write to these views.
	 */
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);

		landLlyt = (LinearLayout) findViewById(R.id.llyt_land);
		landTv = (TextView) findViewById(R.id.tv_land);
		landLlyt.setOnClickListener(this);
		/**
		 * 视频监控
		 */
		videoRlyt = (RelativeLayout) findViewById(R.id.rlyt_video);
		chosePreOrNextLlyt = (LinearLayout) findViewById(R.id.llyt_choose_pre_next);
		preTv = (TextView) findViewById(R.id.tv_pre_video);
		preTv.setOnClickListener(this);
		nextTv = (TextView) findViewById(R.id.tv_next_video);
		nextTv.setOnClickListener(this);
		mVideoView = (SurfaceVideoView) findViewById(R.id.sfvv_video);
		mLoading = (TextView) findViewById(R.id.loading);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnPlayStateListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnClickListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnCompletionListener(this);

		/**
		 * 环境
		 */
		envirRlyt = (RelativeLayout) findViewById(R.id.rlyt_envir);
		getEnvirTimeTv = (TextView) findViewById(R.id.tv_get_envir_time);
		envirGv = (NoScrollGridView) findViewById(R.id.gv_envir);

		/**
		 * 控制器
		 */
		ScrollView detailSv = (ScrollView) findViewById(R.id.sv_detail);
		controlLRlyt = (RelativeLayout) findViewById(R.id.rlyt_control);
		setTimeAllTv = (TextView) findViewById(R.id.tv_set_time);
		setTimeAllTv.setOnClickListener(this);
		checkAllImgv = (ImageView) findViewById(R.id.imgv_check_all);
		checkAllImgv.setOnClickListener(this);
		controlLv = (ListView) findViewById(R.id.lv_control);
	}

	/**
	 * The extras must carry farmlandText, pFarmlandText and farmlandId; farmLandId has to be set
	 * before the three requests, which all send it. The dialog shown here is closed by
	 * requestHandler only after all three have answered.
	 */
	private void initData() {
		bundle = getIntent().getExtras();
		String farmLandText = bundle.getString("farmlandText");
		String pFarmLandText = bundle.getString("pFarmlandText");
		landTv.setText(pFarmLandText + "  " + farmLandText);
		farmLandId = bundle.getString("farmlandId");

		loadDialog = new ProgressDialog(this);
		loadDialog.setMessage("正在加载请稍后");
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();

		getVideoInfo();
		getEnvirInfo();
		getControllerInfo();
	}

	/**
	 * Sent as the page size and page number in the video request, both as the text "1".
	 */
	private int rows = 1;
	private int pages = 1;

	/**
	 * 请求监控信息
	 */
	private void getVideoInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("land_id", farmLandId);
		params.addBodyParameter("isPage", "0");
		params.addBodyParameter("rows", rows + "");
		params.addBodyParameter("page", pages + "");
		params.addBodyParameter("isWeixin", "0");
		params.addBodyParameter("showChannels", "1");
		LogUtil.d(TAG, "请求实时监控信息：" + URLs.GET_DETAIL_VIDEO_INFO
				+ params.paramsToString());
		HttpUtils mUtils = new HttpUtils();
		mUtils.send(HttpRequest.HttpMethod.POST, URLs.GET_DETAIL_VIDEO_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Counted before parsing so success, bad data and failure all move the
						// three-request tally toward closing the dialog.
						requestCount++;
						String result = responseInfo.result;
						try {
							JSONObject res = new JSONObject(result);
							LogUtil.d(TAG, "请求实时监控信息返回数据："
									+ res.toString());
							if (res.getBoolean("success")) {
								if (res.getInt("total") > 0) {
									List<FarmCameraInfo> cameraInfoListTemp = new ArrayList<FarmCameraInfo>();
									cameraInfoListTemp = GsonTools.getObjects(
											res.getJSONArray("response_body")
													.toString(),
											FarmCameraInfo.class);
									if (cameraInfoListTemp != null
											&& cameraInfoListTemp.size() > 0) {

										// A fresh list replaces the previous one, so a reload
										// never keeps cameras from an earlier reply.
										cameraInfoList = new ArrayList<FarmCameraInfo>();
										// 过滤掉监控方式为2的摄像头
										for (FarmCameraInfo farmCameraInfo : cameraInfoListTemp) {
											if (!farmCameraInfo
													.getMonitor_method().equals(
															"2")) {
												cameraInfoList
														.add(farmCameraInfo);
											}
										}
										// When every camera was filtered out, code 4 makes the
										// handler toast and hide the video section; returning here
										// skips setting a path on an empty list.
										if (cameraInfoList.size() <= 0) {
											requestHandler
													.sendEmptyMessage(4);
											return;
										}
										// videoPosition is still 0 on first load, so the first
										// kept camera plays.
										mPath = cameraInfoList.get(
												videoPosition).getMemo();
										mVideoView.setVideoPath(mPath);

										// With a single camera, the previous/next bar is hidden
										// because there is nothing to switch to.
										if (cameraInfoList.size() <= 1) {
											chosePreOrNextLlyt
													.setVisibility(View.GONE);
										} else {
											chosePreOrNextLlyt
													.setVisibility(View.VISIBLE);
										}
										// Code 7 matches none of the handler's branches; it only
										// lets the handler check requestCount and close the
										// dialog.
										requestHandler
												.sendEmptyMessage(7);
									} else {
										requestHandler
												.sendEmptyMessage(4);
									}
								} else {
									requestHandler
											.sendEmptyMessage(4);
								}
							} else {
								requestHandler
										.sendEmptyMessage(3);
								videoRlyt.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e(TAG, e.getMessage(), e);
							requestHandler
									.sendEmptyMessage(3);
							videoRlyt.setVisibility(View.GONE);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						requestCount++;
						LogUtil.e(TAG, error.getMessage(), error);
						requestHandler
								.sendEmptyMessage(2);
						videoRlyt.setVisibility(View.GONE);
					}

				});
	}

	/**
	 * 获取当前环境信息
	 */
	private void getEnvirInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("landId", farmLandId);
		params.addBodyParameter("ecId", AppContext.getInstance().getLoginUser()
				.getEc_id());

		LogUtil.d(TAG, "请求实时环境信息：" + URLs.GET_DETAIL_ENVIR_INFO
				+ params.paramsToString());
		HttpUtils mUtils = new HttpUtils();
		mUtils.send(HttpRequest.HttpMethod.POST, URLs.GET_DETAIL_ENVIR_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						requestCount++;
						String result = responseInfo.result;
						try {
							JSONObject res = new JSONObject(result);
							LogUtil.d(TAG, "请求实时环境信息返回数据：" + res.toString());
							if (res.getBoolean("success")) {
								// org.json's getJSONObject throws when response_body is absent, so
								// that case ends in the catch and code 3 rather than in the else
								// branch.
								if (res.getJSONObject("response_body") != null) {
									envirList = new ArrayList<FarmlandSensorInfo>();
									List<FarmlandSensorInfo> soilList = new ArrayList<FarmlandSensorInfo>();
									List<FarmlandSensorInfo> airList = new ArrayList<FarmlandSensorInfo>();
									soilList = GsonTools
											.getObjects(
													res.getJSONObject(
															"response_body")
															.getJSONArray(
																	"soilList")
															.toString(),
													FarmlandSensorInfo.class);
									airList = GsonTools
											.getObjects(
													res.getJSONObject(
															"response_body")
															.getJSONArray(
																	"airList")
															.toString(),
													FarmlandSensorInfo.class);
									// Soil entries come first, so the collection time shown is
									// that of the first soil reading whenever there is one.
									envirList.addAll(soilList);
									envirList.addAll(airList);

									if (envirList != null
											&& envirList.size() > 0) {
										// 加载成功
										requestHandler
												.sendEmptyMessage(0);
										envirRlyt.setVisibility(View.VISIBLE);
										getEnvirTimeTv.setText("采集时间："
												+ envirList.get(0)
														.getInsert_time());
										// A new adapter is set on each response; it reads
										// envirList directly.
										envirGv.setAdapter(new EnvirAdapter());
									} else {
										// 暂无数据
										requestHandler
												.sendEmptyMessage(5);
									}
								} else {
									// 暂无数据
									requestHandler
											.sendEmptyMessage(5);
								}
							} else {
								requestHandler
										.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							e.printStackTrace();
							requestHandler
									.sendEmptyMessage(3);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						requestCount++;
						LogUtil.e(TAG, error.getMessage(), error);
						requestHandler
								.sendEmptyMessage(2);
					}

				});
	}

	/**
	 * 请求控制列表
	 */
	private void getControllerInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("landId", farmLandId);
		params.addBodyParameter("ecId", AppContext.getInstance().getLoginUser()
				.getEc_id());

		LogUtil.d(TAG, "请求控制台列表信息：" + URLs.GET_DETAIL_CONTROLLER_INFO
				+ params.paramsToString());
		HttpUtils mUtils = new HttpUtils();
		mUtils.send(HttpRequest.HttpMethod.POST, URLs.GET_DETAIL_CONTROLLER_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						requestCount++;
						String result = responseInfo.result;
						try {
							JSONObject res = new JSONObject(result);
							LogUtil.d(TAG, "请求控制台列表信息返回数据："
									+ res.toString());
							if (res.getBoolean("success")) {
								if (res.getJSONObject("response_body") != null) {
									controlListTemp = new ArrayList<FarmLand>();
									controlListTemp = GsonTools
											.getObjects(
													res.getJSONObject(
															"response_body")
															.getJSONArray(
																	"ecLands")
															.toString(),
													FarmLand.class);
									if (controlListTemp != null
											&& controlListTemp.size()>0) {

										// This aliasing is what lets row updates through
										// controlList show up in TreeUtil.getSelectedChilds on the
										// root.
										controlList = controlListTemp.get(0).children;

										// Check flags are initialised on the root before the
										// adapter is built, because getView reads isChecked for
										// each row.
										TreeUtil.initFarmLandCheck(controlListTemp
												.get(0));
										controlLRlyt
												.setVisibility(View.VISIBLE);

										controlAdapter = new ControlAdapter();
										controlLv.setAdapter(controlAdapter);
										// The list sits inside a scrolling page, so its height is
										// fixed from its rows to show them all.
										Utility.setListViewHeightBasedOnChildren(controlLv);

									}
									// If ecLands was empty, controlList keeps its earlier value
									// (an empty list on first load), so this falls to code 6.
									if (controlList != null
											&& controlList.size() > 0) {
										boolean isAllUnCheck = false;
										int uncheckedCount = 0;
										// Any checked child marks the root as 1 (something on). If
										// every child is unchecked, uncheckedCount equals the size and the
										// root becomes 2. For example, 3 children and none checked
										// gives uncheckedCount 3.
										for (FarmLand f : controlList) {
											if (f.isChecked()) {
												controlListTemp
														.get(0).parent_status = 1;
												
											} else {
												uncheckedCount++;
											}
										}
										// Example: 3 children, one checked, gives uncheckedCount
										// 2, so the root keeps the 1 set in the loop.
										if (uncheckedCount == controlList.size()) {
											isAllUnCheck = true;
										}
										if (isAllUnCheck) {
											controlListTemp.get(0).parent_status = 2;
										}

										// Pushes the derived root state to the header image, the
										// set-all-time button and isCloseAll.
										setAllInfoItem(controlListTemp.get(0));
										requestHandler
												.sendEmptyMessage(1);
									} else {
										// 暂无数据
										requestHandler
												.sendEmptyMessage(6);
									}
									// controlList是显示在列表里的控制器。

								} else {
									// 暂无数据
									requestHandler
											.sendEmptyMessage(6);
								}
							} else {
								requestHandler
										.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							e.printStackTrace();
							requestHandler
									.sendEmptyMessage(3);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						requestCount++;
						LogUtil.e(TAG, error.getMessage(), error);
						requestHandler
								.sendEmptyMessage(2);
					}

				});
	}

	/**
	 * Maps root status to the header: 2 shows the "off" image and the set-all-time button and
	 * makes isCloseAll true; 1 shows the "on" image and hides the button. Any other status leaves
	 * the header and isCloseAll unchanged.
	 */
	private void setAllInfoItem(FarmLand farmLand) {
		if (farmLand.parent_status == 2) {// 2：全部关闭，1：有控制器开启
			setTimeAllTv.setVisibility(View.VISIBLE);
			isCloseAll = true;
			checkAllImgv.setBackgroundResource(R.drawable.controller_off);
		} else if (farmLand.parent_status == 1) {
			setTimeAllTv.setVisibility(View.GONE);
			isCloseAll = false;
			checkAllImgv.setBackgroundResource(R.drawable.controller_on);
		}
	}

	/**
	 * 设置定时
	 */

	public void setOpenTime(String title, final RequestParams params,
			final int flag, final int positon) {
		Date startTime = new Date();
		startTime.setHours(0);
		startTime.setMinutes(0);
		startTime.setSeconds(0);
		TimePopupWindow pwTime = new TimePopupWindow(this,
				TimePopupWindow.Type.HOURS_MINS);
		pwTime.wheelTime.isShowHanziTopLabel = true;
		pwTime.setTitle(title);
		pwTime.setCyclic(true);
		// 时间选择后回调
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				LogUtil.d(TAG, "设置定时：" + CommonUtils.getTime(date));
				// Keeps the part of the formatted time after the first space and reads hour and
				// minute from its first two colon-separated fields.
				String time = CommonUtils.getTime(date).split(" ")[1] + "";
				int hour = Integer.parseInt((time.split(":")[0] + ""));
				int min = Integer.parseInt(time.split(":")[1]);
				// Example: picking 01:30 gives hour 1 and min 30, so 90 is sent.
				int minutes = hour * 60 + min;
				params.addBodyParameter("duartion", minutes + "");

				// Replaces loadDialog; the update callbacks cancel whichever dialog the field then
				// holds.
				loadDialog = new ProgressDialog(ControlSecondDetailActivity.this);
				loadDialog.setMessage("正在开启控制器，请稍后");
				loadDialog.show();

				Date curDate = new Date();
				// 控制台全开
				if (flag == 0) {
					// The end time is given in server time: for 30 minutes and a diffSecond of
					// 2000 ms it is now + 1,800,000 − 2000 ms, formatted.
					String setTime = CommonUtils
							.formatLongToTimeStr3(curDate.getTime() + 60000
									* minutes
									- AppContext.getInstance().diffSecond);
					LogUtil.d(TAG, "设置关闭时间：" + setTime);
					// The non-empty end time tells the bulk callback this was a timed open, so it
					// marks every controller on instead of toggling.
					updateControlByLand(params, setTime);
				} else if (flag == 1) {
					// 单个设备定时开启
					updateControllerSingleStatus(params, positon);
				}

			}
		});

		// 弹出时间选择器
		pwTime.showAtLocation(setTimeAllTv, Gravity.BOTTOM, 0, 0, startTime);
	}

	/**
	 * 全部开启/关闭确认
	 */
	public void confirmDialog(String msg) {
		new AlertDialog.Builder(this).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestParams params = new RequestParams();
						params.addBodyParameter("landId", farmLandId);
						params.addBodyParameter("userId", AppContext
								.getInstance().getLoginUser().getUser_id());
						params.addBodyParameter("status", isCloseAll ? "1"
								: "0");
						params.addBodyParameter("ecId", AppContext
								.getInstance().getLoginUser().getEc_id());

						String msgText = "";
						loadDialog = new ProgressDialog(ControlSecondDetailActivity.this);
						// The progress text follows the same isCloseAll test as the status sent,
						// so it names the action being requested.
						if (!isCloseAll) {
							msgText = "正在关闭控制器，请稍后";
							loadDialog.setMessage(msgText);
						} else {
							msgText = "正在开启控制器，请稍后";
							loadDialog.setMessage(msgText);
						}
						loadDialog.show();
						updateControlByLand(params, "");
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 更新单个单个土地状态
	 */
	public void updateControllerSingleStatus(RequestParams params,
			final int positon) {
		HttpUtils utils = new HttpUtils();
		LogUtil.d(TAG, "更新单个土地状态：" + URLs.UPDATE_CONTROLLER_SINGLE_STATUS
				+ params.paramsToString());
		utils.send(HttpRequest.HttpMethod.POST, URLs.UPDATE_CONTROLLER_SINGLE_STATUS,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Closes the dialog the caller opened before any parsing, so it goes away
						// even when the reply is rejected.
						if (loadDialog != null) {
							loadDialog.cancel();
						}
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							LogUtil.d(TAG, "更新单个土地状态返回结果：" + result);
							boolean success = jsonObject.getBoolean("success");
							// A JSON null in response_body comes back from getString as the text
							// "null", which is treated as a failed update (code 3).
							if (success&&!"null".equals(jsonObject.getString("response_body"))) {
								
								FarmLand updateFarmLand = GsonTools.getObject(
										jsonObject.getString("response_body"),
										FarmLand.class);
								controlList.get(positon).invertChecked();
								// A missing setting_time becomes "", which getView reads as a
								// manual (untimed) open; getView calls equals on it, so it must
								// not stay null.
								if (updateFarmLand.setting_time != null) {
									controlList.get(positon).setting_time = updateFarmLand.setting_time;
								} else {
									controlList.get(positon).setting_time = "";
								}

								controlList.get(positon).create_time = updateFarmLand.sys_time;
								controlList.get(positon).sys_time = updateFarmLand.sys_time;
								controlList.get(positon).status = updateFarmLand.status;

								// Local clock minus server clock: if the device reads 10:00:05 and
								// sys_time is 10:00:00, diffSecond is 5000 ms; reflushDate adds it
								// and timed end times subtract it.
								AppContext.getInstance().diffSecond = new Date()
										.getTime()
										- CommonUtils.parseDate2(
												updateFarmLand.sys_time)
												.getTime();
								LogUtil.d(
										TAG,
										"时间差："
												+ AppContext.getInstance().diffSecond);
								// 更新表头
								int checkNum = TreeUtil
										.getSelectedChilds(controlListTemp
												.get(0));
								// No checked child left means every controller is off, so the root
								// becomes 2 and the header offers opening them all.
								if (checkNum <= 0){
									controlListTemp.get(0).parent_status = 2;
								} else {
									controlListTemp.get(0).parent_status = 1;
									controlListTemp.get(0).status = 0;
								}
								setAllInfoItem(controlListTemp.get(0));
								controlAdapter.notifyDataSetChanged();
							} else {
								requestHandler
										.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							e.printStackTrace();
							requestHandler
									.sendEmptyMessage(3);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (loadDialog != null) {
							loadDialog.cancel();
						}
						requestHandler
								.sendEmptyMessage(2);
						LogUtil.e(TAG, "错误" + error.toString());
						error.printStackTrace();
					}
				});
	}

	/**
	 * 更新单个土地下全部状态 同时控制手动和定时都要请求这个接口
	 */
	public void updateControlByLand(RequestParams params, final String setTime) {
		HttpUtils utils = new HttpUtils();
		LogUtil.d(TAG, "更新单个土地下的全部控制器：" + URLs.UPDATE_CONTROLLER_STATUS
				+ params.paramsToString());
		utils.send(HttpRequest.HttpMethod.POST, URLs.UPDATE_CONTROLLER_STATUS, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (loadDialog != null) {
							loadDialog.cancel();
						}
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							LogUtil.d(TAG, "更新单个土地下的全部控制器：" + result);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								// A timed open always leaves everything on; a manual change flips
								// the state the request was made from.
								if (!setTime.equals("")) {
									isCloseAll = false;
								} else {
									isCloseAll = !isCloseAll;
								}
								// Current time converted to server time, stored as the start time
								// of every child.
								String curDate = CommonUtils
										.formatLongToTimeStr3(new Date()
												.getTime()
												- AppContext.getInstance().diffSecond);
								if (isCloseAll) {
									controlListTemp.get(0).parent_status = 2;
								} else {
									controlListTemp.get(0).parent_status = 1;
									controlListTemp.get(0).status =1;
									controlListTemp.get(0).create_time = curDate;
									controlListTemp.get(0).sys_time = curDate;
									controlListTemp.get(0).setting_time = setTime;
								}
								setAllInfoItem(controlListTemp.get(0));
								// These children are the same objects controlList holds, so the
								// adapter sees the new flags after notifyDataSetChanged.
								for (FarmLand farmLand : controlListTemp.get(0).children) {

									farmLand.setChecked(!isCloseAll);
									farmLand.create_time = curDate;
									farmLand.sys_time = curDate;
									farmLand.setting_time = setTime;
								}

								controlAdapter.notifyDataSetChanged();
							} else {
								requestHandler
										.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							requestHandler
									.sendEmptyMessage(3);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (loadDialog != null) {
							loadDialog.cancel();
						}
						LogUtil.e(TAG, "错误" + error.toString());
						requestHandler
								.sendEmptyMessage(2);
						error.printStackTrace();
					}
				});
	}

	// 将服务器时间换算为本地时间
	public String reflushDate(String sqlDate) {
		String curDate = sqlDate;
		if (!StringUtils.isEmpty(curDate)) {
			curDate = CommonUtils.formatLongToTimeStr3(CommonUtils
					.parseDate2(sqlDate).getTime()
					+ AppContext.getInstance().diffSecond);
		}
		return curDate;
	}

	/**
	 * 实现声音控制
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mVideoView.dispatchKeyEvent(this, event);
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mVideoView.setVolume(SurfaceVideoView
				.getSystemVolumn(ControlSecondDetailActivity.this));
		mLoading.setText("");
		LogUtil.d(TAG, "onPrepared");
		mVideoView.start();
	}

	/**
	 * 开始渲染时清除背景，缓冲时暂停，缓冲结束后继续播放
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				mVideoView.setBackground(null);
			else
				mVideoView.setBackgroundDrawable(null);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// The finishing checks stop playback control while the activity is closing.
			if (!ControlSecondDetailActivity.this.isFinishing())
				mVideoView.pause();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (!ControlSecondDetailActivity.this.isFinishing())
				mVideoView.start();
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			break;
		}
		return false;
	}

	@Override
	public void onStateChanged(boolean isPlaying) {
		isError = !isPlaying;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!ControlSecondDetailActivity.this.isFinishing())
			mVideoView.reOpen();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.d(TAG, "onError");
		mLoading.setText("视频加载失败(T＿T)\n请点击屏幕任意位置重新加载");
		isError = true;
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			UIHelper.showControlSecond(this, true);
			break;
		case R.id.llyt_land:
			UIHelper.showTreeDialogActivity(this, false,bundle);
			break;
		case R.id.sfvv_video:// 点击视频
			// The mobile-network toast is only a notice; the tap still reloads or resumes below.
			if (CommonUtils.isMobile(this))
				ToastUtil.showShortTime(this, "当前为移动网络");
			// While loading text is shown, a tap does nothing, so a stream being opened is not
			// restarted.
			if (isError) {
				mPath = cameraInfoList.get(videoPosition).getMemo();
				mVideoView.setVideoPath(mPath);
				mLoading.setText("加载中。。。");
			} else if (!mVideoView.isPlaying()
					&& !mLoading.getText().equals("加载中。。。")) {// 已经加载中的就不要再点了
				mLoading.setText("");
				mVideoView.start();
			}
			break;
		case R.id.tv_pre_video:
			// Playback is paused before moving to the previous camera and loading its path; at
			// index 0 only a toast is shown.
			if (videoPosition > 0) {
				if (mVideoView != null) {
					if (mVideoView.isPlaying())
						mVideoView.pause();

					videoPosition--;

					mPath = cameraInfoList.get(videoPosition).getMemo();
					mVideoView.setVideoPath(mPath);

					mLoading.setText("加载中。。。");
					LogUtil.d(TAG, "当前视频地址" + mPath);
				}
			} else {
				ToastUtil.showShortTime(this, "当前已经是第一个监控视频");
			}
			break;
		case R.id.tv_next_video:
			// Mirror of the previous case, bounded by the last camera index.
			if (videoPosition < cameraInfoList.size() - 1) {
				if (mVideoView != null) {
					if (mVideoView.isPlaying())
						mVideoView.pause();
					videoPosition++;
					mPath = cameraInfoList.get(videoPosition).getMemo();
					mVideoView.setVideoPath(mPath);
					mLoading.setText("加载中。。。");
					LogUtil.d(TAG, "当前视频地址" + mPath);
				}
			} else {
				ToastUtil.showShortTime(this, "当前已经是最后一个监控视频");
			}
			break;
		/**
		 * 全部设置
		 */
		case R.id.tv_set_time:
			// Timed open for every controller: status is always "1", and positon is -1 because
			// flag 0 never reads it.
			final RequestParams params = new RequestParams();
			params.addBodyParameter("landId", farmLandId);
			params.addBodyParameter("userId", AppContext.getInstance()
					.getLoginUser().getUser_id());
			params.addBodyParameter("status", "1");
			params.addBodyParameter("ecId", AppContext.getInstance()
					.getLoginUser().getEc_id());
			LogUtil.d(TAG, "单个定时开启更新状态：" + "landId=" + farmLandId + " "
					+ "status=1");
			Date initDate = new Date();
			// Each controller gets the same start stamp, so all rows share one reference time.
			for (FarmLand farmLand : controlList) {
				farmLand.initDate = initDate;
			}
			setOpenTime("所有控制器定时设置", params, 0, -1);
			break;
		case R.id.imgv_check_all:// 手动开启控制台
			// The prompt states how many controllers will change, using controlList's size.
			if (!isCloseAll) {
				confirmDialog("确定要同时关闭" + controlList.size() + "个控制器吗？");
			} else {
				confirmDialog("确定要同时打开" + controlList.size() + "个控制器吗？");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mVideoView != null) {
			if (mVideoView.isRelease()) {// 如果已释放资源，需要重新打开流
				mVideoView.reOpen();
			} else {// 还原视频播放
				mVideoView.start();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (mVideoView != null && mVideoView.isPlaying())
			mVideoView.pause();// 保留现场
	}

	@Override
	protected void onDestroy() {
		if (mVideoView != null) {
			mVideoView.release();
			mVideoView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		UIHelper.showControlSecond(this, true);
	}

	/**
	 * Counts responses to the three initial requests; once it reaches 3, every later message,
	 * including codes 2 and 3 from update calls, also cancels whatever dialog loadDialog then
	 * holds.
	 */
	int requestCount = 0;// 声明一个handler,用于接受子线程发过来的消息，并用控制主线程中的视图

	/**
	 * Turns result codes into UI changes: 0 and 1 success with nothing to show, 2 and 3
	 * request-failure toasts, and 4, 5 and 6 hide the video, environment and controller sections
	 * with a notice.
	 */
	Handler requestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (loadDialog != null && requestCount >= 3) {// 三个请求都返回以后，才会关闭提示框
				loadDialog.cancel();
			}
			LogUtil.d(TAG, "requestCount" + requestCount);
			if (msg.what == 0 || msg.what == 1) {// 成功状态不需要做处理
			} else if (msg.what == 2) {// 请求失败
				ToastUtil.showLongTime(ControlSecondDetailActivity.this,
						R.string.toast_error_request_fail);
			}else if (msg.what == 3) {// 请求失败
				ToastUtil.showShortTime(ControlSecondDetailActivity.this,
						R.string.toast_error_request_failed);
			} 
			else if (msg.what == 4) {
				ToastUtil.showShortTime(ControlSecondDetailActivity.this,
						"暂无视频数据");
				videoRlyt.setVisibility(View.GONE);
			}  else if (msg.what == 5) {
				ToastUtil.showShortTime(ControlSecondDetailActivity.this,
						"暂无环境数据");
				envirRlyt.setVisibility(View.GONE);
			}  else if (msg.what == 6) {
				ToastUtil.showShortTime(ControlSecondDetailActivity.this,
						"暂无控制器");
				controlLRlyt.setVisibility(View.GONE);
			}
		};
	};

	/**
	 * Builds one row per controller in controlList. A checked row shows its start time and either
	 * a manual marker or an end time with a countdown; an unchecked row shows the closed panel.
	 * The row buttons send single-controller updates or open the timer picker.
	 */
	class ControlAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return controlList.size();
		}

		@Override
		public FarmLand getItem(int position) {
			return controlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int positionTemp=position;
			final BitmapUtils bitmapUtils = new BitmapUtils(ControlSecondDetailActivity.this);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			ViewHolder holder;
			if (convertView == null) {
				convertView = View
						.inflate(ControlSecondDetailActivity.this,
								R.layout.item_control_second_list_item, null);
				holder = new ViewHolder();
				holder.controlNameTv = (TextView) convertView
						.findViewById(R.id.tv_control_name);
				holder.controlImgv = (ImageView) convertView
						.findViewById(R.id.imgv_control);
				holder.openShowLlyout = (LinearLayout) convertView
						.findViewById(R.id.llyt_open_show);
				holder.closeLlyout = (LinearLayout) convertView
						.findViewById(R.id.llyt_close);
				holder.startTimeTv = (TextView) convertView
						.findViewById(R.id.tv_start_time);
				holder.endTimeTitleTv = (TextView) convertView
						.findViewById(R.id.tv_end_time_title);
				holder.endTimeTv = (TextView) convertView
						.findViewById(R.id.tv_end_time);
				holder.remainTimeTv = (CountDownTimeTextView) convertView
						.findViewById(R.id.tv_remain_time);
				holder.remainTimeTvW = (TextView) convertView
						.findViewById(R.id.tv_remain_time_weight);
				holder.closeShowLlyout = (LinearLayout) convertView
						.findViewById(R.id.llyt_close_show);
				holder.setTimeLlyout = (LinearLayout) convertView
						.findViewById(R.id.llyt_set_time);
				holder.openLlyout = (LinearLayout) convertView
						.findViewById(R.id.llyt_open);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.controlNameTv.setText(controlList.get(position).controll_name);
			try {
				// The icon path is built from control_type; if display throws, the type-6 icon is
				// used instead.
				bitmapUtils
						.display(holder.controlImgv, "assets/controlimg/control_img_"
								+ controlList.get(position).control_type
								+ ".png");
			} catch (Exception e) {
				bitmapUtils
						.display(holder.controlImgv, "assets/controlimg/control_img_" + 6 + ".png");
			}

			if (controlList.get(position).isChecked()) {
				/**
				 * 状态1：表示控制器打开状态，为该土地下子土地手动控制器打开。此时的时间节点为首次打开的时间。
				 */
				holder.openShowLlyout.setVisibility(View.VISIBLE);
				holder.closeLlyout.setVisibility(View.VISIBLE);
				holder.closeShowLlyout.setVisibility(View.GONE);

				holder.startTimeTv.setText(reflushDate(controlList.get(position).create_time));
				// An empty setting_time marks a manual open, so no end time or countdown is shown.
				if (controlList.get(position).setting_time.equals("")) {
					// 手动
					holder.endTimeTitleTv.setVisibility(View.GONE);
					holder.endTimeTv.setVisibility(View.GONE);
					holder.remainTimeTv.setVisibility(View.GONE);
					holder.remainTimeTvW.setVisibility(View.VISIBLE);
				} else {
					holder.endTimeTitleTv.setVisibility(View.VISIBLE);
					holder.endTimeTv.setVisibility(View.VISIBLE);
					holder.remainTimeTv.setVisibility(View.VISIBLE);
					holder.remainTimeTvW.setVisibility(View.GONE);
					// 定时
					holder.endTimeTv.setText("至"
							+ reflushDate(controlList.get(position).setting_time));
					// The end time is converted to local time before comparing with the clock: end
					// 10:30 and now 10:20 gives 600,000 ms, and a past end time is clamped to 0.
					Date endDate = CommonUtils.parseDate2(reflushDate(controlList
							.get(position).setting_time));
					CommonUtils.parseDate2(controlList.get(position).sys_time);
					Date curDate = new Date();
					long countDownTime = endDate.getTime() - curDate.getTime();
					LogUtil.d(TAG, "结束：" + endDate.toString() + "当前："
							+ curDate.toString());
					// The finish callback below reads positionRight and the list as the row to
					// close when the count reaches zero.
					holder.remainTimeTv.setMsg(0, -1, positionTemp, controlList);
					holder.remainTimeTv.startCountDownTime(
							countDownTime > 0 ? countDownTime : 0);
				}

			} else {
				holder.openShowLlyout.setVisibility(View.GONE);
				holder.closeLlyout.setVisibility(View.GONE);
				holder.closeShowLlyout.setVisibility(View.VISIBLE);
			}

			// Timed open for this one controller: sends its id, type and sub id with status "1",
			// and passes its row index so the success callback updates that row.
			holder.setTimeLlyout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/**
					 * 表示为该土地子土地设置定时控制器打开。
					 */
					controlList.get(positionTemp).initDate = new Date();
					RequestParams params = new RequestParams();
					params.addBodyParameter("landId",
							controlList.get(positionTemp).id);
					params.addBodyParameter("userId", AppContext
							.getInstance().getLoginUser().getUser_id());
					params.addBodyParameter("controllType",
							controlList.get(positionTemp).control_type);
					params.addBodyParameter("controller_sub_id",
							controlList.get(positionTemp).controller_sub_id);
					params.addBodyParameter("status", "1");
					LogUtil.d(TAG, "单个定时开启更新状态：" + "landId="
							+ controlList.get(positionTemp).id + " " + "status=1");
					setOpenTime(
							controlList.get(positionTemp).controll_name+"定时设置",
							params, 1, positionTemp);
				}
			});
			/**
			 * 手动开启/关闭单个控制器
			 */
			holder.openLlyout.setOnClickListener(new View.OnClickListener() {

				// Manual open and close both go through updateStatus with the row index captured
				// for this view.
				@Override
				public void onClick(View v) {
					updateStatus(positionTemp, true);
				}
			});
			holder.closeLlyout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateStatus(positionTemp, false);
				}
			});
			
			// A final copy so the countdown listener can reach this row's views.
			final ViewHolder holder1=holder;
			holder.remainTimeTv
					.onCountFinishListener(new CountDownTimeTextView.onCountFinishListener() {

						@Override
						public void onCountFinish() {
						}

						@Override
						public void onCountTick(int changeFlag,
								long millisUntilFinished, CountDownTimer timer) {
						}

						// When a timer runs out, the row is marked off locally (if the index is
						// still in range), its open panel is hidden and the root status and header
						// are recounted; no request is sent and any exception is ignored.
						@Override
						public void onCountFinish(int changeFlag,
								int positionLeft, int positionRight,
								List<FarmLand> mFarmLandRight) {
							// 定时结束，更新列表
							try {
								
								if(positionRight<mFarmLandRight.size())
								controlList.get(positionRight).setChecked(false);
								holder1.openShowLlyout.setVisibility(View.GONE);
								holder1.closeLlyout.setVisibility(View.GONE);
								holder1.closeShowLlyout.setVisibility(View.VISIBLE);

								int checkNum = TreeUtil
										.getSelectedChilds(controlListTemp
												.get(0)); 
								if (checkNum <= 0){
									controlListTemp.get(0).parent_status = 2;
								} else {
									controlListTemp.get(0).parent_status = 1;
									controlListTemp.get(0).status = 0;
								}
								setAllInfoItem(controlListTemp.get(0));
							} catch (Exception e) {
							}

						}
					});
			return convertView;
		}

		/**
		 * Builds single-controller params with status "1" or "0", shows a dialog that blocks
		 * outside taps, and sends the update; the success callback inverts the row's checked flag
		 * instead of setting it from isChecked.
		 */
		public void updateStatus(final int positionTemp,boolean isChecked) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("landId", controlList.get(positionTemp).id);
			params.addBodyParameter("userId", AppContext.getInstance()
					.getLoginUser().getUser_id());
			params.addBodyParameter("controllType",
					controlList.get(positionTemp).control_type);
			params.addBodyParameter("controller_sub_id",
					controlList.get(positionTemp).controller_sub_id);
			params.addBodyParameter("status", isChecked ? "1" : "0");
			loadDialog = new ProgressDialog(ControlSecondDetailActivity.this);
			if (isChecked) {
				loadDialog.setMessage("正在开启控制器，请稍后");
			} else {
				loadDialog.setMessage("正在关闭控制器，请稍后");
			}
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.show();
			updateControllerSingleStatus(params, positionTemp);
		}

		/**
		 * Row view references cached in the view tag so recycled rows skip the lookups.
		 */
		public final class ViewHolder {
			public LinearLayout timeInfoLlyout;
			
			public TextView controlNameTv;
			public ImageView controlImgv;

			public LinearLayout openShowLlyout;
			public LinearLayout closeLlyout;
			public TextView startTimeTv;

			public TextView endTimeTitleTv;
			public TextView endTimeTv;
			public CountDownTimeTextView remainTimeTv;
			public TextView remainTimeTvW;

			public LinearLayout closeShowLlyout;
			public LinearLayout setTimeLlyout;
			public LinearLayout openLlyout;
		}
	}

	/**
	 * 环境适配器
	 * 
	 */
	class EnvirAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return envirList.size();
		}

		@Override
		public FarmlandSensorInfo getItem(int position) {
			return envirList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(ControlSecondDetailActivity.this,
						R.layout.item_envir_gv, null);
				holder = new ViewHolder();
				holder.envirNameTv = (TextView) convertView
						.findViewById(R.id.tv_envir_name);
				holder.envirValueTv = (TextView) convertView
						.findViewById(R.id.tv_envir_value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.envirNameTv.setText(envirList.get(position).getSensor_name());
			holder.envirValueTv.setText(envirList.get(position).getE_value()
					+ " " + envirList.get(position).getUnit());

			return convertView;
		}

		public final class ViewHolder {
			public TextView envirNameTv;
			public TextView envirValueTv;
		}
	}

}
