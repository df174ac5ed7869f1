/*
 * Shows the orders bound to one vehicle on one date. initView reads an incoming selectedPosition,
 * sets the date label to today and wires the spinner, and initData installs the spinner adapter
 * and requests the vehicle list. Once that list parses, the spinner is filled, the order adapter
 * is created and allowedGetBoundList is set. From then on, each spinner pick or date pick calls
 * getBoundList. The two inner adapters read carInfoList and boundList directly, so each response
 * replaces a field and then notifies its adapter.
 */
package com.newland.iot.fiotje.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.newland.iot.core.AppManager;
import com.newland.iot.core.base.GeneralActivity;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.CarInfo;
import com.newland.iot.fiotje.model.ReceiptInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经绑定的订单列表
 * 
 */
public class BoundListActivity extends GeneralActivity {

	private String TAG = "BoundListActivity";
	@ViewInject(R.id.sp_car_info_dialog)
	private Spinner carInfoListSp;
	@ViewInject(R.id.tv_date)
	private TextView dateTv;
	@ViewInject(R.id.lv_bound_list)
	private ListView boundListLv;
	@ViewInject(R.id.tv_list_null)
	private TextView listNullTv;
	@ViewInject(R.id.tv_list_num)
	private TextView listNumTv;
	@ViewInject(R.id.imgv_back)
	private ImageView backImgv;

