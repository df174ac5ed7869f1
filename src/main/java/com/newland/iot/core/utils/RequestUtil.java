/*
 * Loads the user's work types from the server and then the work list for each type, caching the
 * results in AppContext. getWorkType posts asynchronously. Its callback parses the smResourceList
 * array into workTypeList, caches it, and sends message 0 to requestHandler. The handler starts
 * one getWorkList request per type index, and each response fills that type's workList before the
 * shared list is published on AppContext. getWorkList and parseWorkListData index into
 * workTypeList, so they depend on getWorkType having filled it first.
 */
package com.newland.iot.core.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class RequestUtil {

	String TAG = "RequestUtil";

	/**
	 * Used only to show the failure toasts.
	 */
	Activity mActivity;

	public RequestUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Filled by parseWorkTypeListData and read by the handler and the per-type callbacks. Each
	 * WorkType's workList is set in place.
	 */
	private ArrayList<ListMenuInfo.WorkType> workTypeList = null;

	/** 获取用户相关的作业类型 */
	public void getWorkType() {
		HttpUtils httpUtilsWorkType = new HttpUtils();
		// smResourceList 作业类型List 列表

		LogUtil.d(TAG, "获取作业类型列表：" + URLs.GET_WORK_TYPE);
		// The request has no parameters. The callbacks run later, so this method returns before
		// any data is loaded.
		httpUtilsWorkType.send(HttpRequest.HttpMethod.POST, URLs.GET_WORK_TYPE,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String res = responseInfo.result;
						LogUtil.d(TAG, "获取作业类型列表返回数据" + res);
						try {
							JSONObject json = new JSONObject(res);
							// A false success flag is dropped without a message. A missing key or
							// malformed JSON throws and is caught below.
							boolean is_request_success = json
									.getBoolean("success");
							if (is_request_success) {
								JSONObject resJson = json
										.getJSONObject("response_body");
								if (resJson != null) {
									// 工作类型结果集
									parseWorkTypeListData(resJson.getJSONArray(
											"smResourceList").toString());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The toast shows only for request failures, not for unsuccessful or
						// unparseable responses.
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_fail);
						error.printStackTrace();
					}
				});
	}

	public void parseWorkTypeListData(String jsonArray) {
		// The same list object is cached under "workTypeList", so later changes to its items show
		// through the cache.
		workTypeList = (ArrayList<ListMenuInfo.WorkType>) GsonTools.getObjects(jsonArray,
				ListMenuInfo.WorkType.class);
		AppContext.getInstance().getMemCacheRegion()
				.put("workTypeList", workTypeList);
		LogUtil.d(TAG, "作业类型列表长度：" + workTypeList.size());

		if (workTypeList != null && workTypeList.size() > 0) {
			// Message 0 hands control to requestHandler, which starts the per-type requests.
			requestHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * A Handler built without arguments uses the Looper of the thread that constructs RequestUtil,
	 * so that thread must have one.
	 */
	private Handler requestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				AppContext.getInstance().getMemCacheRegion()
						.put("workTypeList", workTypeList);
				// One request per type, all running at once. Responses may arrive in any order;
				// each is matched to its type by index.
				for (int i = 0; i < workTypeList.size(); i++) {
					getWorkList(i);
				}
			}
		}
	};

	// 获取作业列表
	public void getWorkList(final int workTypeListPosition) {

		HttpUtils httpUtilsWorkList = new HttpUtils();// 获取作业列表

		RequestParams params = new RequestParams();

		params.addBodyParameter("ecId", AppContext.getInstance().getEcId());
		// The res_id of the type at this index is sent as a string, alongside the AppContext ecId
		// and a fixed target_type of "1".
		params.addBodyParameter("res_id", workTypeList.get(workTypeListPosition)
				.res_id + "");
		params.addBodyParameter("target_type", "1");
		LogUtil.d(TAG,
				"根据类型获取作业列表：" + URLs.GET_WORK_LIST_BY_TYPE
						+ params.paramsToString());

		httpUtilsWorkList.send(HttpRequest.HttpMethod.POST, URLs.GET_WORK_LIST_BY_TYPE,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String res = responseInfo.result;
						LogUtil.d(TAG, "根据类型获取作业列表返回数据" + res);
						try {
							JSONObject json = new JSONObject(res);
							boolean is_request_success = json
									.getBoolean("success");
							if (is_request_success) {
								JSONObject resJson = json
										.getJSONObject("response_body");
								if (resJson != null
										&& resJson
												.getJSONArray("fiotWorkConfigList") != null) {

									// The captured position routes the result to the matching
									// type.
									parseWorkListData(
											resJson.getJSONArray(
													"fiotWorkConfigList")
													.toString(),
											workTypeListPosition);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_fail);
						error.printStackTrace();
					}
				});

	}

	public void parseWorkListData(String jsonArray, int workTypeListPosition) {
		ArrayList<ListMenuInfo.Work> workList = new ArrayList<ListMenuInfo.Work>();
		workList = (ArrayList<ListMenuInfo.Work>) GsonTools.getObjects(jsonArray, ListMenuInfo.Work.class);
		LogUtil.d(TAG,
				"作业列表长度：" + workList.size() + "作业类型res_id:"
						+ workTypeList.get(workTypeListPosition).res_id);
		if (workList != null && workList.size() > 0) {
			// An empty result leaves the type's previous workList unchanged and does not
			// republish.
			workTypeList.get(workTypeListPosition).workList = workList;

			// The whole shared list is republished as each type's works arrive, so AppContext sees
			// types filled in as responses come in.
			AppContext.getInstance().workTypeList = workTypeList;
		}
	}
}
