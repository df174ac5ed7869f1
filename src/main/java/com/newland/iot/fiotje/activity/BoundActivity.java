/*
 * Binds a delivery car to a delivery batch. On start, it posts the ecId to fetch the car list and
 * the batch list, shows each list in a spinner behind a placeholder at index 0, and turns a
 * placeholder choice into a null selection. A mode spinner switches between binding by batch
 * (batch spinner plus bind button) and binding by scan (scan area). Scan mode puts the chosen car
 * into AppContext and sets scanFlag to 2 before opening the QR screen. A ScanParseUtils helper is
 * set up in onCreate, and onResume, onPause and onDestroy forward to it.
 */
package com.newland.iot.fiotje.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.AppManager;
import com.newland.iot.core.base.GeneralActivity;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ScanParseUtils;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.utils.UIHelper;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.CarInfo;
import com.newland.iot.fiotje.model.Dispatch;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundActivity extends GeneralActivity {
	private String TAG = "BoundActivity";

	@ViewInject(R.id.imgv_back)
	private ImageView backImgv;

	@ViewInject(R.id.sp_chose_list)
	private Spinner choseListSp;

	@ViewInject(R.id.sp_car_info_list)
	private Spinner carInfoListSp;

	@ViewInject(R.id.img_scan_tip)
	private ImageView scanTipImg;

	@ViewInject(R.id.sp_batch_info_list)
	private Spinner batchInfoListSp;

	@ViewInject(R.id.btn_bound_batch)
	private Button boundBatchBtn;

	@ViewInject(R.id.btn_bound_list)
	private Button boundListBtn;

	@ViewInject(R.id.llyt_scan)
	private LinearLayout scanLlyt;

	private ArrayList<CarInfo> carInfoList = new ArrayList<CarInfo>();
	private ArrayList<Dispatch> dispatchList = new ArrayList<Dispatch>();
	private CarSpinnerAdapter carSpinnerAdapter;
	private BatchSpinnerAdapter batchSpinnerAdapter;
	/**
	 * Null while the placeholder row is chosen; onClick checks it before binding or scanning.
	 */
	private CarInfo carInfo;
	private Dispatch dispatch;
	private ScanParseUtils scanParseUtils ;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bound);
		ViewUtils.inject(this); // 注入控件对象
		super.onCreate(savedInstanceState);
		// Must be created here, because onResume, onPause and onDestroy call into it without a
		// null check.
		scanParseUtils = new ScanParseUtils(mActivity);
		scanParseUtils.initScanReceiver();
	}

	@Override
	public void initView() {
		// All four views share the activity's onClick, which dispatches by view id.
		boundBatchBtn.setOnClickListener(this);
		scanTipImg.setOnClickListener(this);
		boundListBtn.setOnClickListener(this);
		backImgv.setOnClickListener(this);
		carInfoListSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Recorded even for the placeholder, so the bound list screen receives whatever
				// row is current.
				selectedPosition = position;
				// Row 0 is the placeholder that parseCarInfoList inserts, so real cars start at 1.
				if (position != 0) {
					carInfo = carInfoList.get(position);
				} else {
					carInfo = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		choseListSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Indexes follow the three labels added in initData: 1 shows the batch controls, 2
				// shows the scan area, and 0 (the prompt) hides both.
				if (position == 1) {
					scanLlyt.setVisibility(View.GONE);
					batchInfoListSp.setVisibility(View.VISIBLE);
					boundBatchBtn.setVisibility(View.VISIBLE);
				} else if (position == 2) {
					scanLlyt.setVisibility(View.VISIBLE);
					batchInfoListSp.setVisibility(View.GONE);
					boundBatchBtn.setVisibility(View.GONE);
				} else {
					scanLlyt.setVisibility(View.GONE);
					batchInfoListSp.setVisibility(View.GONE);
					boundBatchBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		batchInfoListSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same placeholder rule as the car spinner: dispatchList row 0 is the prompt row
				// added in parseBatchList.
				if (position != 0) {
					dispatch = dispatchList.get(position);
				} else {
					dispatch = null;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Last chosen car row; while none is chosen, CarSpinnerAdapter.getView sets it to a row whose
	 * userId matches the logged-in user. It is passed on to the bound list screen.
	 */
	private int selectedPosition = 0;

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("请选择");
		list.add("按配送批次");
		list.add("按流水单号");
		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		choseListSp.setAdapter(adapter);

		carSpinnerAdapter = new CarSpinnerAdapter();
		carInfoListSp.setAdapter(carSpinnerAdapter);
		// Both spinners start with empty lists, and rows appear only after the server responses
		// refresh their adapters.
		carInfoListSp.setSelection(selectedPosition);

		batchSpinnerAdapter = new BatchSpinnerAdapter();
		batchInfoListSp.setAdapter(batchSpinnerAdapter);

		// The two requests run independently, and their callbacks may arrive in either order.
		getCarList();
		getBatchList();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgv_back:// 返回键
			AppManager.getAppManager().finishActivity(mActivity);
			break;
		case R.id.btn_bound_batch:
			// The car is checked before the batch, and each failure shows a dialog and returns
			// without sending anything.
			if (null == carInfo) {
				confirm("您还没有选择车辆，请先选择车辆");
				return;
			}
			if (null == dispatch) {
				confirm("您还没有选择批次，请先选择批次");
				return;
			}
			batchBind();
			break;
		case R.id.img_scan_tip:
			// Set before the car check, so the flag is 2 even when the dialog stops the scan;
			// onDestroy resets it to 0.
			AppContext.getInstance().scanFlag = 2;
			if (null == carInfo) {
				confirm("您还没有选择车辆，请先选择车辆");
				return;
			}
			// Hands the chosen car to the QR screen through the shared AppContext rather than
			// through the intent.
			AppContext.getInstance().carInfo = carInfo ;
			UIHelper.showQrcode(mActivity, false);
			break;
		case R.id.btn_bound_list:
			UIHelper.showBoundList(mActivity, false ,selectedPosition);
			break;
		}
	}

	private void getCarList() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ecId",
				AppContext.getInstance().getEcId());
		utils.send(HttpRequest.HttpMethod.POST, URLs.GET_CAR_INFO_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.d(TAG, "请求车辆信息返回结果" + result);

						try {
							JSONObject res = new JSONObject(result);
							// A malformed body and a missing field both end in the same
							// request-failed toast.
							parseCarInfoList(res);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showShortTime(mActivity,
									R.string.toast_error_request_failed);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_failed);
						error.printStackTrace();
					}
				});
	}

	private void parseCarInfoList(JSONObject res) {
		try {
			// A false "success" only shows the server message; a missing key throws JSONException,
			// which shows the request as failed.
			if (res.getBoolean("success")) {
				LogUtil.d(TAG,
						res.getBoolean("success") + ":"
								+ res.get("message").toString());
				String strJson = res.getJSONArray("response_body").toString();
				// Replaces the field with a new list; the adapter reads the field on each call, so
				// notifyDataSetChanged shows the new rows.
				carInfoList = (ArrayList<CarInfo>) GsonTools.getObjects(
						strJson, CarInfo.class);
				AppContext.getInstance().setCarInfoList(carInfoList);
				CarInfo carInfoTemp = new CarInfo();
				carInfoTemp.plateNumber = "请选择车辆";
				// The placeholder keeps spinner indexes aligned with the listener's rule: three
				// cars from the server give four rows, with the cars at 1 to 3.
				carInfoList.add(0, carInfoTemp);
				carSpinnerAdapter.notifyDataSetChanged();
			} else {
				LogUtil.d(TAG,
						"获取车辆信息失败：" + res.getBoolean("success") + ":"
								+ res.get("message").toString());
				ToastUtil.showLongTime(mActivity, res.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showShortTime(mActivity, R.string.toast_error_request_failed);
		}
	}

	private void getBatchList() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ecId",
				AppContext.getInstance().getEcId());
		LogUtil.d(TAG, "请求批次信息" + URLs.GET_BATCH_INFO_LIST
				+ params.paramsToString());
		utils.send(HttpRequest.HttpMethod.POST, URLs.GET_BATCH_INFO_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.d(TAG, "请求批次信息返回结果" + result);

						try {
							JSONObject res = new JSONObject(result);
							parseBatchList(res);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showShortTime(mActivity,
									R.string.toast_error_request_failed);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_failed);
						error.printStackTrace();
					}
				});
	}

	private void parseBatchList(JSONObject res) {
		try {
			// Same success handling as parseCarInfoList, except that the array sits under
			// response_body.dispatchList.
			if (res.getBoolean("success")) {
				LogUtil.d(TAG,
						res.getBoolean("success") + ":"
								+ res.get("message").toString());
				String strJson = res.getJSONObject("response_body")
						.getJSONArray("dispatchList").toString();
				dispatchList = (ArrayList<Dispatch>) GsonTools.getObjects(
						strJson, Dispatch.class);
				AppContext.getInstance().setDispatchList(dispatchList);
				Dispatch dispatchTemp = new Dispatch();
				dispatchTemp.batchDate = "请选择配送批次";
				dispatchList.add(0, dispatchTemp);
				batchSpinnerAdapter.notifyDataSetChanged();
			} else {
				LogUtil.d(TAG,
						"获取批次信息失败：" + res.getBoolean("success") + ":"
								+ res.get("message").toString());
				ToastUtil.showLongTime(mActivity, res.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showShortTime(mActivity, R.string.toast_error_request_failed);
		}
	}

	/**
	 * 车辆绑定批次
	 */
	private void batchBind() {

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The only caller, onClick, has already ensured that both dispatch and carInfo are
		// non-null.
		params.addBodyParameter("deliverPlanId", dispatch.deliverPlanId); // 计划配送单id
		params.addBodyParameter("deliverCarId", carInfo.carId); // 车牌号id
		params.addBodyParameter("deliverPersonId", carInfo.personId); // 司机
		params.addBodyParameter("bindUserId", AppContext.getInstance()
				.getLoginUser().getUser_id()); // 绑定人
		LogUtil.d(TAG, "车辆绑定批次：" + URLs.BIND_CAR_BATCH
				+ params.paramsToString());
		utils.send(HttpRequest.HttpMethod.POST, URLs.BIND_CAR_BATCH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.d(TAG, "车辆绑定批次返回结果" + result);

						try {
							JSONObject res = new JSONObject(result);
							// Success and failure both only toast the server's message; neither
							// list is reloaded.
							ToastUtil.showShortTime(mActivity,
									res.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showShortTime(mActivity,
									R.string.toast_error_request_failed);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_failed);
						error.printStackTrace();
					}
				});
	}

	/**
	 * Reads the carInfoList field on every call, so it follows each reassignment in
	 * parseCarInfoList, placeholder row included.
	 */
	class CarSpinnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return carInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return carInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when none can be reused, and the holder is cached in the
			// tag so lookups happen once per row.
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.item_bound_list,
						null);
				holder = new ViewHolder();
				holder.plateNumberTv = (TextView) convertView
						.findViewById(R.id.tv_id);
				holder.driverNameTv = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.plateNumberTv.setText(carInfoList.get(position).plateNumber);
			holder.driverNameTv.setText(carInfoList.get(position).driverName);
			LogUtil.d(TAG,
					"当前登录Userid = "
							+ AppContext.getInstance().getLoginUser().getUser_id()
							+ "车辆绑定userId = "
							+ carInfoList.get(position).userId);
			// userId is null-checked first because equals is called on the logged-in user's id;
			// this runs every time a row is drawn, so it only fills in a car when none is chosen.
			if (selectedPosition == 0 && null != carInfoList.get(position).userId
					&& AppContext.getInstance().getLoginUser().getUser_id()
							.equals(carInfoList.get(position).userId)) {
				selectedPosition = position;
			}
			return convertView;
		}

		public final class ViewHolder {
			public TextView plateNumberTv;
			public TextView driverNameTv;
		}
	}

	/**
	 * Mirrors CarSpinnerAdapter over dispatchList, showing the batch date and the delivery plan
	 * id.
	 */
	class BatchSpinnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dispatchList.size();
		}

		@Override
		public Object getItem(int position) {
			return dispatchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Built on every call but applied only to newly inflated rows: the height comes from
			// the dp40 dimension with a weight of 2.0, and reused rows keep the params they
			// already have.
			LinearLayout.LayoutParams batchDateParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) BoundActivity.this.getResources().getDimension(
							R.dimen.dp40), 2.0f);
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.item_bound_list,
						null);
				holder = new ViewHolder();
				holder.batchDateTv = (TextView) convertView
						.findViewById(R.id.tv_id);
				holder.deliverPlanIdTv = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.batchDateTv.setLayoutParams(batchDateParams);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.batchDateTv.setText(dispatchList.get(position).batchDate);
			holder.deliverPlanIdTv
					.setText(dispatchList.get(position).deliverPlanId);
			return convertView;
		}

		public final class ViewHolder {
			public TextView batchDateTv;
			public TextView deliverPlanIdTv;
		}
	}

	/**
	 * A single button that only dismisses; callers return right after showing it, so nothing waits
	 * on the answer.
	 */
	public void confirm(String msg) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).show();
	}

	@Override
	protected void onResume() {
		System.out.println("---------------BoundActivity------->onResume");
		super.onResume();
		scanParseUtils.onResume();
	}

	@Override
	protected void onPause() {
		// Forwards to the scan helper before the activity pauses.
		scanParseUtils.onPause();
		System.out.println("---------------BoundActivity------->onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// Releases the scan helper before the shared scan flag is cleared.
		scanParseUtils.onDestroy();
		// 离开绑定界面，将二维码标记重置
		AppContext.getInstance().scanFlag = 0;
		super.onDestroy();
		System.out.println("---------------BoundActivity------->onDestroy");
	}




}