	private SpinnerAdapter spinnerAdapter;
	private BoundListAdapter boundListAdapter;
	/**
	 * Replaced as a whole by parseCarInfoList. SpinnerAdapter reads this field, not a copy, so
	 * notifyDataSetChanged shows the new list.
	 */
	private ArrayList<CarInfo> carInfoList = new ArrayList<CarInfo>();
	private ArrayList<ReceiptInfo> boundList = new ArrayList<ReceiptInfo>();
	/**
	 * Index into carInfoList for the chosen vehicle. getBoundList does nothing while it is outside
	 * 0..size-1.
	 */
	private int selectedPosition = 0;
	/**
	 * Stays false until the vehicle list has parsed and boundListAdapter exists. The spinner and
	 * date listeners check it, because parseBoundList notifies that adapter and cannot run before
	 * it is created.
	 */
	private boolean allowedGetBoundList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are inflated and injected before super.onCreate, so every @ViewInject field is
		// already set when the base class's onCreate runs.
		setContentView(R.layout.activity_bound_list);
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public void initView() {
		selectedPosition = getIntent().getIntExtra("selectedPosition", 0);
		// Any nonzero extra is reduced by one: an extra of 3 selects spinner row 2, while 0 and 1
		// both select row 0.
		if (selectedPosition != 0) {
			selectedPosition = selectedPosition - 1;
		}
		// The same label shows the date and opens the picker when tapped.
		initTimeView(dateTv, dateTv);
		backImgv.setOnClickListener(this);
		carInfoListSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is recorded even before the vehicle list loads, but a request is
				// sent only once the flag is set.
				selectedPosition = position;
				if (allowedGetBoundList) {
					getBoundList();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		spinnerAdapter = new SpinnerAdapter();
		carInfoListSp.setAdapter(spinnerAdapter);
		getCarList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the back image is handled here; super.onClick runs first for anything the base
		// class handles.
		switch (v.getId()) {
		case R.id.imgv_back:
			AppManager.getAppManager().finishActivity(mActivity);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取已经绑定的订单信息列表
	 */
	public void getBoundList() {
		// 没有可选的车辆时不请求
		if (selectedPosition < 0 || selectedPosition >= carInfoList.size()) {
			// Covers the case of an empty vehicle list, where no carId exists to send.
			return;
		}
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The date is sent exactly as the label shows it, so a change to the label's format
		// changes the request.
		params.addBodyParameter("batchDate", dateTv.getText().toString());	//日期
		params.addBodyParameter("carId", carInfoList.get(selectedPosition).carId);
		// Asynchronous POST; the result is applied later in parseBoundList.
		utils.send(HttpRequest.HttpMethod.POST, URLs.GET_BIND_CAR_CUSLIST, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtil.d(TAG, "请求车辆信息返回结果" + result);
				JSONObject res;
				try {
					res = new JSONObject(result);
					parseBoundList(res);
				} catch (JSONException e) {
					// Unparseable JSON is only printed; the current list stays on screen.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the list keeps its previous contents and only a toast is
				// shown.
				ToastUtil.showShortTime(mActivity, R.string.toast_error_request_failed);
				error.printStackTrace();
			}
		});
	}

	/**
	 * 解析已经绑定的订单信息列表
	 * 
	 * @param res
	 */
	private void parseBoundList(JSONObject res) {
		try {
			if (res.getBoolean("success")) {
				LogUtil.d(TAG, res.getBoolean("success") + ":" + res.get("message").toString());
				// A property of "1" marks an empty result. boundList is reset so the adapter count
				// becomes 0 and the list is hidden behind the empty label.
				if (res.getString("property").equals("1")) {
					listNullTv.setVisibility(View.VISIBLE);
					listNumTv.setVisibility(View.GONE);
					boundListLv.setVisibility(View.GONE);
					boundList = new ArrayList<ReceiptInfo>();
					ToastUtil.showLongTime(mActivity, "暂无绑定的订单信息");
				} else {
					String strJson = res.getJSONArray("response_body").toString();
					// Replaces boundList with the parsed orders; three entries give the label
					// "共3个订单".
					boundList = (ArrayList<ReceiptInfo>) GsonTools.getObjects(strJson, ReceiptInfo.class);
					listNullTv.setVisibility(View.GONE);
					boundListLv.setVisibility(View.VISIBLE);
					listNumTv.setVisibility(View.VISIBLE);
					listNumTv.setText("共" + boundList.size() + "个订单");
					ToastUtil.showLongTime(mActivity, "获取绑定的订单信息成功");
				}
				// Runs for both branches so the ListView re-reads from the newly assigned
				// boundList.
				boundListAdapter.notifyDataSetChanged();
			} else {
				// When success is false the previous list and labels are left as they were.
				LogUtil.d(TAG, "获取绑定的订单信息失败：" + res.getBoolean("success") + ":" + res.get("message").toString());
				ToastUtil.showLongTime(mActivity, "获取绑定的订单信息失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求车辆信息
	 */
	private void getCarList() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Vehicles are looked up by the ecId held in AppContext.
		params.addBodyParameter("ecId", AppContext.getInstance().getEcId());
		utils.send(HttpRequest.HttpMethod.POST, URLs.GET_CAR_INFO_LIST, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtil.d(TAG, "请求车辆信息返回结果" + result);
				JSONObject res;
				try {
					res = new JSONObject(result);
					parseCarInfoList(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showShortTime(mActivity, R.string.toast_error_request_failed);
				error.printStackTrace();
			}
		});
	}

	/**
	 * 解析车辆信息
	 * 
	 * @param res
	 */
	private void parseCarInfoList(JSONObject res) {
		try {
			if (res.getBoolean("success")) {
				LogUtil.d(TAG, res.getBoolean("success") + ":" + res.get("message").toString());
				String strJson = res.getJSONArray("response_body").toString();
				// The spinner adapter sees the new list through the field once notified.
				carInfoList = (ArrayList<CarInfo>) GsonTools.getObjects(strJson, CarInfo.class);
				spinnerAdapter.notifyDataSetChanged();
				// Restores the row chosen from the intent extra now that the rows exist.
				carInfoListSp.setSelection(selectedPosition);
				// The flag is set and the adapter created before getBoundList, so its response has
				// an adapter to notify. Each successful parse installs a fresh adapter.
				allowedGetBoundList = true;
				
				boundListAdapter = new BoundListAdapter();
				boundListLv.setAdapter(boundListAdapter);
				
				getBoundList();
			} else {
				LogUtil.d(TAG, "获取车辆信息失败：" + res.getBoolean("success") + ":" + res.get("message").toString());
				// The server's own message is shown to the user.
				ToastUtil.showLongTime(mActivity, res.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化时间选择器
	 * @param tvTime
	 * @param clickView
	 */
	private void initTimeView(final TextView tvTime, final TextView clickView) {
		tvTime.setText(CommonUtils.getDate(new Date()));
		final TimePopupWindow pwTime = new TimePopupWindow(mActivity, TimePopupWindow.Type.YEAR_MONTH_DAY);
		pwTime.setTime(new Date());
		// The picker only offers years 1990 to 2050.
		pwTime.setRange(1990, 2050);
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// The label is updated first, because getBoundList reads the date from it.
				tvTime.setText(CommonUtils.getDate(date));
				if (allowedGetBoundList) {
					getBoundList();
				}
			}
		});
		
		clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup opens at the bottom and always starts at the current date, not the
				// date in the label.
				pwTime.showAtLocation(tvTime, Gravity.BOTTOM, 0, 0, new Date());
			}
		});
	}

	/**
	 * Fills the vehicle spinner with plate number and driver name. It reuses the item_bound_list
	 * row, whose tv_id and tv_name fields it fills.
	 */
	class SpinnerAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// holder is kept in the view tag.
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.item_bound_list, null);
				holder = new ViewHolder();
				holder.plateNumberTv = (TextView) convertView.findViewById(R.id.tv_id);
				holder.driverNameTv = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.plateNumberTv.setText(carInfoList.get(position).plateNumber);
			holder.driverNameTv.setText(carInfoList.get(position).driverName);
			return convertView;
		}

		public final class ViewHolder {
			public TextView plateNumberTv;
			public TextView driverNameTv;
		}
	}
	
	/**
	 * Fills the order list with each order's id and customer name, using the same row layout.
	 */
	class BoundListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return boundList.size();
		}

		@Override
		public Object getItem(int position) {
			return boundList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.item_bound_list, null);
				holder = new ViewHolder();
				holder.itemLlyt = (LinearLayout) convertView.findViewById(R.id.llay_bound_list_item);
				holder.boundListIdTv = (TextView) convertView.findViewById(R.id.tv_id);
				holder.customerNameTv = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.boundListIdTv.setText(boundList.get(position).deliver_cust_list_id);
			holder.customerNameTv.setText(boundList.get(position).deliver_user_name);
			// The background is set on every call because recycled rows keep their old colour.
			// Position 0 is white, 1 is shaded, 2 is white, and so on.
			if (position % 2 != 0) {
				holder.itemLlyt.setBackgroundColor(getResources().getColor(R.color.line_background));
			} else {
				holder.itemLlyt.setBackgroundColor(getResources().getColor(R.color.white));
			}
			return convertView;
		}

		public final class ViewHolder {
			public LinearLayout itemLlyt;
			public TextView boundListIdTv;
			public TextView customerNameTv;
		}
	}
}
