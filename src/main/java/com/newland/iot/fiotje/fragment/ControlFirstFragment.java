/*
 * Shows a two-level land tree for one controller type and lets the user switch its controllers on
 * or off, singly or for a whole group, optionally for a timed duration. getLandByControllerType
 * loads one root FarmLand from the server; landInfoHandler then calls showLandInfo, which puts the
 * root's children in the left list and the selected left item's children in the right list. Each
 * toggle posts to a server endpoint, and on success the callback patches the in-memory tree,
 * updates the header row through setRightFirstItem and refreshes both adapters. pageChangeFlag is
 * a generation counter: countdowns remember the value they started with, and callbacks carrying an
 * older value cancel their timer or do nothing. AppContext.diffSecond holds the
 * client-minus-server clock offset in milliseconds; reflushDate adds it to show server times, and
 * timed group opens subtract it to build times for the server.
 */
package com.newland.iot.fiotje.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.fragment.BaseFragment;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.StringUtils;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.utils.TreeUtil;
import com.newland.iot.core.view.CountDownTimeTextView;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.activity.ControlFirstActivity;
import com.newland.iot.fiotje.model.FarmLand;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @Title: ControlFirstFragment.java
 * @Package com.newland.iot.fiotje.fragment
 * @Description: 远程控制的首页面的fragment
 */
@SuppressLint("ValidFragment")
public class ControlFirstFragment extends BaseFragment {
	/**
	 * Log tag used by every LogUtil call in this fragment.
	 */
	public String TAG = "ControlFirstFragment";
	// 左侧下拉列表
	@ViewInject(R.id.lv_left)
	private ListView lvLeftList;
	// 右侧下拉列表
	@ViewInject(R.id.lv_right)
	private ListView lvRightList;
	// 左侧界面的所有数据
	private List<FarmLand> mFarmLandList = new ArrayList<FarmLand>();
	// 左侧界面的分页数据
	private List<FarmLand> mFarmLandListLeft;
	// 左侧选中项下标
	private int mLeftOptIndex = 0;
	// 右侧界面的所有数据
	private List<FarmLand> mFarmLandListRight;
	// 左侧界面适配器
	private LeftListAdapter mLeftAdapter;
	// 右侧界面适配器
	private RightListAdapter mRightAdapter;
	// 全部打开和关闭
	@ViewInject(R.id.llyout_set_time)
	private LinearLayout llayoutSetTimeAll;
	/**
	 * Header info row with start, end and remaining time; setRightFirstItem shows it only when the
	 * selected left land has parent_status 1 and status 1.
	 */
	@ViewInject(R.id.llyout_control_info)
	private LinearLayout llayoutControlInfo;
	// 是否关闭
	private boolean isCloseAll = false;
	// 是否全选;
	@ViewInject(R.id.llyout_check)
	private LinearLayout llayoutCheckAll;
	/**
	 * Name label of the header row; its width switches between wideNameParams and narrowNameParams
	 * together with the right rows.
	 */
	@ViewInject(R.id.tv_name)
	private TextView allTvLlyt;
	@ViewInject(R.id.imgv_check)
	private ImageView checkAllImgv;

	@ViewInject(R.id.llyout_time_info)
	private LinearLayout llayoutTimeInfo;
	@ViewInject(R.id.tv_start_time)
	private TextView startTimeTv;
	@ViewInject(R.id.tv_end_time)
	private TextView endTimeTv;
	@ViewInject(R.id.tv_remain_time)
	private CountDownTimeTextView remainTimeTv;
	@ViewInject(R.id.tv_land_null)
	private TextView mTvLandNull;
	// 父地块
	private FarmLand mParentFarmLand;
	// 点击当前项
	private FarmLand clickFarmland;

	@ViewInject(R.id.llyt_land)
	private LinearLayout llytLand;

	/**
	 * Entry id of the controller taken from the hosting activity; sent as controlType when loading
	 * and as controllType in every update.
	 */
	private String controllerType;
	// 弹出框
	ProgressDialog loadDialog;
	// 参数
	LinearLayout.LayoutParams wideNameParams;
	LinearLayout.LayoutParams narrowNameParams;
	/**
	 * Generation counter bumped by setMenuData; countdown views keep the value they were started
	 * with and compare it against this field.
	 */
	private int pageChangeFlag = 0;

	/**
	 * Keeps the activity in mActivity, which every inflate, dialog and toast in this class uses.
	 */
	public ControlFirstFragment(Activity context) {
		mActivity = context;
	}

