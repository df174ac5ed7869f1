/*
 * Holds the app's process-wide state as the Application singleton: login status and user, selected
 * device and controller ids, shared farm, car and dispatch lists, and a stack of live activities.
 * onCreate copies the debug flag to LogUtil, may switch on StrictMode, then calls init, which
 * publishes the static instance and creates the activity list. Screens push and pull themselves on
 * that list, and getActivity returns the newest one. All other state moves through plain getters
 * and setters that store and return the same references, with no copying.
 */
package com.newland.iot.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.google.gson.Gson;
import com.newland.iot.core.domain.DeviceInfo;
import com.newland.iot.core.domain.SmUser;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.fiotje.model.CarInfo;
import com.newland.iot.fiotje.model.Crop;
import com.newland.iot.fiotje.model.DictDef;
import com.newland.iot.fiotje.model.Dispatch;
import com.newland.iot.fiotje.model.FarmLand;
import com.newland.iot.fiotje.model.ListMenuInfo;
import com.newland.iot.fiotje.model.ReceiptInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AppContext extends Application {

	public boolean DEBUG = true;

	private ExecutorService threadPool;

	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Kept in push order, so the last element is the newest screen; it stays null until init runs
	 * in onCreate.
	 */
	private LinkedList<Activity> activities;

	private boolean login = false; // 登录状态
	private String loginUid = ""; // 登录用户的id
	private String sn = ""; // 采集器记录
	private String ecId= "";//控制器id
	private String menuType = "";//ListMenuInfo记录
	private String batchOrFarmid = "";//存放批次号或现场ID
	/**
	 * Hashtable locks each call on its own and rejects null keys and values.
	 */
	private Hashtable<String, Object> memCacheRegion = new Hashtable<String, Object>();//池
	private DeviceInfo deviceInfo = null;
	private SmUser user = null;
	/**
	 * Assigned in init, so getInstance returns null before onCreate has run.
	 */
	private static AppContext instance;

	public ArrayList<DictDef> controllerList = new ArrayList<DictDef>();
	private List<FarmLand> mFarmLandList;
	private List<FarmLand> mControllerFarmLandList;
	private List<FarmLand> mAllControllerFarmLandList;
	private ArrayList<CarInfo> carInfoList = new ArrayList<CarInfo>();
	private ArrayList<Dispatch> dispatchList = new ArrayList<Dispatch>();

	public CarInfo carInfo;
	public Crop crop;
	public ReceiptInfo receiptInfo;
	public int scanFlag = -1;
	public long diffSecond = 0L;
	public List<ListMenuInfo.WorkType> workTypeList = new ArrayList<>();

	@Override
	@TargetApi(9)
	public void onCreate() {
		// StrictMode is applied only when DEBUG is false: thread-policy breaches show a dialog and
		// VM-policy breaches end the process.
		if (!DEBUG && android.os.Build.VERSION.SDK_INT >= 9) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectAll().penaltyDialog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectAll().penaltyDeath().build());
		}
		// LogUtil gets the flag before super.onCreate and init run.
		LogUtil.DEBUG = DEBUG;
		super.onCreate();
		init();
	}

	/**
	 * Needs onCreate to have run first, because the list is created in init.
	 */
	public void pushActivity(Activity baseActivity) {
		activities.add(baseActivity);
	}

	public void pullActivity(Activity baseActivity) {
		// remove(Object) drops only the first equal entry, so an activity pushed twice leaves one
		// copy behind.
		activities.remove(baseActivity);
	}

	public Activity getActivity() {
		int size = activities.size();
		// Example: after pushing A then B, this returns B; after pulling B it returns A; on an
		// empty list it returns null.
		return size > 0 ? activities.get(size - 1) : null;
	}

	public void exit() {
		// Calls finish on each tracked activity but does not clear the list; entries leave it only
		// through pullActivity.
		for (Activity baseActivity : activities) {
			baseActivity.finish();
		}
	}

	private void init() {
		instance = this;
		activities = new LinkedList<Activity>();
	}

	public static AppContext getInstance() {
		return instance;
	}

	private Gson gson;

	public Gson getGson() {
		// Built on first use without locking, so two threads calling at once could each create a
		// Gson.
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	public Handler getUIHandler() {
		return handler;
	}

	public ExecutorService getPool() {
		return threadPool;
	}

	public void setDebug(boolean debug) {
		this.DEBUG = debug;
		// Updates LogUtil in step; any StrictMode policy set in onCreate stays as it was.
		LogUtil.DEBUG = debug;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getLoginUid() {
		return loginUid;
	}

	public void setLoginUid(String loginUid) {
		this.loginUid = loginUid;
	}

	/**
	 * Returns the live table itself, so every caller reads and changes the same cache.
	 */
	public Hashtable<String, Object> getMemCacheRegion() {
		return memCacheRegion;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public String getBatchOrFarmid() {
		return batchOrFarmid;
	}

	public void setBatchOrFarmid(String batchOrFarmid) {
		this.batchOrFarmid = batchOrFarmid;
	}

	/**
	 * Swaps in a new table; references fetched earlier still point to the old one.
	 */
	public void setMemCacheRegion(Hashtable<String, Object> memCacheRegion) {
		this.memCacheRegion = memCacheRegion;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getEcId() {
		return ecId;
	}

	public void setEcId(String ecId) {
		this.ecId = ecId;
	}

	public SmUser getLoginUser() {
		return user;
	}

	public void setUser(SmUser user) {
		this.user = user;
	}

	public List<FarmLand> getFarmLandList() {
		// Stays null until set, while carInfoList and dispatchList start as empty lists.
		return mFarmLandList;
	}

	public void setFarmLandList(List<FarmLand> mFarmLandList) {
		this.mFarmLandList = mFarmLandList;
	}

	public List<FarmLand> getControllerFarmLandList() {
		return mControllerFarmLandList;
	}

	public void setControllerFarmLandList(
			List<FarmLand> mControllerFarmLandList) {
		this.mControllerFarmLandList = mControllerFarmLandList;
	}

	public List<FarmLand> getAllControllerFarmLandList() {
		return mAllControllerFarmLandList;
	}

	public void setAllControllerFarmLandList(
			List<FarmLand> mAllControllerFarmLandList) {
		this.mAllControllerFarmLandList = mAllControllerFarmLandList;
	}

	public ArrayList<CarInfo> getCarInfoList() {
		return carInfoList;
	}

	public void setCarInfoList(ArrayList<CarInfo> carInfoList) {
		// Stores the caller's list itself, so later changes made by the caller show here.
		this.carInfoList = carInfoList;
	}

	public ArrayList<Dispatch> getDispatchList() {
		return dispatchList;
	}

	public void setDispatchList(ArrayList<Dispatch> dispatchList) {
		this.dispatchList = dispatchList;
	}
}
