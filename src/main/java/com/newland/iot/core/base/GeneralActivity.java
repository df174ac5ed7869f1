/*
 * Base activity for the screens: onCreate registers the activity with AppManager and then calls
 * the subclass's initView and initData in that order, so a subclass must set its content view
 * before calling super.onCreate. When isRegNetworkBoard is true, a connectivity receiver is built,
 * registered in onResume, and unregistered and dropped in onPause, so it listens only while the
 * screen is in the foreground. onDestroy hands the activity to AppManager.finishActivity.
 */
package com.newland.iot.core.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.newland.iot.core.AppManager;
import com.newland.iot.core.global.GlobalContants;
import com.newland.iot.core.interf.BaseViewInterface;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.fiotje.R;

/**
 * activity基类
 *
 */
public abstract class GeneralActivity extends BaseActivity implements View.OnClickListener,BaseViewInterface{

private static String TAG = "GeneralActivity";
	
	protected Activity mActivity;
	/**
	 * Shared HTTP client that subclasses use for their requests.
	 */
	protected HttpUtils mUtils = new HttpUtils();
	//是否注册网络广播接收器
		protected boolean isRegNetworkBoard = false;
		//网络广播接收器
		protected BroadcastReceiver networkReceiver;
		//网络广播过滤器
		protected IntentFilter networkFilter;
		//是否在屏幕不可见（onPause）时注销网络广播接收器
		protected boolean isUnregisterOnPause = true;
	
	@Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                mActivity = this;
                // The receiver is set up before initView and initData, so a subclass that wants it
                // sets isRegNetworkBoard before calling super.onCreate. Setting the flag later
                // still works, because onResume builds a missing receiver.
                initNetworkReceiver();
                AppManager.getAppManager().addActivity(mActivity);
                initView();
                initData();
        }
	
	protected void initNetworkReceiver(){
			if(isRegNetworkBoard){
				networkReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						ConnectivityManager cm = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						// 没有该类网络（如无移动网卡）时为null
						NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						State wifiState = wifiInfo == null ? null : wifiInfo.getState();
						State mobileState = mobileInfo == null ? null : mobileInfo.getState();

						// A null info means that network type is absent, so the first two branches
						// need both types present. On a device with no mobile network and Wi-Fi
						// down, no branch matches and no toast appears.
						if (wifiState != null && mobileState != null
								&& State.CONNECTED != wifiState
								&& State.CONNECTED == mobileState) {
							LogUtil.d(TAG, "网络连接成功！");
						} else if (wifiState != null && mobileState != null
								&& State.CONNECTED != wifiState
								&& State.CONNECTED != mobileState) {
							// Shown only when both Wi-Fi and mobile exist and neither is
							// connected.
							ToastUtil.showShortTime(context, R.string.toast_error_newwork_connect_fail);
							LogUtil.d(TAG, "网络已断开！");
						} else if (wifiState != null && State.CONNECTED == wifiState) {
							LogUtil.d(TAG, "wifi连接成功！");
						}
					}
				};
				networkFilter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				networkFilter.setPriority(GlobalContants.CUR_NETWORKBOARD_PRIORITY);
			}
		}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isRegNetworkBoard){
			// onPause 中已释放接收器时重新创建
			if(networkReceiver == null || networkFilter == null){
				initNetworkReceiver();
			}
			registerReceiver(networkReceiver, networkFilter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isRegNetworkBoard){
			// unregisterReceiver throws when the receiver was not registered; the exception is
			// caught and printed so onPause still completes.
			try{
				unregisterReceiver(networkReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
			networkReceiver = null;
			networkFilter = null;
		}
	}
	
	@Override
        protected void onDestroy() {
                networkReceiver = null;
                networkFilter = null;
                super.onDestroy();
                // AppManager is told only after super.onDestroy has run.
                AppManager.getAppManager().finishActivity(mActivity);
        }
        
        /**
         * An empty default; subclasses that act as click listeners override it.
         */
        @Override
        public void onClick(View v) {
                
        }

	public boolean isRegNetworkBoard() {
		return isRegNetworkBoard;
	}

	public void setRegNetworkBoard(boolean isRegNetworkBoard) {
		this.isRegNetworkBoard = isRegNetworkBoard;
	}
	
}
