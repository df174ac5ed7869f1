/*
 * Shows the lands that have controllers switched on and lets the user switch those controllers
 * off, either one at a time, per land, by controller type or all at once. onCreate shows a
 * progress dialog and posts the open-controller query. Its callback parses the counts and the
 * lands with their child controllers into landControlList, then sends code 0, 1 or 2 to
 * landInfoHandler, which updates the views on the main thread. Every close action goes through
 * closeControl, whose success branch picks a local update from its position arguments, so
 * landControlList, openLandNum and openControlNum follow the server without a reload. Each land
 * row holds a nested ListView whose ControlAdapter reads that land's children list directly.
 */
package com.newland.iot.fiotje.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.AppManager;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.StringUtils;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.utils.UIHelper;
import com.newland.iot.core.view.CountDownTimeTextView;
import com.newland.iot.core.view.Utility;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.DictDef;
import com.newland.iot.fiotje.model.FarmLand;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ControlSecondActivity extends Activity {
	public String TAG = "ControlSecondActivity";

	private ImageButton backBtn;
	private Button flBtn;
	private LinearLayout landLlyt;
	private TextView landTv;
	private TextView landNullTv;
	private LinearLayout totalMsgLlyt;
	private TextView openLandNumTv;
	private TextView openControlNumTv;
	private Button closeAllBtn;
	private ListView landControlLv;
	private ControlAdapter controlAdapter;
	private LandControlAdapter landControlAdapter;

	/**
	 * Header totals, taken from landCnt and controllCnt of the response and then decremented
	 * locally as controllers are closed.
	 */
	private int openLandNum;
	private int openControlNum;
	private Date initDate;
	
	//土地控制器信息
	ProgressDialog loadDialog;
	/**
	 * Controller types from AppContext. Index i here matches picker row i+1, because
	 * controlNameList starts with the extra "全部" entry.
	 */
	private ArrayList<DictDef> controlDictList = new ArrayList<DictDef>();
	/**
	 * The type chosen in the picker; udateAllInfo removes every child whose control_type equals
	 * its entry id.
	 */
	DictDef closeContol = new DictDef();
	private ArrayList<String> controlNameList = new ArrayList<String>();
	/**
	 * Lands with open controllers, each holding its controllers in children. Both adapters read
	 * this list directly, so removing items here and calling notifyDataSetChanged updates the
	 * screen.
	 */
	private List<FarmLand> landControlList = new ArrayList<FarmLand>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_second);
        loadDialog = new ProgressDialog(this);
      	loadDialog.setMessage("正在加载请稍后");
      	loadDialog.setCanceledOnTouchOutside(false);
      	loadDialog.show();
        //获取土地开启控制器信息
        getOpenControlInfo();
        initView();
    }
    /* 
     * 初始化数据
     */
	private void initData() {
		// Runs only from the code-0 branch of landInfoHandler, after the response has filled the
		// counts and landControlList.
		initDate = new Date();//当前时间
		//更新开启数量
		updateOpenNum();
		//设置控制器列表
		landControlAdapter = new LandControlAdapter();
		landControlLv.setAdapter(landControlAdapter);
		//获取控制器类型
		controlDictList = AppContext.getInstance().controllerList;
		// Row 0 of the picker means every type, and row n maps to controlDictList.get(n-1); for
		// example, picking row 2 closes type controlDictList.get(1).
		this.controlNameList.add("全部");
		if(controlDictList != null){
			for(DictDef control : controlDictList){
				this.controlNameList.add(control.getentry_name());
			}
		}
	}

	
	//初始化视图
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		flBtn = (Button) findViewById(R.id.btn_fl);
		landLlyt = (LinearLayout) findViewById(R.id.llyt_land);
		landTv = (TextView) findViewById(R.id.tv_land);
		landNullTv = (TextView) findViewById(R.id.tv_land_null);
		totalMsgLlyt = (LinearLayout) findViewById(R.id.llyt_total_msg);
		openLandNumTv = (TextView) findViewById(R.id.tv_open_land_num);
		openControlNumTv = (TextView) findViewById(R.id.tv_open_control_num);
		closeAllBtn = (Button) findViewById(R.id.btn_close_all);
		landControlLv = (ListView) findViewById(R.id.lv_land_control);
		
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(ControlSecondActivity.this);
			}
		});
		
		flBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showControlFirst(ControlSecondActivity.this, true);
			}
		});
		
		landLlyt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showTreeDialogActivity(ControlSecondActivity.this, false, null);
			}
		});
		
		closeAllBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setControlOptions();
			}
		});
		
	}
	
	/**
	 * 获取已经打开的控制器信息
	 */
	private void getOpenControlInfo(){
		//请求数据
		HttpUtils mUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The query sends only the ecId held by AppContext.
		params.addBodyParameter("ecId", AppContext.getInstance().getEcId());
		LogUtil.d(TAG, "请求已经打开的控制器信息："  + URLs.GET_CONTROLLER_LAND_OPEN_INFO + params.paramsToString());
		mUtils.send(HttpRequest.HttpMethod.POST, URLs.GET_CONTROLLER_LAND_OPEN_INFO, params,  new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					//结果处理
					JSONObject res = new JSONObject(result);
					LogUtil.d(TAG,"请求已经打开的控制器返回数据：" +  res.toString());
					// A false success flag sends code 2, which hides all three areas and shows a
					// failure toast.
					if(res.getBoolean("success")){
						if(res.getJSONObject("response_body") != null){
							//打开土地数量
							openLandNum = res.getJSONObject("response_body").getInt("landCnt");
							//土地打开控制器数量
							openControlNum = res.getJSONObject("response_body").getInt("controllCnt");
							landControlList = new ArrayList<FarmLand>();
							// ecLands is parsed only when landCnt is non-zero. Otherwise the list
							// stays empty and the handler gets code 1, which shows the empty-state
							// text.
							if(ControlSecondActivity.this.openLandNum != 0){
								landControlList = GsonTools.getObjects(res.getJSONObject("response_body").getJSONArray("ecLands").toString(), FarmLand.class);
							}
							if(landControlList != null && landControlList.size() > 0){
								LogUtil.d(TAG,"获取土地控制器成功！");
								landInfoHandler.sendEmptyMessage(0);
							}else{
								ToastUtil.showShortTime(ControlSecondActivity.this, "当前暂无土地控制器数据");
								landInfoHandler.sendEmptyMessage(1);
							}
						}else{
							ToastUtil.showShortTime(ControlSecondActivity.this, "当前暂无土地控制器数据");
							landInfoHandler.sendEmptyMessage(1);
						}
					}else{
						landInfoHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, e.getMessage(), e);
					if (loadDialog != null)
						loadDialog.cancel();
					ToastUtil.showLongTime(ControlSecondActivity.this, R.string.toast_error_request_failed);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// 访问服务错误
				if (loadDialog != null)
					loadDialog.cancel();
				LogUtil.e(TAG, error.getMessage(), error);
				ToastUtil.showLongTime(ControlSecondActivity.this, R.string.toast_error_request_fail);
			}
		});
	}
	
	/**
	 * Dismisses the current dialog and switches between the list, the totals bar and the empty
	 * text by code: 0 means data loaded, 1 means nothing open, and any other code means the
	 * request failed. closeControl reuses code 1 after everything has been closed.
	 */
	Handler landInfoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (loadDialog != null) {
				loadDialog.cancel();
				//数据获取成功
				if(msg.what ==0){
					ToastUtil.showShortTime(ControlSecondActivity.this, "数据加载完成");
					initData();
					landNullTv.setVisibility(View.GONE);
					totalMsgLlyt.setVisibility(View.VISIBLE);
					landControlLv.setVisibility(View.VISIBLE);
					
				}else if(msg.what == 1){
					landNullTv.setVisibility(View.VISIBLE);
					totalMsgLlyt.setVisibility(View.GONE);
					landControlLv.setVisibility(View.GONE);
				}else{//请求数据失败
					landNullTv.setVisibility(View.GONE);
					totalMsgLlyt.setVisibility(View.GONE);
					landControlLv.setVisibility(View.GONE);
					ToastUtil.showLongTime(ControlSecondActivity.this, R.string.toast_error_request_failed);
				}
			}
		}
	};
	
	/**
	 * 关闭所有控制器
	 */
	public void setControlOptions() {
		// 选项选择器
		OptionsPopupWindow controlOptionPw = new OptionsPopupWindow(this);
		// 加载控制器类型第一级数据
		controlOptionPw.setPicker(controlNameList);
		// 设置标题
		controlOptionPw.setTitle("请选择要关闭的控制器类型");
		// 监听确定选择按钮
		controlOptionPw.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			//获取选择信息
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Each close action assigns a new dialog to the shared field, so closeControl's
				// callbacks cancel the newest one.
				loadDialog = new ProgressDialog(ControlSecondActivity.this);
			  	loadDialog.setMessage("正在关闭控制器，请稍后");
			  	loadDialog.setCanceledOnTouchOutside(false);
				loadDialog.show();
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", AppContext.getInstance().getLoginUser().getUser_id());
				params.addBodyParameter("ecId", AppContext.getInstance().getLoginUser().getEc_id());
				params.addBodyParameter("status", "0");
				//有选定的控制器根据控制器类型 关闭
				if(options1 == 0){
					closeControl(params,-1,-1,null);
				}else{
					params.addBodyParameter("controllType", controlDictList.get(options1-1).getentry_id());
					// Stored before the request so that udateAllInfo knows which type to drop once
					// the server confirms.
					closeContol = controlDictList.get(options1-1);
					//重新组织控制器信息 将要停用的控制器保存起来
					closeControl(params,-2,-2,null);
				}
			}
		});
		// The picker is shown at the bottom, using the close-all button's window as its anchor.
		controlOptionPw.showAtLocation(closeAllBtn, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 根据获取的信息更新视图
	 */
	public void updateOpenNum() {
		// The totals bar is shown only when both counts are non-zero; for example, 2 lands with 0
		// controllers shows the empty text instead.
		if(openLandNum != 0 && openControlNum != 0){
			openLandNumTv.setText(""+openLandNum);
			openControlNumTv.setText(""+openControlNum);
			totalMsgLlyt.setVisibility(View.VISIBLE);
			landNullTv.setVisibility(View.GONE);
		}else{
			totalMsgLlyt.setVisibility(View.GONE);
			landNullTv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 控制关闭控制器
	 * @param params 请求参数
	 * @param landPosition 土地位置（-1 全部关闭，-2 按类型关闭）
	 * @param controlPosition 控制器位置（-1 关闭整块土地，-2 按类型关闭）
	 * @param controlAdapter 控制器所在列表的适配器
	 */
	public void closeControl(RequestParams params, final int landPosition, final int controlPosition, final ControlAdapter controlAdapter) {
		HttpUtils utils = new HttpUtils();
		LogUtil.d(TAG, "关闭控制器：" +  URLs.UPDATE_CONTROLLER_STATUS + params.paramsToString());
		utils.send(HttpRequest.HttpMethod.POST, URLs.UPDATE_CONTROLLER_STATUS, params,
			new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The dialog is cancelled before parsing, so it is dismissed whatever the
					// result.
					if (loadDialog != null)
						loadDialog.cancel();
					String result = responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(result);//string转JSONObject
						LogUtil.d(TAG, "关闭控制器：" +  result);
						if(jsonObject.getBoolean("success")){
							//判断关闭类型
							if(landPosition == -1 && controlPosition == -1){
								landInfoHandler.sendEmptyMessage(1);
							}else if(landPosition == -2 && controlPosition == -2){
								udateAllInfo();
							}else if(controlAdapter != null && controlPosition != -1){//根据控制器删除土地中的控制器
								updateControlList(landPosition, controlPosition,controlAdapter);
							}else{//根据土地更新
								updateLandControlList(landPosition);
							}
						}else{
							ToastUtil.showShortTime(ControlSecondActivity.this, R.string.toast_error_request_failed);
						}
						
					} catch (Exception e) {
						ToastUtil.showShortTime(ControlSecondActivity.this, R.string.toast_error_request_failed);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (loadDialog != null)
						loadDialog.cancel();
					ToastUtil.showShortTime(ControlSecondActivity.this, R.string.toast_error_request_fail);
					LogUtil.e(TAG, "错误" + error.toString());
					error.printStackTrace();
				}
			});
	}
	
	/**
	 * 删除已停用类型的控制器及没有控制器的土地
	 */
	public void udateAllInfo(){
		// First pass: drops matching controllers from every land. Second pass: drops lands left
		// with no controllers.
		int length = landControlList.size();
		for(int i=0;i <length ;i++){
			int controlLenth = landControlList.get(i).children.size();
			for(int j=0;j<controlLenth;j++){
				// After a removal, j and controlLenth both step back so the element that shifted
				// into slot j is checked too. For example, with children [A,B] both of the chosen
				// type, A is removed at 0, j returns to 0, and B is then removed. Each removal
				// lowers openControlNum by one.
				if(closeContol != null && landControlList.get(i).children.get(j).control_type.equals(closeContol.getentry_id())){
					landControlList.get(i).children.remove(j);
					openControlNum --;
					controlLenth--;
					j--;
				}
			}
		}
		// Uses the same step-back as the first pass. Every land removed lowers openLandNum by one.
		for(int k=0;k <length ;k++){
			if(landControlList.get(k).children.size() <= 0){
				landControlList.remove(k);
				length--;
				k--;
				openLandNum--;
			}
		}
		updateOpenNum();
		landControlAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 从列表中删除土地及其控制器
	 * @param landPosition 土地位置
	 */
	public void updateLandControlList(final int landPosition) {
		//更新打开的土地数据量 和控制器数据量
		openLandNum --;
		// The land's child count is read here, before the land is removed below; reversing the
		// order would subtract the next land's count.
		openControlNum -= landControlList.get(landPosition).children.size();
		updateOpenNum();
		//将停用的控制器移除
		landControlList.remove(landPosition);
		landControlAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除土地中的控制器
	 * @param controlPosition 控制器位置
	 */
	public void updateControlList(int landPosition, final int controlPosition, ControlAdapter controlAdapter) {
		//将停用的控制器移除
		landControlList.get(landPosition).children.remove(controlPosition);
		if(landControlList.get(landPosition).children.size() == 0){
			//更新打开的土地数据量 和控制器数据量
			openLandNum --;
			openControlNum --;
			//将没有控制器的土地移除
			landControlList.remove(landPosition);
			landControlAdapter.notifyDataSetChanged();
		}else{
			//更新打开的控制器数据量
			openControlNum --;
			//根据列表数据数进行设置
			Utility.setListViewHeightBasedOnChildren(controlAdapter.controlLv);
			controlAdapter.notifyDataSetChanged();
		}
		updateOpenNum();
	}
	
	/**
	 * Parses a server time string with parseDate2, adds AppContext's diffSecond directly to its
	 * millisecond value, and formats it back. An empty string is returned as given.
	 */
	public String reflushDate(String sqlDate){
		String curDate = sqlDate;
		LogUtil.d(TAG, "时间差" + AppContext.getInstance().diffSecond);
		if(!StringUtils.isEmpty(curDate)){
			curDate = CommonUtils.formatLongToTimeStr3(CommonUtils.parseDate2(sqlDate).getTime() + AppContext.getInstance().diffSecond);
		}
		return curDate; 
	}
	
	/**
	 * One row per land, with the row position used as the item id.
	 */
	class LandControlAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return landControlList.size();
		}

		@Override
		public FarmLand getItem(int position) {
			return landControlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(ControlSecondActivity.this, R.layout.item_control_second_list, null);
				holder = new ViewHolder();

				holder.nameTv = (TextView) convertView.findViewById(R.id.tv_land_name);
				holder.checkLlyout = (LinearLayout) convertView.findViewById(R.id.llyt_close);
				holder.controlLv = (ListView) convertView.findViewById(R.id.lv_control);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.nameTv.setText(landControlList.get(position).text);
			// A fresh ControlAdapter is built on every bind and stored in the activity's
			// controlAdapter field. It is tied to this land's index and this row's nested
			// ListView.
			controlAdapter = new ControlAdapter(position, holder.controlLv);
			holder.controlLv.setAdapter(controlAdapter);
			//根据列表数据数进行设置
			Utility.setListViewHeightBasedOnChildren(holder.controlLv);
			
			holder.checkLlyout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDialog = new ProgressDialog(ControlSecondActivity.this);
				  	loadDialog.setMessage("正在关闭控制器，请稍后");
				  	loadDialog.setCanceledOnTouchOutside(false);
					loadDialog.show();
					RequestParams params = new RequestParams();
					// position is captured at bind time, so the click closes the land that was at
					// that index when the row was drawn.
					params.addBodyParameter("landId", landControlList.get(position).id);
					params.addBodyParameter("userId", AppContext.getInstance().getLoginUser().getUser_id());
					params.addBodyParameter("ecId", AppContext.getInstance().getLoginUser().getEc_id());
					params.addBodyParameter("status", "0");
					//关闭土地中的所有控制器
					closeControl(params, position, -1, null);
				}
			});
			return convertView;
		}
		public final class ViewHolder {
			public TextView nameTv; 			//土地名称
			public LinearLayout checkLlyout;	//关闭按钮
			public ListView controlLv;			//控制器列表
		}
	}
	
	/**
	 * Rows for one land's controllers. controlList is the same list object as that land's
	 * children, so removals made elsewhere show up here once notified.
	 */
	class ControlAdapter extends BaseAdapter{
		private List<FarmLand> controlList = new ArrayList<FarmLand>();
		private int landPosition;
		private ListView controlLv;

		public ControlAdapter(int position, ListView lv){
			this.landPosition = position;
			this.controlLv = lv;
			controlList = landControlList.get(position).children;
		}
		
		@Override
		public int getCount() {
			return controlList.size();
		}

		@Override
		public FarmLand getItem(int controlPosition) {
			return controlList.get(controlPosition);
		}

		@Override
		public long getItemId(int controlPosition) {
			return controlPosition;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final ControlAdapter adapter = this;
			// A new BitmapUtils using RGB_565 is created on every getView call.
			BitmapUtils bitmapUtils = new BitmapUtils(ControlSecondActivity.this);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			if (convertView == null) {
				convertView = View.inflate(ControlSecondActivity.this, R.layout.item_control_second_list_item, null);
				holder = new ViewHolder();

				holder.controlNameTv = (TextView) convertView.findViewById(R.id.tv_control_name);
				holder.controlImgv = (ImageView) convertView.findViewById(R.id.imgv_control);
				holder.checkLlyout = (LinearLayout) convertView.findViewById(R.id.llyt_close);
				holder.startTimeTv = (TextView) convertView.findViewById(R.id.tv_start_time);
				holder.endTimeTitleTv = (TextView) convertView.findViewById(R.id.tv_end_time_title);
				holder.endTimeTv = (TextView) convertView.findViewById(R.id.tv_end_time);
				holder.remainTimeTv = (CountDownTimeTextView) convertView.findViewById(R.id.tv_remain_time);
				holder.remainTimeTvW = (TextView) convertView.findViewById(R.id.tv_remain_time_weight);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.controlNameTv.setText(controlList.get(position).controll_name);
			//开启时间
			holder.startTimeTv.setText(reflushDate(controlList.get(position).create_time));
			//控制器图标
			try {
				// The icon path is built from control_type; for example, type 3 gives
				// control_img_3.png under assets/controlimg. If an exception is thrown, image 6 is
				// displayed instead.
				bitmapUtils.display(holder.controlImgv, "assets/controlimg/control_img_" + controlList.get(position).control_type + ".png");
			} catch (Exception e) {
				bitmapUtils.display(holder.controlImgv, "assets/controlimg/control_img_6.png");
			}
			//判断是否是 手动关闭
			if(controlList.get(position).setting_time.equals("")){
				holder.endTimeTitleTv.setVisibility(View.GONE);
				holder.endTimeTv.setVisibility(View.GONE);
				holder.remainTimeTv.setVisibility(View.GONE);
				holder.remainTimeTvW.setVisibility(View.VISIBLE);
			}else{
				holder.endTimeTitleTv.setVisibility(View.VISIBLE);
				holder.endTimeTv.setVisibility(View.VISIBLE);
				holder.remainTimeTv.setVisibility(View.VISIBLE);
				holder.remainTimeTvW.setVisibility(View.GONE);
				//结束时间
				holder.endTimeTv.setText("至" + reflushDate(controlList.get(position).setting_time));
				Date endDate = CommonUtils.parseDate2(reflushDate(controlList.get(position).setting_time));
				CommonUtils.parseDate2(controlList.get(position).sys_time);
				Date curDate = new Date();
				//倒计时
				long countDownTime = endDate.getTime() - curDate.getTime();
				LogUtil.d(TAG, "结束：" +  endDate.toString()  + "当前：" +  curDate.toString());
				holder.remainTimeTv.startCountDownTime(countDownTime > 0 ? countDownTime : 0);
			}
			holder.checkLlyout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDialog = new ProgressDialog(ControlSecondActivity.this);
				  	loadDialog.setMessage("正在关闭控制器，请稍后");
				  	loadDialog.setCanceledOnTouchOutside(false);
					loadDialog.show();
					RequestParams params = new RequestParams();
					// The close request sends this controller row's id under landId, together with
					// its type and sub id.
					params.addBodyParameter("landId", controlList.get(position).id);
					params.addBodyParameter("userId", AppContext.getInstance().getLoginUser().getUser_id());
					params.addBodyParameter("ecId", AppContext.getInstance().getLoginUser().getEc_id());
					params.addBodyParameter("controllType", controlList.get(position).control_type);
					params.addBodyParameter("controller_sub_id", controlList.get(position).controller_sub_id);
					params.addBodyParameter("status", "0");
					
					// Passing the real land and controller indices with this adapter makes
					// closeControl take the updateControlList branch.
					closeControl(params, landPosition, position, adapter);
				}
			});
			
			//倒计时监听
			holder.remainTimeTv.onCountFinishListener(new CountDownTimeTextView.onCountFinishListener() {
				//倒计时接口
				@Override
				public void onCountTick(int changeFlag, long millisUntilFinished, CountDownTimer timer) {
				}
				//结束倒计时接口
				@Override
				public void onCountFinish(int changeFlag, int positionLeft, int positionRight, List<FarmLand> mFarmLandRight) {
					try {
						// When the countdown finishes, the controller is removed locally without
						// any server call. Any exception thrown by the removal is swallowed.
						updateControlList(landPosition, position,adapter);
					} catch (Exception e) {
					}
				}
				@Override
				public void onCountFinish() {
				}
			});
			return convertView;
		}


		public final class ViewHolder {
			public TextView controlNameTv; 			//控制器名称
			public ImageView controlImgv;			//控制器图像
			public LinearLayout checkLlyout;		//关闭按钮
			public TextView startTimeTv;			//开启时间
			public TextView endTimeTitleTv;			//结束时间<套餐提示>
			public TextView endTimeTv;				//结束时间
			public LinearLayout timeInfoLlyout;		//时间布局
			public CountDownTimeTextView remainTimeTv;		//定时器
			public TextView remainTimeTvW;			//手动时间示意
		}
	}
}