	@Override
	public View initViews() {
		// ViewUtils.inject fills the @ViewInject fields from this view, so those fields stay null
		// until initViews has run, and initData depends on them.
		View view = View.inflate(mActivity, R.layout.fragment_control_first,
				null);
		// 把整个view进行视图注解功能
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * Both layout params share the row height and differ only in weight, 1 versus 0.5. If the
	 * controller type is empty, nothing is loaded and no listeners are attached.
	 */
	@Override
	public void initData() {
		// 初始化参数
		wideNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(
						R.dimen.control_right_list_item_height), 1);
		narrowNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(
						R.dimen.control_right_list_item_height), 0.5f);
		// 获取当前界面所传递的对象
		controllerType = ((ControlFirstActivity) mActivity).getControllerVo()
				.getentry_id();
		// 如果为空不作数据
		if (!StringUtils.isEmpty(controllerType)) {
			// 获取空间树
			setMenuData(controllerType);
			// 设置左侧
			lvLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The index, clicked land and right list are all set before setRightFirstItem
					// runs, because the header countdown captures mFarmLandListRight and
					// mLeftOptIndex.
					mLeftOptIndex = position;
					clickFarmland = mFarmLandListLeft.get(position);// 设置父地块
					mParentFarmLand = clickFarmland;
					// 刷新地块信息
					mFarmLandListRight = mFarmLandListLeft.get(position).children;
					// 设置第一项
					setRightFirstItem(clickFarmland);
					reflashLeftAndRightAdapter();
				}
			});
			// Timed group open: status is always 1, and setOpenTime adds the duration later; flag
			// 0 with position -1 routes the request to updateControllerAllStatus.
			llayoutSetTimeAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 获取数据
					RequestParams params = new RequestParams();
					params.addBodyParameter("landId", clickFarmland.id);
					params.addBodyParameter("userId", AppContext.getInstance()
							.getLoginUser().getUser_id());
					params.addBodyParameter("controllType", controllerType);
					params.addBodyParameter("controller_sub_id",
							clickFarmland.controller_sub_id);
					params.addBodyParameter("status", "1");
					// 设置开关时间
					setOpenTime("全部", params, 0, -1);
				}
			});
			// 设置全选按钮的监听
			llayoutCheckAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ControlFirstActivity mUi = (ControlFirstActivity) mActivity;
					// isCloseAll true means the header currently shows the group as off, so the
					// dialog offers to open all; confirmDialog derives the status it sends from
					// the same flag.
					if (isCloseAll) {
						confirmDialog("确定要同时开启" + clickFarmland.text + "的所有"
								+ mUi.getControllerVo().getentry_name() + "控制器吗？");
					} else {
						confirmDialog("确定要同时关闭" + clickFarmland.text + "的所有"
								+ mUi.getControllerVo().getentry_name() + "控制器吗？");
					}
				}
			});

			// 右侧倒计时完成的监听
			remainTimeTv
					.onCountFinishListener(new CountDownTimeTextView.onCountFinishListener() {
						@Override
						public void onCountFinish(int changeFlag,
								int positionLeft, int positionRight,
								List<FarmLand> mFarmLandRight) {
							// Header countdown ended: it acts only if it belongs to the current
							// generation. It marks the left land as all off, and redraws the
							// header only when that land is still the selected one. Exceptions are
							// swallowed.
							try {
								if (changeFlag == pageChangeFlag) {
									mFarmLandListLeft.get(positionLeft).parent_status = 2;
									if ((positionLeft == mLeftOptIndex)
											&& (changeFlag == pageChangeFlag)) {
										llayoutControlInfo
												.setVisibility(View.GONE);
										llayoutSetTimeAll
												.setVisibility(View.VISIBLE);
										allTvLlyt
												.setLayoutParams(wideNameParams);
										allTvLlyt.setTextColor(getResources()
												.getColor(R.color.black));
										llayoutCheckAll
												.setVisibility(View.VISIBLE);
										isCloseAll = true;
										checkAllImgv
												.setBackgroundResource(R.drawable.controller_off);
									}
									// Every row in the list captured when the timer started is
									// switched off, then that list is written back into the left
									// item and the root so the whole tree stays consistent.
									for (FarmLand land : mFarmLandRight) {
										land.setChecked(false);
									}
									mFarmLandListLeft.get(positionLeft).children = mFarmLandRight;
									mFarmLandList.get(0).children = mFarmLandListLeft;
									reflashLeftAndRightAdapter();
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onCountFinish() {
						}

						@Override
						public void onCountTick(int changeFlag,
								long millisUntilFinished, CountDownTimer timer) {
							// Timers from before a reload are cancelled on their first tick after
							// setMenuData bumps the generation.
							if (changeFlag != pageChangeFlag && timer != null) {
								timer.cancel();
							}
						}
					});
		}
	}

	/**
	 * 根据控制器类型获取空间数据
	 * 
	 */
	public void setMenuData(String controllerType) {
		// Incremented before the reload so that any running countdown becomes stale. Example:
		// timers started with flag 1, reload sets 2, and those timers cancel on their next tick
		// while their finish handlers skip all updates.
		pageChangeFlag++;
		this.controllerType = controllerType;
		// 弹出加载框
		loadDialog = new ProgressDialog(mActivity);
		loadDialog.setMessage("正在加载土地请稍后");
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
		getLandByControllerType();
	}

	/**
	 * 获取控制器的土地信息
	 */
	private void getLandByControllerType() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ecId", AppContext.getInstance().getEcId());
		// An empty landId asks for the whole land tree of the enterprise and controller type.
		params.addBodyParameter("landId", "");
		params.addBodyParameter("controlType", controllerType);
		LogUtil.d(TAG, "根据控制器类型获取土地："
				+ URLs.GET_LAND_BY_CONTROLLER_TYPE + params.paramsToString());
		utils.send(HttpRequest.HttpMethod.POST, URLs.GET_LAND_BY_CONTROLLER_TYPE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							LogUtil.d(TAG, "根据控制器类型请求土地数据返回结果：" + result);
							// Data is used only when success is true and response_body is not the
							// literal text null; otherwise the empty-land message is shown.
							if (jsonObject.getBoolean("success")
									&& !jsonObject.getString("response_body")
											.equals("null")) {
								// 计算时间差
								Date serviceDate = CommonUtils
										.parseDate2(jsonObject
												.getString("property"));
								Date curDate = new Date();
								AppContext.getInstance().diffSecond = curDate
										.getTime() - serviceDate.getTime();
								LogUtil.d(TAG, "时间差：" + AppContext.getInstance().diffSecond);
								parseData(jsonObject.getJSONObject(
										"response_body").toString());
							} else {
								mFarmLandList = null;
								reflashLeftAndRightAdapter();
								landInfoHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Parse failures also end in message 1, which dismisses the dialog and
							// shows the no-land text.
							landInfoHandler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_failed);
						landInfoHandler.sendEmptyMessage(1);
						LogUtil.e(TAG, "错误" + error.toString());
						error.printStackTrace();
					}
				});
	}

	/**
	 * 解析成功后的数据
	 * 
	 * @param result
	 *            成功返回的json串
	 */
	private void parseData(String result) {
		// The body is a single root land wrapped in a one-element list; the root's children become
		// the left list.
		mFarmLandList = new ArrayList<FarmLand>();

		// The list is also stored in AppContext, and landInfoHandler reads it back from there when
		// message 0 arrives.
		mFarmLandList.add(GsonTools.getObject(result, FarmLand.class));

		if (mFarmLandList != null && mFarmLandList.size() > 0) {
			// 先创建为无向图,可按左右添加
			TreeUtil.createUndirectedTree(mFarmLandList.get(0));

			// 选择初始化
			TreeUtil.initFarmLandCheck(mFarmLandList.get(0));
			// 输出
			LogUtil.d(TAG, "获取土地成功！");
			// 放入到全局中
			AppContext.getInstance().setControllerFarmLandList(mFarmLandList);
			// 展现数据
			landInfoHandler.sendEmptyMessage(0);

		} else {
			LogUtil.d(TAG, "该控制器没有绑定任何地块！");
			landInfoHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 获取加载之后的处理
	 */
	Handler landInfoHandler = new Handler() {
		// what 0 means the land loaded and shows both lists; any other value hides them and shows
		// the empty-land text. Nothing happens unless loadDialog is set.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (loadDialog != null) {
				loadDialog.cancel();
				if (msg.what == 0) {
					mFarmLandList = AppContext.getInstance()
							.getControllerFarmLandList();
					ToastUtil.showShortTime(mActivity, "土地加载完成");
					showLandInfo();
					mTvLandNull.setVisibility(View.GONE);
					llytLand.setVisibility(View.VISIBLE);
				} else {
					mTvLandNull.setVisibility(View.VISIBLE);
					llytLand.setVisibility(View.GONE);
				}

			}
		}
	};

	/**
	 * 展现地块信息
	 */
	private void showLandInfo() {
		// Rebuilds both adapters and selects the first left item, following the same steps as a
		// left-item click.
		if (mFarmLandList != null && mFarmLandList.size() > 0) {
			LogUtil.d(TAG, mFarmLandList.size() + "");
			// 构建左侧项
			mFarmLandListLeft = mFarmLandList.get(0).children;
			mLeftAdapter = new LeftListAdapter();
			lvLeftList.setAdapter(mLeftAdapter);
			mLeftAdapter.notifyDataSetChanged();
			LogUtil.d(TAG, "--------->显示左边数据");
			if (mFarmLandListLeft.size() > 0) {
				// 构建右测项
				mFarmLandListRight = mFarmLandListLeft.get(0).children;
				LogUtil.d(TAG, "--------->控制器显示右边数据");
				// The right adapter is attached even when the first left item has no children;
				// notifyDataSetChanged is called only when rows exist.
				mRightAdapter = new RightListAdapter();
				lvRightList.setAdapter(mRightAdapter);

				if (mFarmLandListRight != null && mFarmLandListRight.size() > 0) {
					// 构建适配器
					mParentFarmLand = mFarmLandListRight.get(0).parentFarmLand;
					mRightAdapter.notifyDataSetChanged();
				}

				// 设置开关状态
				clickFarmland = mFarmLandListLeft.get(0);
				mParentFarmLand = clickFarmland;
				mLeftOptIndex = 0;
				// 刷新地块信息
				mFarmLandListRight = mFarmLandListLeft.get(0).children;
				// 设置控制信息栏
				setRightFirstItem(mFarmLandListLeft.get(0));

				reflashLeftAndRightAdapter();
			}
		} else {
			LogUtil.d(TAG, "土地信息为空！");
			// With no land data, the load request is sent again from a new thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					getLandByControllerType();
				}
			}).start();
		}
	}

	/**
	 * 左侧列表适配器
	 * 
	 */
	class LeftListAdapter extends BaseAdapter {
		/**
		 * Reads mFarmLandListLeft on each call, so reassigning that field and notifying the
		 * adapter is enough to show new data.
		 */
		@Override
		public int getCount() {
			return mFarmLandListLeft.size();
		}

		@Override
		public FarmLand getItem(int position) {
			return mFarmLandListLeft.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ResourceAsColor", "ViewHolder" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every position and convertView is ignored, so the
			// highlight set only on the selected row never has to be cleared.
			View view = View.inflate(mActivity,
					R.layout.control_first_list_left_item, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_land_name);
			// 隐藏选中数量
			TextView tvSelectedNums = (TextView) view
					.findViewById(R.id.tv_selected_nums);
			tvSelectedNums.setVisibility(View.GONE);
			
			FarmLand farmLand = mFarmLandListLeft.get(position);
			tvTitle.setText(farmLand.text);
			if (mLeftOptIndex == position) {
				view.setBackgroundColor(getResources().getColor(
						R.color.bg_boder_tree_right));
			}
			
			// parent_status 1 is set when at least one child is on, so those lands get the theme
			// color; 2 or any other value shows black.
			if (farmLand.parent_status == 1) {
				tvTitle.setTextColor(getResources().getColor(R.color.color_theme));
			} else {
				tvTitle.setTextColor(getResources().getColor(R.color.black));
			}

			return view;
		}
	}

	/**
	 * 右侧列表适配器
	 * 
	 */
	class RightListAdapter extends BaseAdapter {
		/**
		 * Like the left adapter, this reads mFarmLandListRight on each call, so switching left
		 * items only needs a field change and a notify.
		 */
		@Override
		public int getCount() {
			return mFarmLandListRight.size();
		}

		@Override
		public FarmLand getItem(int position) {
			return mFarmLandListRight.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder, so every visibility, color and layout
			// change is made in both the on and off branches.
			if (convertView == null) {
				convertView = View.inflate(mActivity,
						R.layout.control_first_list_right_item, null);
				holder = new ViewHolder();
				holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
				holder.setTimeLlyout = (LinearLayout) convertView
						.findViewById(R.id.llyout_set_time);
				holder.checkLlyout = (LinearLayout) convertView
						.findViewById(R.id.llyout_check);
				holder.checkImgv = (ImageView) convertView
						.findViewById(R.id.imgv_check);
				holder.controlInfoLlyout = (LinearLayout) convertView
						.findViewById(R.id.llyout_control_info);
				holder.startTimeTv = (TextView) convertView
						.findViewById(R.id.tv_start_time);
				holder.endTimeTv = (TextView) convertView
						.findViewById(R.id.tv_end_time);
				holder.timeInfoLlyout = (LinearLayout) convertView
						.findViewById(R.id.llyout_time_info);
				holder.remainTimeTv = (CountDownTimeTextView) convertView
						.findViewById(R.id.tv_remain_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameTv.setText(mFarmLandListRight.get(position).text);

			// A checked row is a controller that is currently on.
			if (mFarmLandListRight.get(position).isChecked()) {
				// 设置开始时间
				holder.startTimeTv.setText(reflushDate(mFarmLandListRight.get(
						position).create_time));
				holder.checkImgv
						.setBackgroundResource(R.drawable.controller_on);
				holder.nameTv.setTextColor(getResources().getColor(R.color.color_theme));
				holder.setTimeLlyout.setVisibility(View.GONE);
				// narrowNameParams has weight 0.5, so the name takes less width while the control
				// info beside it is visible. wideNameParams has weight 1 and gives the full row back.
				holder.nameTv.setLayoutParams(narrowNameParams);
				holder.controlInfoLlyout.setVisibility(View.VISIBLE);
				// An empty setting_time means the controller was opened with no end time, so no
				// end time or countdown is shown.
				if (mFarmLandListRight.get(position).setting_time.equals("")) {
					holder.timeInfoLlyout.setVisibility(View.GONE);
				} else {
					holder.timeInfoLlyout.setVisibility(View.VISIBLE);
					// 设置结束时间
					holder.endTimeTv
							.setText("至"
									+ reflushDate(mFarmLandListRight.get(position).setting_time));
					// 比较设置时间和当前时间的差值
					Date endDate = CommonUtils.parseDate2(reflushDate(mFarmLandListRight
							.get(position).setting_time));
					CommonUtils.parseDate2(mFarmLandListRight.get(position).sys_time);
					Date curDate = new Date();
					LogUtil.d(TAG, curDate.toString() + "当前" + endDate.toString()
							+ "结束");
					long countDownTime = endDate.getTime() - curDate.getTime();
					// 设置倒计时
					holder.remainTimeTv.setMsg(pageChangeFlag, mLeftOptIndex,
							position, mFarmLandListRight);
					// 启动倒计时
					holder.remainTimeTv
							.startCountDownTime(countDownTime <= 0 ? 0
									: countDownTime);

				}
			} else {
				holder.checkImgv.setBackgroundResource(R.drawable.controller_off);
				holder.nameTv.setTextColor(getResources().getColor(R.color.black));
				holder.setTimeLlyout.setVisibility(View.VISIBLE);
				holder.nameTv.setLayoutParams(wideNameParams);
				holder.controlInfoLlyout.setVisibility(View.GONE);
			}

			// Listeners are reattached on every bind because rows are recycled. position must
			// refer to the row now shown, not the one the view was first made for.
			holder.setTimeLlyout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Timed single open: status is always 1, and setOpenTime is called with flag 1
					// and this row's position; the duration is added after the user picks a time.
					RequestParams params = new RequestParams();
					params.addBodyParameter("landId",
							mFarmLandListRight.get(position).id);
					params.addBodyParameter("userId", AppContext.getInstance()
							.getLoginUser().getUser_id());
					params.addBodyParameter("controllType", controllerType);
					params.addBodyParameter("controller_sub_id",
							mFarmLandListRight.get(position).controller_sub_id);
					params.addBodyParameter("status", "1");
					LogUtil.d(TAG, "单个定时开启更新状态：" + "landId="
							+ mFarmLandListRight.get(position).id
							+ " status=1");
					setOpenTime(mFarmLandListRight.get(position).text,
							params, 1, position);
				}
			});
			holder.checkLlyout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RequestParams params = new RequestParams();
					params.addBodyParameter("landId",
							mFarmLandListRight.get(position).id);
					params.addBodyParameter("userId", AppContext.getInstance()
							.getLoginUser().getUser_id());
					params.addBodyParameter("controllType", controllerType);
					params.addBodyParameter("controller_sub_id",
							mFarmLandListRight.get(position).controller_sub_id);
					// Sends the opposite of the row's current state: an on row sends 0 and an off
					// row sends 1.
					params.addBodyParameter("status",
							!mFarmLandListRight.get(position).isChecked() ? "1"
									: "0");
					LogUtil.d(TAG, "单个开关更新状态：" + "landId="
							+ mFarmLandListRight.get(position).id
							+ " status="
							+ !mFarmLandListRight.get(position).isChecked());
					loadDialog = new ProgressDialog(mActivity);
					// The message is chosen from the state before the request;
					// updateControllerSingleStatus flips the row only after the server answers.
					if (mFarmLandListRight.get(position).isChecked()) {
						loadDialog.setMessage("正在关闭控制器，请稍后");
					} else {
						loadDialog.setMessage("正在开启控制器，请稍后");
					}
					loadDialog.setCanceledOnTouchOutside(false);
					loadDialog.show();
					updateControllerSingleStatus(params, position);
				}
			});

			// Row countdown ended: the bounds checks guard against a list that changed since the
			// timer started. The row is switched off and the checked children are recounted; zero
			// gives parent_status 2, otherwise 1 with status 0, which hides the group info.
			holder.remainTimeTv
					.onCountFinishListener(new CountDownTimeTextView.onCountFinishListener() {
						@Override
						public void onCountFinish() {

						}

						@Override
						public void onCountFinish(int changeFlag,
								int positionLeft, int positionRight,
								List<FarmLand> mFarmLandRight) {
							try {
								if (changeFlag == pageChangeFlag) {
									if (positionRight < mFarmLandRight.size()
											&& positionLeft < mFarmLandListLeft
													.size()) {
										mFarmLandRight.get(positionRight)
												.setChecked(false);
										// 左侧所有
										mFarmLandListLeft.get(positionLeft).children = mFarmLandRight;
										// 选择个数
										int childNums = TreeUtil.getSelectedChilds(mFarmLandListLeft.get(positionLeft));
										if(childNums <= 0){
											mFarmLandListLeft.get(positionLeft).parent_status = 2;
										}else{
											mFarmLandListLeft.get(positionLeft).parent_status = 1;
											mFarmLandListLeft.get(positionLeft).status = 0;
										}
										mFarmLandList.get(0).children = mFarmLandListLeft;
										// 显示刷新项
										if ((positionLeft == mLeftOptIndex)
												&& (changeFlag == pageChangeFlag)) {
											setRightFirstItem(mFarmLandListLeft
													.get(positionLeft));
										}
										reflashLeftAndRightAdapter();
									}
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onCountTick(int changeFlag,
								long millisUntilFinished, CountDownTimer timer) {
							// Same stale-generation cancel as the header countdown.
							if (changeFlag != pageChangeFlag && timer != null) {
								timer.cancel();
							}
						}
					});
			return convertView;
		}

		/**
		 * Caches the row's child views so they are looked up once per inflated row.
		 */
		public final class ViewHolder {
			public TextView nameTv;
			public TextView startTimeTv;
			public TextView endTimeTv;
			public LinearLayout setTimeLlyout;
			public LinearLayout checkLlyout;
			public ImageView checkImgv;
			public LinearLayout controlInfoLlyout;
			public LinearLayout timeInfoLlyout;
			public CountDownTimeTextView remainTimeTv;
		}
	}

	/**
	 * 设置右侧第一项
	 * 
	 * @param farmLand
	 */
	private void setRightFirstItem(FarmLand farmLand) {
		// Sets the header row from the left land's state: 2 shows the group as off with the
		// timed-open button, and 1 shows it as on. Any other value leaves the header as it was.
		if (farmLand.parent_status == 2) {
			llayoutSetTimeAll.setVisibility(View.VISIBLE);
			allTvLlyt.setLayoutParams(wideNameParams);
			llayoutCheckAll.setVisibility(View.VISIBLE);
			isCloseAll = true;
			checkAllImgv.setBackgroundResource(R.drawable.controller_off);
			allTvLlyt.setTextColor(getResources().getColor(R.color.black));
			// 设置当前处于关闭状态
			llayoutControlInfo.setVisibility(View.GONE);
		} else if(farmLand.parent_status == 1){
			llayoutSetTimeAll.setVisibility(View.GONE);
			allTvLlyt.setLayoutParams(narrowNameParams);
			llayoutCheckAll.setVisibility(View.VISIBLE);
			isCloseAll = false;
			checkAllImgv.setBackgroundResource(R.drawable.controller_on);
			allTvLlyt.setTextColor(getResources()
					.getColor(R.color.color_theme));
			// status 1 is set only when the whole group was opened at once; single-row updates set
			// status 0, which hides the group start and end times.
			if (farmLand.status == 1) {
				llayoutControlInfo.setVisibility(View.VISIBLE);
				// 设置开始时间
				startTimeTv.setText(reflushDate(farmLand.create_time));
				if (farmLand.setting_time.equals("")) {
					llayoutTimeInfo.setVisibility(View.GONE);
				} else {
					llayoutTimeInfo.setVisibility(View.VISIBLE);
					// 设置结束时间
					endTimeTv.setText("至"
							+ reflushDate(farmLand.setting_time));
					// 比较设置时间和当前时间的差值
					Date endDate = CommonUtils.parseDate2(reflushDate(farmLand.setting_time));
					CommonUtils.parseDate2(farmLand.sys_time);
					Date curDate = new Date();
					long countDownTime = endDate.getTime() - curDate.getTime();
					// 设置倒计时
					remainTimeTv.setMsg(pageChangeFlag, mLeftOptIndex, -1,
							mFarmLandListRight);
					// 启动倒计时
					remainTimeTv
							.startCountDownTime(countDownTime <= 0 ? 0
									: countDownTime);
				}
			} else {
				// 设置当前土地只管理端没有设置任何时间
				llayoutControlInfo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 刷新左右适配器
	 */
	private void reflashLeftAndRightAdapter() {
		// The adapters exist only after showLandInfo has run, so refreshes before the first load
		// do nothing.
		if (mLeftAdapter != null) {
			mLeftAdapter.notifyDataSetChanged();
		}
		if (mRightAdapter != null) {
			mRightAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * @param title
	 *            弹出标题
	 * @param params
	 *            单个开启参数
	 * @param flag
	 *            是否是单个开启
	 * @param position
	 *            所处的位置
	 */
	public void setOpenTime(String title, final RequestParams params,
			final int flag, final int position) {
		// The picker starts at 00:00. flag 0 sends a group update and flag 1 a single-row update
		// for position.
		Date initialTime = new Date();
		initialTime.setHours(0);
		initialTime.setMinutes(0);
		initialTime.setSeconds(0);
		TimePopupWindow pwTime = new TimePopupWindow(mActivity, TimePopupWindow.Type.HOURS_MINS);
		pwTime.wheelTime.isShowHanziTopLabel = true;
		pwTime.setTitle(title);
		pwTime.setCyclic(true);
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				LogUtil.d(TAG, "设置定时：" + CommonUtils.getTime2(date));
				String dateStr = CommonUtils.getTime2(date);
				// Takes the part after the first space of the formatted date and reads hour and
				// minute from it. Example: a time part of 01:30 gives 1*60+30 = 90 minutes.
				String times = dateStr.split(" ")[1];
				// 将时间转换成分钟
				int hour = Integer.parseInt(times.split(":")[0]);
				int min = Integer.parseInt(times.split(":")[1]);
				int totalMinutes = hour * 60 + min;
				// 00:00 is rejected with a toast, and no dialog or request follows.
				if (totalMinutes <= 0) {
					ToastUtil.showShortTime(mActivity, "定时时间必须大于0分钟");
				} else {
					// 保存定时时间
					params.addBodyParameter("duartion", totalMinutes + "");
					loadDialog = new ProgressDialog(mActivity);
					loadDialog.setMessage("正在开启控制器，请稍后");
					loadDialog.setCanceledOnTouchOutside(false);
					loadDialog.show();
					Date curDate = new Date();
					if (flag == 0) {
						// 设置关闭时间
						String setTime = CommonUtils.formatLongToTimeStr3(curDate.getTime()
								+ (totalMinutes * 60 * 1000)
								- AppContext.getInstance().diffSecond);
						LogUtil.d(TAG, "设置关闭时间：" + setTime);
						updateControllerAllStatus(params, setTime);
					} else if (flag == 1) {
						// 单个开启
						updateControllerSingleStatus(params, position);
					}
				}
			}
		});
		// The popup is anchored at the bottom of the window through the header button.
		pwTime.showAtLocation(llayoutSetTimeAll, Gravity.BOTTOM, 0, 0, initialTime);
	}

	/**
	 * 对话框
	 */
	public void confirmDialog(String msg) {
		// Confirming sends status 1 when the group shows off and 0 when it shows on, with an empty
		// setTime, so updateControllerAllStatus flips isCloseAll on success. Cancel sends nothing.
		new AlertDialog.Builder(mActivity)
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// 获取数据
						RequestParams params = new RequestParams();
						params.addBodyParameter("landId", clickFarmland.id);
						params.addBodyParameter("userId", AppContext
								.getInstance().getLoginUser().getUser_id());
						params.addBodyParameter("controllType", controllerType);
						params.addBodyParameter("controller_sub_id",
								clickFarmland.controller_sub_id);
						params.addBodyParameter("status", isCloseAll ? "1"
								: "0");
						loadDialog = new ProgressDialog(mActivity);
						if (!isCloseAll) {
							loadDialog.setMessage("正在关闭控制器，请稍后");
						} else {
							loadDialog.setMessage("正在开启控制器，请稍后");
						}
						loadDialog.setCanceledOnTouchOutside(false);
						loadDialog.show();
						updateControllerAllStatus(params, "");
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show();
	}

	/**
	 * 网络请求更新土地状态
	 * 
	 * @param params
	 */
	public void updateControllerAllStatus(RequestParams params,
			final String setTime) {
		// The progress dialog is dismissed in both callbacks before anything else. Failure only
		// shows a toast, so local state stays unchanged when the request fails.
		HttpUtils utils = new HttpUtils();
		LogUtil.d(TAG, "更新所有土地状态：" + URLs.UPDATE_CONTROLLER_ALL_STATUS
				+ params.paramsToString());
		utils.send(HttpRequest.HttpMethod.POST, URLs.UPDATE_CONTROLLER_ALL_STATUS, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (loadDialog != null) {
							loadDialog.cancel();
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							LogUtil.d(TAG, "更新所有土地状态返回结果：" + result);
							if (jsonObject.getBoolean("success")) {
								// A timed open always leaves the group open, while a plain confirm
								// toggles the current state.
								if (!setTime.equals("")) {
									isCloseAll = false;
								} else {
									isCloseAll = !isCloseAll;
								}

								// 当前时间
								String curDate = CommonUtils.formatLongToTimeStr3(new Date().getTime()
										- AppContext.getInstance().diffSecond);
								// Closing only sets parent_status 2. Opening also sets status 1
								// and the times, so setRightFirstItem then shows the group info
								// and countdown.
								if (isCloseAll) {
									mFarmLandListLeft.get(mLeftOptIndex).parent_status = 2;
								} else {
									mFarmLandListLeft.get(mLeftOptIndex).parent_status = 1;
									mFarmLandListLeft.get(mLeftOptIndex).status = 1;
									mFarmLandListLeft.get(mLeftOptIndex).create_time = curDate;
									mFarmLandListLeft.get(mLeftOptIndex).sys_time = curDate;
									mFarmLandListLeft.get(mLeftOptIndex).setting_time = setTime;
								}
								// 设置开关控制
								setRightFirstItem(mFarmLandListLeft
										.get(mLeftOptIndex));
								// 设置选项
								for (FarmLand farmLand : mFarmLandListRight) {
									// Every right row takes the new on or off state and the same
									// times, so a closed group also gets its times overwritten.
									farmLand.setChecked(!isCloseAll);
									farmLand.create_time = curDate;
									farmLand.sys_time = curDate;
									farmLand.setting_time = setTime;
								}
								reflashLeftAndRightAdapter();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (loadDialog != null) {
							loadDialog.cancel();
						}
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_failed);
						LogUtil.e(TAG, "错误" + error.toString());
						error.printStackTrace();
					}
				});
	}

	/**
	 * 单个地块方法
	 * 
	 * @param params
	 */
	public void updateControllerSingleStatus(RequestParams params,
			final int positon) {
		// On success the row is flipped, its times are copied from the response, diffSecond is
		// recomputed from the server sys_time and the group state is recounted. Any other response
		// only dismisses the dialog.
		HttpUtils utils = new HttpUtils();
		LogUtil.d(TAG, "更新单个土地状态：" + URLs.UPDATE_CONTROLLER_SINGLE_STATUS
				+ params.paramsToString());
		utils.send(HttpRequest.HttpMethod.POST, URLs.UPDATE_CONTROLLER_SINGLE_STATUS,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (loadDialog != null) {
							loadDialog.cancel();
						}
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							LogUtil.d(TAG, "更新单个土地状态返回结果：" + result);
							if (jsonObject.getBoolean("success")
									&& !jsonObject.getString("response_body").equals("null")) {
								// 解析数据
								FarmLand updateFarmLand = GsonTools.getObject(
										jsonObject.getString("response_body"),
										FarmLand.class);
								// 更新数据
								mFarmLandListRight.get(positon).invertChecked();
								// A missing setting_time becomes an empty string, because getView
								// and setRightFirstItem call equals("") on it.
								if (updateFarmLand.setting_time != null) {
									mFarmLandListRight.get(positon).setting_time = updateFarmLand.setting_time;
								} else {
									mFarmLandListRight.get(positon).setting_time = "";
								}

								// The start time shown for the row is the server time of this
								// change.
								mFarmLandListRight.get(positon).create_time = updateFarmLand.sys_time;
								mFarmLandListRight.get(positon).sys_time = updateFarmLand.sys_time;
								mFarmLandListRight.get(positon).status = updateFarmLand.status;

								// 计算时间差[创建时间最为基准]
								Date serviceDate = CommonUtils
										.parseDate2(updateFarmLand.sys_time);
								Date curDate = new Date();
								AppContext.getInstance().diffSecond = curDate
										.getTime() - serviceDate.getTime();
								
								// 左侧所有
								mFarmLandListLeft.get(mLeftOptIndex).children = mFarmLandListRight;
								// 选择个数
								int childNums = TreeUtil.getSelectedChilds(mFarmLandListLeft.get(mLeftOptIndex));
								if(childNums <= 0){
									mFarmLandListLeft.get(mLeftOptIndex).parent_status = 2;
								}else{
									mFarmLandListLeft.get(mLeftOptIndex).parent_status = 1;
									mFarmLandListLeft.get(mLeftOptIndex).status = 0;
								}
								// 设置父控制
								setRightFirstItem(mFarmLandListLeft
										.get(mLeftOptIndex));
								reflashLeftAndRightAdapter();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (loadDialog != null) {
							loadDialog.cancel();
						}
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_failed);
						LogUtil.e(TAG, "错误" + error.toString());
						error.printStackTrace();
					}
				});
	}

	/**
	 * 客户端转换服务器时间
	 * 
	 * @return
	 */
	public String reflushDate(String sqlDate) {
		// Null or empty input is returned as it is. Otherwise the server time is parsed,
		// diffSecond is added and the result is formatted; for example, server 10:00:00 with
		// diffSecond 5000 becomes 10:00:05.
		String curDate = sqlDate;
		if(!StringUtils.isEmpty(curDate)){
			curDate = CommonUtils.formatLongToTimeStr3(CommonUtils
					.parseDate2(sqlDate).getTime()
					+ AppContext.getInstance().diffSecond);
		}
		return curDate;
	}
}
