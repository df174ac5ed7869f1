/*
 * Shows one delivery receipt taken from AppContext and, when the receipt is unfinished and the
 * user's menu string contains "5", lets the user change the recovered box count and submit it.
 * initData fills the text views and chooses an editable or a read-only layout. The plus and minus
 * buttons and a text watcher keep the count a whole number and restyle the minus button.
 * finishReceipt posts the count with the receipt ids and the login user id, and hides the finish
 * button when the server reports success.
 */
package com.newland.iot.fiotje.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.newland.iot.core.domain.SmUser;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.ReceiptInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回执信息界面
 */
public class ReceiptActivity extends GeneralActivity {
	private String TAG = "BoundActivity";
	@ViewInject(R.id.tv_receipt1_msg)
	private TextView nameTv;
	@ViewInject(R.id.tv_receipt2_msg)
	private TextView phoneTv;
	@ViewInject(R.id.tv_receipt3_msg)
	private TextView tcNameTv;
	@ViewInject(R.id.tv_receipt4_msg)
	private TextView addressTv;
	@ViewInject(R.id.tv_receipt5_msg)
	private TextView dateTv;
	@ViewInject(R.id.tv_receipt6_msg)
	private TextView requireTv;
	@ViewInject(R.id.tv_receipt7_msg)
	private EditText backBoxEdit;
	@ViewInject(R.id.tv_receipt8_msg)
	private TextView carTv;
	@ViewInject(R.id.tv_receipt9_msg)
	private TextView driverTv;
	@ViewInject(R.id.tv_receipt10_msg)
	private TextView driverPhoneTv;

	@ViewInject(R.id.btn_finish_receipt)
	private Button finishReceiptBtn;
	@ViewInject(R.id.img_decrease)
	private ImageView decreaseImgv;
	@ViewInject(R.id.img_add)
	private ImageView addImgv;
	@ViewInject(R.id.imgv_back)
	private ImageView backImgv;

