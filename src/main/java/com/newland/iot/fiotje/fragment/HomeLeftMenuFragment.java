/*
 * Shows the land tree in a two-pane sliding menu: the left list holds the root's children, and the
 * right list holds the children of the current header node, mParentFarmLand. setMenuData takes the
 * cached tree from AppContext and calls showLandInfo. If the cache is empty, a progress dialog is
 * shown and the land is requested on a worker thread, parsed with Gson and cached, and handler
 * then calls showLandInfo again. Click handlers move down or up the tree by swapping
 * mFarmLandListRight and the header, toggle check state on leaf nodes, recount selections from the
 * root, and refresh both adapters.
 */
package com.newland.iot.fiotje.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
import com.newland.iot.core.fragment.BaseFragment;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.utils.TreeUtil;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.activity.HomeActivity;
import com.newland.iot.fiotje.model.FarmLand;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 土地选择左侧菜单栏
 */
public class HomeLeftMenuFragment extends BaseFragment {

	@ViewInject(R.id.imgbtn_back_menu)
	private ImageButton mImgBtnBack;

	@ViewInject(R.id.tv_ensure)
	private TextView mTvEnsure;

	@ViewInject(R.id.llayout_parent_item_left)
	private LinearLayout llayoutParentItemLeft;

	@ViewInject(R.id.lv_left)
	private ListView lvLeftList;

	@ViewInject(R.id.llayout_check_all)
	private LinearLayout llayoutParentItemRight;

	@ViewInject(R.id.img_back_parent)
	private ImageView mImgBack;

	@ViewInject(R.id.img_check_image)
	private ImageView mImgParentItem;

	@ViewInject(R.id.tv_parent_name)
	private TextView mTvParentItem;

	@ViewInject(R.id.lv_right)
	private ListView lvRightList;

	private LeftMenuAdapter mLeftAdapter;
	private RightMenuAdapter mRightAdapter;
	/**
	 * Node whose children fill the right list; its text is shown in the header row and its checked
	 * state drives the select-all image, so it must be set before the show* helpers run.
	 */
	private FarmLand mParentFarmLand;

	/**
	 * Only element 0, the root, is ever read; its children feed the left list and every selection
	 * recount starts from it.
	 */
	private List<FarmLand> mFarmLandList;
	private List<FarmLand> mFarmLandListLeft;
	/**
	 * Replaced, not copied, when moving through the tree, so both adapters always read whatever
	 * list this field points to at draw time.
	 */
	private List<FarmLand> mFarmLandListRight;

	/**
	 * Starts at 0, so the first left item's children are shown by default and that row is
	 * highlighted.
	 */
	private int mLeftOptIndex = 0;
	/**
	 * Its url_flag decides whether showLandInfo opens at the scanned land ("1" and "3" do not).
	 */
	private ListMenuInfo.Work work;
	public String TAG = "HomeLeftMenuFragment";
	ProgressDialog loadDialog;

	@Override
	public View initViews() {

		View view = View.inflate(mActivity, R.layout.fragment_home_left_menu,
				null);
		ViewUtils.inject(this, view);
		return view;

	}

