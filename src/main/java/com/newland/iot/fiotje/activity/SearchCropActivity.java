/*
 * Shows a searchable list of crops and returns the one the user taps. The list comes from a cached
 * response for the current date or, failing that, from a POST carrying the ecId. It is parsed into
 * Crop objects and shown through CropAdapter. A list that came from the network is also passed to
 * SearchCropDao on a background task. Typing replaces the shown list with the DAO's fuzzy-search
 * result. A tap stores the chosen crop in AppContext.crop and finishes with RESULT_OK.
 */
package com.newland.iot.fiotje.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.newland.iot.core.db.SearchCropDao;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.CacheUtils;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.view.SearchEditText;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.adapter.CropAdapter;
import com.newland.iot.fiotje.model.Crop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：农作物查询页面
 * 
 */
public class SearchCropActivity extends GeneralActivity {
	public final String TAG = "SearchCropActivity";
	@ViewInject(R.id.imgbtn_back_menu)
	private ImageButton backMenuImgbtn;
	/** 模糊查询文本框 */
	@ViewInject(R.id.m_search_one)
	private SearchEditText mSearchEditTextOne;
	@ViewInject(R.id.lv_crops)
	private ListView mCropLv;

	private CropAdapter mCropAdapter;
	private SearchCropDao searchCropDao;
	/**
	 * Handed to the adapter empty; every later load swaps the adapter's data through setData
	 * instead of filling this list.
	 */
	private List<Crop> mCropList = new ArrayList<Crop>();
	private String cropName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and the @ViewInject fields are filled before super.onCreate is
		// entered, so they already hold views during the base class's onCreate.
		setContentView(R.layout.activity_search_crop);
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		// 注册一个TextView监听器
		mSearchEditTextOne.addTextChangedListener(new MtextWatcher());
	}

	@Override
	public void initData() {
		// 创建数据库实例
		searchCropDao = SearchCropDao.getInstance(mActivity);
		mCropAdapter = new CropAdapter(mActivity, mCropList);
		mCropLv.setAdapter(mCropAdapter);
		mCropLv.setOnItemClickListener(new MyOnItemClickListener()); // 设置条目点击监听器
		backMenuImgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				finish();
			}
		});
		doPost();
	}

	private void initSearch() {
		mSearchEditTextOne = (SearchEditText) findViewById(R.id.m_search_one);
		mSearchEditTextOne.setOnSearchClickListener(new SearchEditText.OnSearchClickListener() {
			@Override
			public void onSearchClick(View view) {
			}
		});

	}

	/**
	 * 
	 * 获取服务器数据
	 * 
	 */
	private void doPost () {
		String url = URLs.GET_CROP_HTTP;
		// The cache key is the URL plus CommonUtils.getDate(), so an entry is only found while
		// getDate returns the same value it had when the entry was written.
		String cacheData = CacheUtils.getCache(URLs.GET_CROP_HTTP + CommonUtils.getDate(), mActivity);
		if (!TextUtils.isEmpty(cacheData)) {
			// Cached text is parsed with isNetData false, so it is not sent to the DAO again.
			parseData(cacheData, false);
			LogUtil.d(TAG, "未发起请求，获取本地缓存数据！");
		} else {
			HttpUtils xUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("ecId", AppContext.getInstance().getEcId());
			xUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess (ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					LogUtil.d(TAG, "請求返回数据：" + result);
					parseData(result, true);
				}

				@Override
				public void onFailure (HttpException error, String msg) {
					// On failure a toast is shown; nothing is retried, and the list keeps whatever
					// it already held.
					System.out.println("失敗！！！！");
					ToastUtil.showShortTime(mActivity, R.string.toast_error_request_failed);
				}
			});
		}
	}

	/**
	 * 
	 * 解析接口数据
	 * 
	 * @param result
	 *            接口返回的信息
	 * @param isNetData
	 *            是否是服务器数据 true 是服务器数据， false，缓存数据
	 */
	private void parseData (String result, boolean isNetData) {
		try {
			JSONObject res = new JSONObject(result);
			// This also runs for cached input, which writes the same text back under the same key.
			if (res.getBoolean("success")) {
				CacheUtils.setCache(URLs.GET_CROP_HTTP + CommonUtils.getDate(), result, mActivity);
			}
			// 获取返回数据
			JSONObject response_body = res.getJSONObject("response_body");
			JSONArray data = response_body.getJSONArray("data");
			// A JSONArray prints as at least "[]", so an empty array passes this check and empties
			// the shown list.
			if (!TextUtils.isEmpty(data.toString().trim())) {
				Gson gson = new Gson();
				List<Crop> mListCrops = gson.fromJson(data.toString(), new TypeToken<List<Crop>>() {
				}.getType());
				mCropAdapter.setData(mListCrops);
				mCropAdapter.notifyDataSetChanged();
				// Only server data starts the background task, so each server response reaches the
				// DAO once.
				if (isNetData) {
					MyTask mTask = new MyTask();
					// The list goes in slot 0 and the DAO in slot 1, matching the casts in
					// doInBackground.
					mTask.execute(mListCrops, searchCropDao);
				}
			}
		} catch (JSONException e) {
			// A missing "success", "response_body" or "data" key ends here, leaving the list as it
			// was and showing nothing to the user.
			e.printStackTrace();
		}
	}

	/**
	 * 异步后台加载
	 * 
	 */
	private class MyTask extends AsyncTask<Object, Integer, String> {
		@Override
		protected void onPreExecute () {

		}

		@Override
		protected String doInBackground (Object... params) {
			LogUtil.d(TAG, "异步翻译汉语拼音并保存数据到数据库！");
			((SearchCropDao) params[1]).translatePingYinAndSave((List<Crop>) params[0]);
			return null;
		}

		@Override
		protected void onProgressUpdate (Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled () {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute (String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * ListView选择监听器
	 * 
	 */
	public class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the adapter's current data, which after typing is the
			// fuzzy-search result rather than the full list.
			Crop crop = mCropAdapter.getData().get(position);
			AppContext.getInstance().crop = crop;
			// The choice is passed back through AppContext, so the result carries no intent data.
			setResult(RESULT_OK,null);
			finish();
			
			
		}
	}

	/**
	 * 查询文本框输入监听器
	 * 
	 */
	public class MtextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged (CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged (CharSequence s, int start, int before, int count) {
			// Each change queries the DAO on the UI thread with the field's whole current text,
			// not only the changed part.
			List<Crop> listCrops = SearchCropDao.getInstance(mActivity).fuzzySearch(
					mSearchEditTextOne.getText().toString());
			// 更新数据
			mCropAdapter.setData(listCrops);
			mCropAdapter.notifyDataSetChanged();
			LogUtil.d(TAG, "========>" + s);
		}

		@Override
		public void afterTextChanged (Editable s) {

		}
	}
}