	/**
	 * initData replaces this empty instance with the shared AppContext value, which may be null;
	 * in that case every view keeps its layout default.
	 */
	private ReceiptInfo receiptInfo = new ReceiptInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_receipt);
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		// Each of these views is handled by the onClick switch below.
		backImgv.setOnClickListener(this);
		finishReceiptBtn.setOnClickListener(this);
		decreaseImgv.setOnClickListener(this);
		addImgv.setOnClickListener(this);
		backBoxEdit.setOnClickListener(this);

	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		/*************************************************************
		 * 传递过来的值，首先判断是否为空
		 **************************************************************************/
		receiptInfo = AppContext.getInstance().receiptInfo;
		if (receiptInfo != null) {
			nameTv.setText(receiptInfo.deliver_user_name);
			phoneTv.setText(receiptInfo.tel);
			tcNameTv.setText(receiptInfo.name);
			addressTv.setText(receiptInfo.deliver_addr_name);
			dateTv.setText(receiptInfo.batch_date);
			String msg;
			// An empty requirement message is shown as "无" rather than as a blank field.
			if (receiptInfo.msg.equals("")) {
				msg = "无";
			} else {
				msg = receiptInfo.msg;
			}
			requireTv.setText(msg);
			backBoxEdit.setText(receiptInfo.recovery_box_num);
			carTv.setText(receiptInfo.plate_number);
			driverTv.setText(receiptInfo.driver_name);
			driverPhoneTv.setText(receiptInfo.msisdn);

			/**
			 * 列表页控制菜单与详情页控制菜单
			 */
			SmUser smUser = AppContext.getInstance().getLoginUser();
			String retMsg = smUser.getRetMsg();
			LogUtil.d(TAG, "菜单" + retMsg);
			// 5回收，status=1(未完成)才需要修改
			if ((receiptInfo.status.equals("1")) && retMsg.contains("5")) {
				backBoxEdit.setFocusable(true);
				finishReceiptBtn.setVisibility(View.VISIBLE);
				backBoxEdit.setEnabled(true);
				backBoxEdit.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.CENTER_HORIZONTAL);
				decreaseImgv.setVisibility(View.VISIBLE);
				addImgv.setVisibility(View.VISIBLE);
			} else {
				finishReceiptBtn.setVisibility(View.GONE);
				backBoxEdit.setEnabled(false);
				backBoxEdit.setGravity(Gravity.CENTER_VERTICAL);
				decreaseImgv.setVisibility(View.GONE);
				addImgv.setVisibility(View.GONE);
			}

			// The watcher is added after the initial setText above, so filling the field does not
			// trigger it.
			backBoxEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
					String value = backBoxEdit.getText().toString().trim();
					if (!value.equals("")) {
						// Text from the first dot on is cut off and written back; that setText
						// fires the watcher again with digits only, so "3.7" becomes "3", which
						// then takes the parse branch and gets the active minus style.
						if (value.contains(".")) {
							value = value.substring(0, value.indexOf("."));
							backBoxEdit.setText(value + "");
						} else {
							int intValue = Integer.parseInt(value);
							// The minus button looks pressable only above zero, which matches the
							// decrease handler, since it never goes below 0.
							if (intValue > 0) {
								decreaseImgv.setBackgroundResource(R.drawable.btn_jian_selector);
							} else {
								decreaseImgv.setBackgroundResource(R.drawable.jian_nor);
							}
						}
					}

				}

				@Override
				public void afterTextChanged(Editable editable) {

				}
			});
		}
	}

	/**
	 * 按钮点击监听
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgv_back:
			AppManager.getAppManager().finishActivity(mActivity);
			break;
		// Decrease stops at 0: "5" gives "4", "0" stays "0" and a negative value becomes "0";
		// empty text is left alone. Each setText fires the watcher, which restyles the minus
		// button.
		case R.id.img_decrease: {
			String value = backBoxEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(value)) {
				int number = Integer.parseInt(value);
				int newNumber=0;
				if (number >= 1) {
					newNumber = number - 1;
				}
				backBoxEdit.setText(newNumber + "");

			}
			break;
		}
		// Tapping the count field makes it focusable in touch mode and focuses it for typing.
		case R.id.tv_receipt7_msg:
			backBoxEdit.setFocusable(true);
			backBoxEdit.setFocusableInTouchMode(true);
			backBoxEdit.requestFocus();
			break;
		// Increase: "3" gives "4", a negative value resets to "1", and empty text is left alone.
		case R.id.img_add: {
			String value = backBoxEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(value)) {
				int number = Integer.parseInt(value);
				int newNumber = 1;
				if (number >= 0) {
					newNumber = number + 1;
				}
				backBoxEdit.setText(newNumber + "");
				
			}
			break;
		}
		case R.id.btn_finish_receipt:
			finishReceipt();
			break;
		}
	}

	/**
	 * 调接口完成回收
	 */
	public void finishReceipt() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		String custId = receiptInfo.deliver_cust_list_id;
		// The count is sent as the field's trimmed text without parsing, so an empty field sends
		// an empty value.
		String cnt = backBoxEdit.getText().toString().trim();
		String deliver_plan_id = receiptInfo.deliver_plan_id;
		String user_id = AppContext.getInstance().getLoginUser().getUser_id();

		params.addBodyParameter("custId", custId);
		params.addBodyParameter("cnt", cnt);
		params.addBodyParameter("deliver_plan_id", deliver_plan_id);
		params.addBodyParameter("user_id", user_id);
		LogUtil.d(TAG, " user_id= " + user_id + " deliver_plan_id= "
				+ deliver_plan_id + " cnt=" + cnt + " custId= " + custId);
		// The finish button stays visible until a reply reports success, so the user can submit
		// again after any failure.
		utils.send(HttpRequest.HttpMethod.POST,
				URLs.UPDATE_CUS_STATUS_BY_CUSID, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.d(TAG, "完成配送返回结果" + result);
						try {
							JSONObject res = new JSONObject(result);
							// The button is hidden only when success is true; the server message
							// is shown either way. A missing key throws, and the request is shown
							// as failed.
							if (res.getBoolean("success")) {
								finishReceiptBtn.setVisibility(View.GONE);
							}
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
						// A transport failure shows the generic request-failed toast and leaves
						// the finish button visible for a retry.
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_failed);
						error.printStackTrace();
					}
				});
	}

}