	@Override
	public void initData() {

		mTvEnsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the menu, then passes "land" with an empty value to the home content
				// fragment's setText.
				toggleSlidingMenu();
				((HomeActivity) mActivity).getHomeContentFragment().setText(
						"land", "");
			}
		});

		// 点击左侧菜单栏的箭头
		mImgBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSlidingMenu();
			}
		});

		// 左侧列表的点击事件
		lvLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the refresh so LeftMenuAdapter highlights the tapped row; the
				// header is set before the two show* calls because both read mParentFarmLand.
				mLeftOptIndex = position;
				setRightFirstItem(mFarmLandListLeft.get(position));
				mFarmLandListRight = mFarmLandListLeft.get(position).children;
				showSelectAllItemHasLeafNode();
				showSelectAllItem();
				reflashLeftAndRightAdapter();
			}
		});

		// 右侧列表的点击事件
		lvRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FarmLand farmLandRightItem = mFarmLandListRight.get(position);

				// A leaf toggles its own check; a node with children is opened instead, becoming
				// the header with its children on the right.
				if (farmLandRightItem.children.size() <= 0) {
					// 改变状态，状态取反，选中变为未选中，未选中变为选中
					farmLandRightItem.invertChecked();

					// 改变全选状态
					showSelectAllItem();

					// 遍历所有子项,计算选中了多少项
					TreeUtil.getSelectedChilds(mFarmLandList.get(0));

				} else {
					setRightFirstItem(mFarmLandListRight.get(position));
					mFarmLandListRight = mFarmLandListRight.get(position).children;
					showSelectAllItemHasLeafNode();
					showSelectAllItem();

				}
				// 是否显示返回键
				isShowBackImage();
				// Runs after either branch, so the back arrow and both lists reflect the new
				// header or the new check state.
				reflashLeftAndRightAdapter();
			}
		});

		// 点击全选的左向的箭头
		llayoutParentItemLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mParentFarmLand == null) {
					return;
				}

				if (mParentFarmLand.parentFarmLand == null) {
					return;
				}

				// 如果不是根元素
				if (!mParentFarmLand.parentFarmLand.parent_land_id.equals("-1")) {
					mFarmLandListRight = mParentFarmLand.parentFarmLand.children;
					setRightFirstItem(mParentFarmLand.parentFarmLand);
					reflashLeftAndRightAdapter();
				}

				// mParentFarmLand is the parent if the move above happened, so this checks the
				// header now shown. Example: children A (has children) and B (leaf) makes the row
				// visible; only branch children keep it hidden.
				llayoutParentItemRight.setVisibility(View.GONE);
				mImgParentItem.setVisibility(View.GONE);

				for (FarmLand child : mParentFarmLand.children) {
					if (child.children.size() <= 0) {
						llayoutParentItemRight.setVisibility(View.VISIBLE);
						mImgParentItem.setVisibility(View.VISIBLE);
					}
				}
				showSelectAllItem();

				isShowBackImage();

			}
		});

		// 右侧列表的全选，选中与取消
		llayoutParentItemRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mParentFarmLand == null) {
					return;
				}

				// Taps are ignored while the check image is hidden, which is the case when the
				// header has children but none are leaves.
				if (mImgParentItem.getVisibility() != View.VISIBLE) {
					return;
				}

				mParentFarmLand.invertChecked();

				if (mParentFarmLand.isChecked()) {
					mImgParentItem.setBackgroundResource(R.drawable.goux_pre);
				} else {
					mImgParentItem.setBackgroundResource(R.drawable.goux_nor);
				}

				// Only leaf children take the header's new state; branch children show an arrow
				// rather than a check and keep their own state.
				if (mParentFarmLand.children.size() > 0) {
					for (FarmLand farmLand : mParentFarmLand.children) {

						if (farmLand.children.size() <= 0) {
							farmLand.setChecked(mParentFarmLand.isChecked());
						}

					}

					TreeUtil.getSelectedChilds(mFarmLandList.get(0));

					reflashLeftAndRightAdapter();
				} else {
					// Here the header is itself a leaf, so the recount starts at its parent rather
					// than the root.
					mParentFarmLand.setChecked(mParentFarmLand.isChecked());
					TreeUtil.getSelectedChilds(mParentFarmLand.parentFarmLand);
					reflashLeftAndRightAdapter();
				}

			}
		});
	}

	/**
	 * Calls showLandInfo, which writes to the injected views, so initViews must have run first.
	 */
	public void setMenuData(ListMenuInfo.Work work) {

		mFarmLandList = AppContext.getInstance().getFarmLandList();

		this.work = work;
		showLandInfo();

	}

	private void showLandInfo() {

		// Empty cache: loading runs off the UI thread and returns; handler re-enters this method
		// once the list is cached.
		if (mFarmLandList == null || mFarmLandList.size() <= 0) {

			LogUtil.d(TAG, "土地信息为空！");
			loadDialog = new ProgressDialog(mActivity);
			loadDialog.setMessage("正在加载土地请稍后");
			loadDialog.show();
			// 请求网络
			new Thread(new Runnable() {

				@Override
				public void run() {

					getLandDataFromServer();
				}
			}).start();

			return;
		}

		// 默认显示左边第一条的孩子节点数据
		mFarmLandListLeft = mFarmLandList.get(0).children;
		mLeftAdapter = new LeftMenuAdapter();
		lvLeftList.setAdapter(mLeftAdapter);
		mLeftAdapter.notifyDataSetChanged();
		LogUtil.d(TAG, "--------->显示左边数据");
		FarmLand scanningFindFarmLand = null;

		// When the scanned id equals the root id, no search is made and scanningFindFarmLand stays
		// null, so the default left-item view is used.
		if (!mFarmLandList.get(0).id.equals(AppContext.getInstance()
				.getBatchOrFarmid())) {

			scanningFindFarmLand = TreeUtil.findItemById(mFarmLandList.get(0),
					AppContext.getInstance().getBatchOrFarmid());
		}

		// 显示右方
		// url_flag 为 1 或 3，或者没有找到扫描的土地时，显示左边选中项的孩子
		if ("1".equals(work.url_flag)
				|| "3".equals(work.url_flag)
				|| scanningFindFarmLand == null) {

			// 根节点没有孩子时不显示
			if (mFarmLandList.get(0).children.size() <= 0) {
				// Returns before the right adapter is created, so the right list stays empty.
				return;
			}

			setRightFirstItem(mFarmLandListLeft.get(mLeftOptIndex));
			// 显示左边选中项的孩子列表，决定全选和未选状态的显示
			mFarmLandListRight = mFarmLandListLeft.get(mLeftOptIndex).children;
			showSelectAllItemHasLeafNode();
			showSelectAllItem();
			LogUtil.d(TAG, "--------->直播显示右边数据");

		} else if (scanningFindFarmLand != null) {

			if (scanningFindFarmLand.children.size() > 0) {

				mFarmLandListRight = scanningFindFarmLand.children;

			} else {

				// A scanned leaf whose parent sits below the root shows its siblings; if the
				// parent is the root, the leaf is itself a left item and becomes the header with
				// its empty child list.
				if (!scanningFindFarmLand.parentFarmLand.parent_land_id
						.equals("-1")) {

					mFarmLandListRight = scanningFindFarmLand.parentFarmLand.children;

				} else {

					setRightFirstItem(scanningFindFarmLand);
					mFarmLandListRight = scanningFindFarmLand.children;
					mImgBack.setVisibility(View.GONE);

				}

			}
		}

		// url_flag 不为 1 和 3 时，标记扫描到的土地
		if (!"1".equals(work.url_flag)
				&& !"3".equals(work.url_flag)) {

			if (scanningFindFarmLand != null) {

				if (scanningFindFarmLand.children.size() > 0) {
					// Leaf children are checked directly; for a branch child every one of its
					// children is checked, leaf or not.
					for (FarmLand childOfScanningFindFarmLand : scanningFindFarmLand.children) {

						if (childOfScanningFindFarmLand.children.size() > 0) {

							for (FarmLand grandsonOfScanningFindFarmLand : childOfScanningFindFarmLand.children) {

								grandsonOfScanningFindFarmLand.setChecked(true);

							}

						} else {

							// 标记扫描到的土地为选中状态
							childOfScanningFindFarmLand.setChecked(true);
							// Runs for each leaf child, so the header image shows checked as soon
							// as one leaf child is marked.
							mImgParentItem.setVisibility(View.VISIBLE);
							mImgParentItem.setBackgroundResource(R.drawable.goux_pre);
							mImgBack.setVisibility(View.VISIBLE);

						}

					}

					// 遍历所有子项，统计出选中项的数量
					TreeUtil.getSelectedChilds(mFarmLandList.get(0));
					reflashLeftAndRightAdapter();
				} else {

					// 标记扫描到的土地为选中状态
					scanningFindFarmLand.setChecked(true);
					mImgParentItem.setVisibility(View.VISIBLE);
					mImgParentItem.setBackgroundResource(R.drawable.goux_pre);

					if (!scanningFindFarmLand.parentFarmLand.parent_land_id
							.equals("-1")) {
						mImgBack.setVisibility(View.VISIBLE);
					}

					// 遍历所有子项，统计出选中项的数量
					TreeUtil.getSelectedChilds(mFarmLandList.get(0));
					reflashLeftAndRightAdapter();
				}

			} else {
				LogUtil.d(TAG, "--------->非直播未找到土地信息！landId="
						+ AppContext.getInstance().getBatchOrFarmid());
			}

		}

		// Created only after mFarmLandListRight is chosen, because getCount reads that field.
		mRightAdapter = new RightMenuAdapter();
		lvRightList.setAdapter(mRightAdapter);

		// An empty right list returns here; the adapter is already set, so a later left click
		// shows that item's children.
		if (mFarmLandListRight == null || mFarmLandListRight.size() <= 0) {
			return;
		}

		// The header is taken from the first right item's parent so it matches the shown list.
		// Example: a scanned leaf under section S shows S's children, and S becomes the header
		// even though no earlier step set it.
		mParentFarmLand = mFarmLandListRight.get(0).parentFarmLand;
		setRightFirstItem(mParentFarmLand);
		mRightAdapter.notifyDataSetChanged();

	}

	/**
	 * The header must be non-null; this is the one place the helpers' shared header is replaced
	 * together with its label.
	 */
	private void setRightFirstItem(FarmLand farmLand) {

		mParentFarmLand = farmLand;
		mTvParentItem.setText(farmLand.text);

	}

	/**
	 * 计算选中与未选中
	 */
	private void showSelectAllItem() {

		// Starts as checked and flips to unchecked if any leaf child is unchecked; branch children
		// are ignored. Example: leaves A checked and B unchecked give goux_nor, and a header with
		// only branch children stays goux_pre.
		mImgParentItem.setBackgroundResource(R.drawable.goux_pre);

		if (mParentFarmLand.children.size() <= 0) {
			if (mParentFarmLand.isChecked()) {
				mImgParentItem.setBackgroundResource(R.drawable.goux_pre);
			} else {
				mImgParentItem.setBackgroundResource(R.drawable.goux_nor);
			}
			return;
		}

		// 有可见子集的项目
		for (FarmLand child : mParentFarmLand.children) {
			if (!child.isChecked() && child.children.size() <= 0) {
				mImgParentItem.setBackgroundResource(R.drawable.goux_nor);
			}
		}

	}

	/**
	 * 是否展示顶部的全选
	 */
	private void showSelectAllItemHasLeafNode() {

		// Hidden first, then shown when the header has a leaf child or is itself a leaf; the image
		// always restarts unchecked here, so showSelectAllItem must follow to show the real state.
		llayoutParentItemRight.setVisibility(View.GONE);
		mImgParentItem.setVisibility(View.GONE);

		if (mParentFarmLand.children.size() > 0) {
			for (FarmLand child : mParentFarmLand.children) {
				if (child.children.size() <= 0) {
					llayoutParentItemRight.setVisibility(View.VISIBLE);
					mImgParentItem.setVisibility(View.VISIBLE);
					mImgParentItem.setBackgroundResource(R.drawable.goux_nor);
					return;
				}
			}
		} else {
			llayoutParentItemRight.setVisibility(View.VISIBLE);
			mImgParentItem.setVisibility(View.VISIBLE);
			mImgParentItem.setBackgroundResource(R.drawable.goux_nor);
		}
	}

	/**
	 * 刷新左右两个ListView
	 */
	private void reflashLeftAndRightAdapter() {
		if (mLeftAdapter != null)
			mLeftAdapter.notifyDataSetChanged();

		if (mRightAdapter != null)
			mRightAdapter.notifyDataSetChanged();
	}

	/**
	 * 是否显示返回键
	 */
	private void isShowBackImage() {
		// Example: root, then left item L, then section S. With L as header its parent is the root
		// (parent_land_id "-1") and the arrow stays hidden; with S as header its parent L is not
		// the root and the arrow shows.
		mImgBack.setVisibility(View.GONE);

		if (mParentFarmLand == null) {
			return;
		}

		if (mParentFarmLand.parentFarmLand == null) {
			return;
		}

		// 如果不是根元素
		if (!mParentFarmLand.parentFarmLand.parent_land_id.equals("-1")) {
			mImgBack.setVisibility(View.VISIBLE);
		}
	}

	class LeftMenuAdapter extends BaseAdapter {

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

			// Every row is inflated fresh, so only the highlighted row needs its background set;
			// no earlier color can carry over.
			View view = View.inflate(mActivity,
					R.layout.list_left_land_menu_item, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_land_name);
			TextView tvSelected = (TextView) view
					.findViewById(R.id.tv_selected_nums);
			FarmLand bean = getItem(position);

			if (bean.selectedNum > 0) {
				tvSelected.setVisibility(View.VISIBLE);
				tvSelected.setText(bean.selectedNum + "");
			} else {
				tvSelected.setVisibility(View.GONE);
			}

			tvTitle.setText(bean.text);

			if (mLeftOptIndex == position) {
				view.setBackgroundColor(getResources().getColor(
						R.color.bg_boder_tree_selected));
			}

			return view;
		}
	}

	class RightMenuAdapter extends BaseAdapter {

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
			ViewHolder viewHolder = null;
			// Rows are recycled through the ViewHolder tag, so each bound field below is set in
			// both branches to clear what an earlier row left.
			if (convertView == null) {

				convertView = View.inflate(mActivity,
						R.layout.list_right_land_menu_item, null);
				viewHolder = new ViewHolder();

				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tvSelectedNum = (TextView) convertView
						.findViewById(R.id.tv_selected_num);

				viewHolder.imgSelect = (ImageView) convertView
						.findViewById(R.id.tv_check_image);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			FarmLand farmLand = getItem(position);
			viewHolder.tvTitle.setText(farmLand.text);

			if (farmLand.selectedNum > 0) {
				viewHolder.tvSelectedNum.setVisibility(View.VISIBLE);
				viewHolder.tvSelectedNum.setText(farmLand.selectedNum + "");
			} else {
				viewHolder.tvSelectedNum.setVisibility(View.GONE);
			}

			if (farmLand.isChecked()) {
				viewHolder.imgSelect.setBackgroundResource(R.drawable.goux_pre);
			} else {
				viewHolder.imgSelect.setBackgroundResource(R.drawable.goux_nor);
			}

			// A node with children always shows the arrow, overriding the check image set just
			// above.
			if (farmLand.children.size() > 0) {
				viewHolder.imgSelect
						.setBackgroundResource(R.drawable.right_icon);
			}

			return convertView;
		}

		public final class ViewHolder {
			public ImageView imgSelect;
			public TextView tvTitle;
			public TextView tvSelectedNum;
		}
	}

	// 土地加载完成后刷新显示
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Acts only when the load was started by showLandInfo, which created the dialog; the
			// list is then read from AppContext, where parseData stored it.
			if (loadDialog != null) {
				loadDialog.cancel();
				mFarmLandList = AppContext.getInstance().getFarmLandList();
				ToastUtil.showShortTime(mActivity, "土地加载完成");
				showLandInfo();
			}
		};
	};

	/**
	 * 获取服务器数据
	 */
	private void getLandDataFromServer() {
		// Posts the enterprise id with an empty landId to fetch the tree.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ecId", AppContext.getInstance().getEcId());
		params.addBodyParameter("landId", "");
		httpUtils.send(HttpRequest.HttpMethod.POST, URLs.GET_LAND_BY_ECID_PARENT_LANDID,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.d(TAG, "请求数据返回结果" + result);
						parseData(result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request closes the dialog and shows a toast; nothing is
						// retried.
						loadDialog.cancel();
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_failed);
						error.printStackTrace();
					}
				});
	}

	/**
	 * 解析返回的土地数据
	 * 
	 * @param result
	 */
	private void parseData(String result) {
		// TypeToken keeps the LinkedList<FarmLand> generic type for Gson, which a plain class
		// literal would lose.
		Type listtype = new TypeToken<LinkedList<FarmLand>>() {

		}.getType();
		Gson gson = new Gson();
		try {
			mFarmLandList = gson.fromJson(result, listtype);
		} catch (JsonSyntaxException e) {
			// 返回的不是JSON
			loadDialog.cancel();
			ToastUtil.showShortTime(mActivity, R.string.toast_error_request_failed);
			return;
		}

		if (mFarmLandList == null || mFarmLandList.size() <= 0) {
			ToastUtil.showLongTime(mActivity, "获取土地失败！");
			LogUtil.d(TAG, "获取土地失败！");
			// An empty list is the server's answer and closes the dialog (tapping the land row again
			// asks anew); only a reply that could not be read (null) sends the request again.
			if (null == mFarmLandList) {
				getLandDataFromServer();
			} else {
				loadDialog.cancel();
			}
			return;
		}
		// The root is passed to createUndirectedTree before caching, then an empty message hands
		// display back to handler, which reloads the list and redraws.
		TreeUtil.createUndirectedTree(mFarmLandList.get(0));
		LogUtil.d(TAG, "获取土地成功！");
		AppContext.getInstance().setFarmLandList(mFarmLandList);
		handler.sendEmptyMessage(0);

	}

}
