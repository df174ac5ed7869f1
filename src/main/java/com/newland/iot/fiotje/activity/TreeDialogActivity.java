/*
 * Shows a two-pane picker of lands that have controllers. The root's children fill the left list.
 * The children of the selected left item fill the right list. The tree is taken from AppContext
 * when it is already there. Otherwise it is fetched by POST, parsed, prepared by TreeUtil, stored
 * in AppContext and shown through landInfoHandler. Incoming extras restore the left selection and
 * highlight the previously chosen parent and land. Tapping a right item passes its parent text,
 * id, text and the left index to UIHelper.showControlDetail.
 */
package com.newland.iot.fiotje.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.utils.TreeUtil;
import com.newland.iot.core.utils.UIHelper;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.FarmLand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TreeDialogActivity extends FragmentActivity {
	public String TAG = "TreeDialogActivity";
	private TextView mTvLandNull;
	private LinearLayout landLlyt;
	private List<FarmLand> mFarmLandList = new ArrayList<FarmLand>();
	private List<FarmLand> mFarmLandListLeft;
	private List<FarmLand> mFarmLandListRight;
	private ListView lvLeftList;
	private ListView lvRightList;
	private LeftListAdapter mLeftAdapter;
	private RightListAdapter mRightAdapter;
	/**
	 * The selected left row; restored from extras and later used to index the left list, so it
	 * must be less than that list's size.
	 */
	private int mLeftOptIndex = 0;
	private FarmLand clickFarmland;
	private String farmLandId = "";
	/**
	 * Compared with each left row's text to colour the previously chosen parent.
	 */
	private String pFarmlandText ="";
	/**
	 * Compared with each right row's text to colour the previously chosen land.
	 */
	private String farmlandText ="";
	ProgressDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 将窗口设为无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must be called before content is added, so it comes ahead of
		// setContentView.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tree_dialog);
		// initData reads and changes the views found here, so initView must run first.
		initView();
		initData();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		mTvLandNull = (TextView) findViewById(R.id.tv_land_null);
		landLlyt = (LinearLayout) findViewById(R.id.llyt_land);
		lvLeftList = (ListView) findViewById(R.id.lv_left);
		lvRightList = (ListView) findViewById(R.id.lv_right);

		lvLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mLeftOptIndex = position;
				clickFarmland = mFarmLandListLeft.get(position);
				// Switching the left selection only replaces the right list reference; the refresh
				// below makes the right adapter read it.
				mFarmLandListRight = mFarmLandListLeft.get(position).children;
				reflashLeftAndRightAdapter();
			}
		});
		lvRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Reads the parent's text through the child's parentFarmLand link rather than from
				// the left list.
				bundle.putString("pFarmlandText", mFarmLandListRight.get(position).parentFarmLand.text);
				bundle.putString("farmlandId", mFarmLandListRight.get(position).id);
				bundle.putString("farmlandText", mFarmLandListRight.get(position).text);
				bundle.putInt("mLeftOptIndex", mLeftOptIndex);
				UIHelper.showControlDetail(TreeDialogActivity.this,true,bundle);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			farmLandId = bundle.getString("farmlandId");
			pFarmlandText = bundle.getString("pFarmlandText");
			farmlandText = bundle.getString("farmlandText");
			mLeftOptIndex = bundle.getInt("mLeftOptIndex");

		}
		mFarmLandList = AppContext.getInstance().getAllControllerFarmLandList();
		if (mFarmLandList != null && mFarmLandList.size() > 0) {
			// A cached tree whose root has no children shows the empty-state text.
			if (null != mFarmLandList && null != mFarmLandList.get(0) && mFarmLandList.get(0).children.size() > 0) {
				mTvLandNull.setVisibility(View.GONE);
				landLlyt.setVisibility(View.VISIBLE);
				showLandInfo();
			} else {
				mTvLandNull.setVisibility(View.VISIBLE);
				landLlyt.setVisibility(View.GONE);
			}
		} else {
			// The dialog is only created on this fetch path, and landInfoHandler only acts when it
			// exists.
			loadDialog = new ProgressDialog(this);
			loadDialog.setMessage("正在加载请稍后");
			loadDialog.show();
			getAllControlLand();
		}
	}

	/**
	 * 获取所有存在控制器的土地
	 */
	private void getAllControlLand() {
		HttpUtils mUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ecId", AppContext.getInstance().getEcId());

		LogUtil.d(TAG, "获取所有存在控制器的土地：" + URLs.GET_LAND_TREE_HAS_CONTROLLER + params.paramsToString());
		mUtils.send(HttpRequest.HttpMethod.POST, URLs.GET_LAND_TREE_HAS_CONTROLLER, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					LogUtil.d(TAG, "获取所有存在控制器的土地数据返回结果：" + result);
					// org.json returns the string "null" for a JSON null value, so this rejects a
					// null body as well as success false.
					if (jsonObject.getBoolean("success") && !"null".equals(jsonObject.getString("response_body"))) {
						parseData(jsonObject.getJSONObject("response_body").toString());
					} else {
						mFarmLandList = null;
						reflashLeftAndRightAdapter();
						landInfoHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					landInfoHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showShortTime(TreeDialogActivity.this, R.string.toast_error_request_failed);
				landInfoHandler.sendEmptyMessage(1);
				LogUtil.e(TAG, "错误" + error.toString());
				error.printStackTrace();
			}
		});

	}

	/**
	 * 解析树的数据
	 * 
	 * @param result
	 */
	private void parseData(String result) {
		mFarmLandList = new ArrayList<FarmLand>();
		// The response is a single root object, so it is wrapped in a one-element list whose index
		// 0 is the root.
		mFarmLandList.add(GsonTools.getObject(result, FarmLand.class));
		if (null != mFarmLandList && 0 < mFarmLandList.size()) {
			TreeUtil.createUndirectedTree(mFarmLandList.get(0));
			TreeUtil.initFarmLandCheck(mFarmLandList.get(0));
			LogUtil.d(TAG, "获取土地成功！");
			// Storing the tree in AppContext lets later openings take the cached path in initData
			// and skip the request.
			AppContext.getInstance().setAllControllerFarmLandList(mFarmLandList);
			landInfoHandler.sendEmptyMessage(0);
		} else {
			LogUtil.d(TAG, "没有存在控制器的区域！");
			landInfoHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 显示土地列表
	 */
	private void showLandInfo() {
		LogUtil.d(TAG, mFarmLandList.size() + "");
		// The left pane shows the root's children; the root itself is never listed.
		mFarmLandListLeft = mFarmLandList.get(0).children;
		mLeftAdapter = new LeftListAdapter();
		lvLeftList.setAdapter(mLeftAdapter);
		mLeftAdapter.notifyDataSetChanged();
		LogUtil.d(TAG, "--------->显示左边数据");
		if (mFarmLandListLeft.size() > 0) {
			// The right adapter is first built over the first left item's children, then pointed
			// at the selected item's children below.
			mFarmLandListRight = mFarmLandListLeft.get(0).children;
			LogUtil.d(TAG, "--------->控制器显示右边数据");
			mRightAdapter = new RightListAdapter();
			lvRightList.setAdapter(mRightAdapter);
			if (mFarmLandListRight != null && mFarmLandListRight.size() > 0) {
				mRightAdapter.notifyDataSetChanged();
			}
			// With mLeftOptIndex 2, for example, the right pane shows the third left item's
			// children and that left row gets the highlight background.
			clickFarmland = mFarmLandListLeft.get(mLeftOptIndex);
			mFarmLandListRight = mFarmLandListLeft.get(mLeftOptIndex).children;
			reflashLeftAndRightAdapter();
		}

	}

	/**
	 * 刷新左右两边的数据
	 */
	private void reflashLeftAndRightAdapter() {
		// 刷新左边
		if (mLeftAdapter != null) {
			mLeftAdapter.notifyDataSetChanged();
		}
		if (mRightAdapter != null) {
			mRightAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The handler is built during construction on the UI thread's looper, so handleMessage may
	 * touch views. what 0 means data loaded, and any other value means nothing was found or the
	 * request failed.
	 */
	Handler landInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On the cached path loadDialog is null, so messages are ignored and initData has
			// already set the views.
			if (loadDialog != null) {
				loadDialog.cancel();
				if (msg.what == 0) {
					mTvLandNull.setVisibility(View.GONE);
					landLlyt.setVisibility(View.VISIBLE);
					// Reloads the list that parseData stored in AppContext before sending message
					// 0.
					mFarmLandList = AppContext.getInstance().getAllControllerFarmLandList();
					ToastUtil.showShortTime(TreeDialogActivity.this, "土地加载完成");
					showLandInfo();
				} else {
					// 未获取到数据
					mTvLandNull.setVisibility(View.VISIBLE);
					landLlyt.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * 左边ListView适配器
	 */
	class LeftListAdapter extends BaseAdapter {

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
			// A new row is inflated on every call; because of that, only the selected row needs
			// its background set.
			View view = View.inflate(TreeDialogActivity.this, R.layout.item_tree_dialog_left_land, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_land_name);
			FarmLand farmLand = getItem(position);
			tvTitle.setText(farmLand.text);
			if (mLeftOptIndex == position) {
				view.setBackgroundColor(getResources().getColor(R.color.bg_boder_tree_right));
			}
			// Both branches set a colour, so a row's text colour always matches the current
			// pFarmlandText.
			if(pFarmlandText.equals(farmLand.text)){
				tvTitle.setTextColor(getResources().getColor(R.color.color_theme));
			}else{
				tvTitle.setTextColor(getResources().getColor(R.color.text_color_land));
			}
			
			return view;
		}
	}

	/**
	 * 右边ListView适配器
	 */
	class RightListAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// Views are recycled through the ViewHolder, so the text colour below is set on both
			// branches to clear a colour left by an earlier row.
			if (convertView == null) {
				convertView = View.inflate(TreeDialogActivity.this, R.layout.item_tree_dialog_right_land, null);
				holder = new ViewHolder();
			holder.nameTv =(TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameTv.setText(mFarmLandListRight.get(position).text);
			if(farmlandText.equals(getItem(position).text)){
				holder.nameTv.setTextColor(getResources().getColor(R.color.color_theme));
			}else{
				holder.nameTv.setTextColor(getResources().getColor(R.color.text_color_land));
			}
			
			return convertView;
		}

		public final class ViewHolder {
			public TextView nameTv;
		}
	}

}
