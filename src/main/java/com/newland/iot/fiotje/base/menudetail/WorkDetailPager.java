/*
 * Builds the work-entry form and submits it as one work record, shaping the form by
 * `work.url_flag`. `initViews` inflates the layout and injects the annotated view fields, so it
 * has to run before `initData`, which fills and wires every section (land, workers, crop, batches,
 * times, consumables, pictures, weight). Selections are kept partly in shared app state
 * (`AppContext`'s `crop` and its farm-land tree) and partly in this pager's fields. The
 * `getCheked*` and `getSelected*` helpers read them back when `save` runs. `save` validates into a
 * `WorkSave`; a worker thread then thumbnails any pictures, `upload` posts them, and
 * `saveWorkInfo` posts the record, while `handler` opens the progress dialog on message 0 and
 * closes it on any other message.
 */
package com.newland.iot.fiotje.base.menudetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.bigkoo.pickerview.TimePopupWindow.OnTimeSelectListener;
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
import com.newland.iot.core.AppManager;
import com.newland.iot.core.base.BaseMenuDetailPager;
import com.newland.iot.core.db.SearchCropDao;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.CacheUtils;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.ImageUtils;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.SearchUtil;
import com.newland.iot.core.utils.UIHelper;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.utils.TreeUtil;
import com.newland.iot.core.view.SearchEditText;
import com.newland.iot.core.view.SegmentView;
import com.newland.iot.core.view.SegmentView.onSegmentViewClickListener;
import com.newland.iot.core.view.Utility;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.activity.HomeActivity;
import com.newland.iot.fiotje.activity.MultiImageSelectorActivity;
import com.newland.iot.fiotje.adapter.CropAdapter;
import com.newland.iot.fiotje.adapter.WorkEntryCapitalAdapter;
import com.newland.iot.fiotje.adapter.WorkEntryPersonAdapter;
import com.newland.iot.fiotje.adapter.WorkEntryPicAdapter;
import com.newland.iot.fiotje.fragment.HomeLeftMenuFragment;
import com.newland.iot.fiotje.model.BatchResponse;
import com.newland.iot.fiotje.model.BatchResponse.Batch;
import com.newland.iot.fiotje.model.Crop;
import com.newland.iot.fiotje.model.FarmLand;
import com.newland.iot.fiotje.model.GrowBatch;
import com.newland.iot.fiotje.model.ListMenuInfo;
import com.newland.iot.fiotje.model.ListMenuInfo.Field;
import com.newland.iot.fiotje.model.PersonResponse;
import com.newland.iot.fiotje.model.PersonResponse.Person;
import com.newland.iot.fiotje.model.WorkSave;
import com.newland.iot.fiotje.model.WorkSave.WorkParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives results from its host through the `setText` and `flushWorkPicGv` overrides.
 */
public class WorkDetailPager extends BaseMenuDetailPager {

	public static String TAG = "WorkDetailPager";

	@ViewInject(R.id.llayout_land_info_title)
	private LinearLayout llayoutLand;
	@ViewInject(R.id.tv_select_land)
	private TextView mSelectLand;

	@ViewInject(R.id.llayout_person_title)
	private LinearLayout llayoutPerson;
	@ViewInject(R.id.tv_select_people)
	private TextView mTvSelectPeople;
	@ViewInject(R.id.gv_person)
	private GridView mGvPersons;

	@ViewInject(R.id.llayout_crop_title)
	private LinearLayout llayoutCrop;
	@ViewInject(R.id.tv_select_crop)
	private TextView mSelectCrop;
	/**
	 * Built only when `url_flag` is "0"; `parseCropData`, the only other writer, is reached only
	 * from that branch.
	 */
	private CropAdapter mCropAdapter;
	/**
	 * Injected from the same view id as `mSelectCrop`. The "0" flow drives that view as a search
	 * box through this field, and the "1" flow uses `mSelectCrop` as a click target.
	 */
	@ViewInject(R.id.tv_select_crop)
	private SearchEditText mSearchEditTextOne;

	@ViewInject(R.id.llayout_start_time_title)
	private LinearLayout llayoutStartTime;
	@ViewInject(R.id.tv_start_time)
	private TextView mTvStartTime;

	@ViewInject(R.id.llayout_end_time_title)
	private LinearLayout llayoutEndTime;
	@ViewInject(R.id.tv_end_time)
	private TextView mTvEndTime;

	@ViewInject(R.id.llayout_farm_capital_title)
	private LinearLayout llayoutcapital;
	@ViewInject(R.id.gv_capital)
	private GridView mGvCapital;

	@ViewInject(R.id.llayout_farm_pic_title)
	private LinearLayout llayoutPic;
	@ViewInject(R.id.gv_pic)
	private GridView mGvPic;

	@ViewInject(R.id.btn_submit)
	private Button submitBtn;

	// 批次/品种切换
	@ViewInject(R.id.batchSv)
	private SegmentView switchBatch;
	// 输入重量
	@ViewInject(R.id.llayout_weight_title)
	private LinearLayout llayoutWeight;
	@ViewInject(R.id.et_weight)
	private EditText edtWeight;
	@ViewInject(R.id.et_number)
	private TextView number;

	@ViewInject(R.id.llayout_batch_title)
	private LinearLayout llayoutBatch;
	@ViewInject(R.id.tv_select_batches)
	private TextView mSelectBatches;
	@ViewInject(R.id.tv_select_batch)
	private TextView mSelectBatch;
	@ViewInject(R.id.llayout_batch_selected)
	private LinearLayout mBatchLlayout;
	/**
	 * Display names of `mBatchList`, in the same order, fed to both batch dialogs. Index i in
	 * `mBatchs`, `selectedBatch` and `mBatchList` always means the same batch, because all three
	 * are rebuilt together in `getBatchByLandId`.
	 */
	private String[] mBatchs;
	private BatchResponse mBatchResponse;
	/**
	 * Stays null until the workers request answers and parses, so `getChekedPersons` returns null
	 * before then.
	 */
	private PersonResponse personResponse;
	private WorkEntryPersonAdapter workEntryPersonAdapter;
	/**
	 * Shared client used only by `saveWorkInfo`; every other request builds its own `HttpUtils`.
	 */
	protected HttpUtils mUtils = new HttpUtils();
	private WorkEntryCapitalAdapter workEntryCapitalAdapter;
	private WorkEntryPicAdapter workEntryPicAdapter;
	@ViewInject(R.id.lv_crops)
	private ListView mCropLv;
	@ViewInject(R.id.sv_work_entry)
	private ScrollView mSv;

	private List<Crop> mCropList = new ArrayList<Crop>();
	private ListMenuInfo.Work work;
	/**
	 * Batches for the checked land. The `isChecked` flag on each item is the one selection state
	 * that `getSelectedBatchNum`, and so `save`, reads.
	 */
	private List<BatchResponse.Batch> mBatchList;
	// 是否已从列表中选中农作物
	private boolean isSelectCrop = false;
	/**
	 * Checked-state array handed to the multi-choice dialog; `getSelectedBatchNum` rewrites it
	 * from `mBatchList`'s flags on every call.
	 */
	private boolean[] selectedBatch;
	/**
	 * Replaced by each `getSelectedBatchNum` call with the names of the checked batches in list
	 * order; the multi-choice OK handler reads it right after that call.
	 */
	private List<String> selectBatchNames = new ArrayList<String>();
	private ProgressDialog progress;

	private Context context;
	/**
	 * Grow-batch names from `parseGrowBatchData` with any run of three CRLF pairs removed; the
	 * dialog shows only the part after the first underscore.
	 */
	private String[] batchNames;
	/**
	 * Text of the last pick in either single-choice dialog, or the reset label after "清空".
	 */
	private String batch = "";
	/**
	 * Index of the chosen batch in the batch dialog; -1 means none chosen.
	 */
	public int position = -1;
	/**
	 * Index of the chosen grow batch in the grow-batch dialog; -1 means none chosen.
	 */
	private int growBatchPosition = -1;
	/**
	 * Grow batches from the last grow-batch response; `getSelectedGrowBatchNum` maps
	 * `growBatchPosition` into this list to get the id.
	 */
	private List<GrowBatch> batches;
	/**
	 * Set only in the "0" branch; `parseCropData` passes it to the search task after a network
	 * load.
	 */
	private SearchCropDao searchCropDao;

	// 选择照片后返回的路径列表
	private List<String> imgPathList = new ArrayList<String>();

	// 定位坐标（纬度,经度）
	private String address = "";
	/**
	 * Holds the record across the asynchronous picture upload, so that the success callback can
	 * attach the picture paths and pass it on to `saveWorkInfo`.
	 */
	private WorkSave workSaveTemp;

	/**
	 * Keeps the activity as `context` for the grow-batch dialog, and keeps `work`, whose
	 * `url_flag`, `field` and ids shape the form and the saved record.
	 */
	public WorkDetailPager(Activity mActivity, ListMenuInfo.Work work) {
		super(mActivity);
		this.context = mActivity;
		this.work = work;
	}

	@Override
	public View initViews() {
		// Inflated without a parent; the injection that follows fills every `@ViewInject` field
		// from this view tree.
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.view_work_entry, null);
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * Also clears the shared crop first, because `getChekedCrop` reads `AppContext`'s `crop` and a
	 * crop left from an earlier form would otherwise count as picked. It records the location for
	 * `save` and starts the workers request; then `url_flag` decides the sections: "0" crop
	 * search, "1" grow batch or crop with single-choice batches, "3" multi-choice batches plus
	 * weight, any other value multi-choice batches.
	 */
	@Override
	public void initData() {
		// 清空上次选择的农作物
		AppContext.getInstance().crop = null;
		getAddressInfo();

		if (AppContext.getInstance().getFarmLandList() != null) {
			LogUtil.d(TAG, "初始化土地数据成功。。。。。。");
			// Unchecks everything under the first root node, so checks left by an earlier form
			// don't leak into this one.
			TreeUtil.clearSelectedChilds(AppContext.getInstance()
					.getFarmLandList().get(0));

			// For flags other than "1" and "3", land under the current batch-or-farm id is checked
			// in advance. When that id is the root's own id, `mFarmLand` stays null and nothing is
			// checked.
			if (!("1".equals(work.url_flag) || "3".equals(work.url_flag))) {
				FarmLand mFarmLand = null;
				int count = 0;
				if (!AppContext.getInstance().getFarmLandList().get(0).id
						.equals(AppContext.getInstance().getBatchOrFarmid())) {
					mFarmLand = TreeUtil.findItemById(AppContext.getInstance()
							.getFarmLandList().get(0), AppContext
							.getInstance().getBatchOrFarmid());
				}
				// Checks leaves at most two levels down: each child's own children if it has any,
				// otherwise the child itself; a node with no children checks itself. Example:
				// children A with two kids and B with none give `count` = 3.
				if (mFarmLand != null) {
					if (mFarmLand.children.size() > 0) {
						for (FarmLand farmland : mFarmLand.children) {
							if (farmland.children.size() > 0) {
								for (FarmLand chirldrenFarmland : farmland.children) {
									chirldrenFarmland.setChecked(true);
									count++;
								}
							} else {
								farmland.setChecked(true);
								count++;
							}
						}
					} else {
						mFarmLand.setChecked(true);
						count++;
					}
					if (count > 0) {
						mSelectLand
								.setTextColor(mActivity
										.getResources()
										.getColor(
												R.color.txt_color_work_entry_title_content));
						// One checked node shows the node's text if it is a leaf, otherwise its
						// first child's text. Several show the first child's text plus "...", so
						// `count` 3 under A gives "A...".
						if (count == 1) {
							// 当只有一个地块，且该地块叶子节点时
							if (mFarmLand.children.size() <= 0) {
								mSelectLand.setText(mFarmLand.text);
							} else {
								mSelectLand
										.setText(mFarmLand.children.get(0).text);
							}
						} else {
							mSelectLand.setText(mFarmLand.children.get(0).text
									+ "...");
						}
					}
				}
			}

		}

		// 从服务器获取作业人数据
		getPersonsDataFromServer();

		// Expanding shows the grid. Collapsing refreshes the summary from the checked workers, but
		// the label keeps its old text when no one is checked.
		llayoutPerson.setOnClickListener(new OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				ImageView imgRightDown = (ImageView) llayoutPerson
						.findViewById(R.id.img_right_down);
				if (mGvPersons.getVisibility() == View.GONE) {
					mGvPersons.setVisibility(View.VISIBLE);
					imgRightDown.setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.up_icon));
				} else {
					mGvPersons.setVisibility(View.GONE);
					imgRightDown.setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.down_icon));
					List<Map<String, String>> listMap = getChekedPersons();
					if (listMap != null && listMap.size() > 0) {
						if (listMap.size() == 1) {
							mTvSelectPeople.setText(listMap.get(0).get("name"));
						} else {
							mTvSelectPeople.setText(listMap.get(0).get("name")
									+ "...");
						}
						mTvSelectPeople.setTextColor(mActivity.getResources()
								.getColor(
										R.color.txt_color_work_entry_title_content));
					}
				}
			}
		});
		// `position` indexes the very list the adapter was given in `parseData`, so the tap
		// reaches the person in that cell; the adapter is then redrawn.
		mGvPersons.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				personResponse.response_body.data.get(position).inversion();
				workEntryPersonAdapter.notifyDataSetChanged();
			}
		});

		// Opens the sliding menu loaded with this work's land tree; the checked land comes back
		// through `setText("land")`.
		llayoutLand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSlidingMenuEnable(true);
				HomeActivity mainUi = (HomeActivity) mActivity;
				HomeLeftMenuFragment menuFragment = mainUi
						.getHomeLeftMenuFragment();
				menuFragment.setMenuData(work);
			}
		});

		if ("0".equals(work.url_flag)) {
			// url_flag为0时使用模糊搜索农作物
			llayoutCrop.setVisibility(View.VISIBLE);
			// The adapter starts with the empty `mCropList`; `getCropData` fills it from the cache
			// or the server.
			mCropAdapter = new CropAdapter(mActivity, mCropList);
			mCropLv.setAdapter(mCropAdapter);
			searchCropDao = SearchCropDao.getInstance(mActivity);
			getCropData();

			mSearchEditTextOne
					.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							LogUtil.d(TAG, "setOnFocusChangeListener  "
									+ hasFocus + "isSelectCrop "
									+ isSelectCrop);
							// Gaining focus shows the result list and scrolls the form so the crop
							// row sits at the top.
							if (hasFocus) {
								mCropLv.setVisibility(View.VISIBLE);
								mSv.smoothScrollTo(0, llayoutCrop.getTop());
							} else {
								mCropLv.setVisibility(View.GONE);
							}
							mSearchEditTextOne.onFocusChangeExtend(true,
									hasFocus, isSelectCrop);
						}
					});

			mSearchEditTextOne.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any edit drops the shared crop and `isSelectCrop`, so text typed without
					// picking a list item never submits a crop id. The results come from
					// `SearchCropDao`'s fuzzy search on the whole field text.
					AppContext.getInstance().crop = null;
					List<Crop> listCrops = SearchCropDao.getInstance(
							mActivity).fuzzySearch(
							mSearchEditTextOne.getText().toString());
					mCropAdapter.setData(listCrops);
					mCropAdapter.notifyDataSetChanged();
					Utility.setListViewMaxHeight(mActivity, mCropLv);
					LogUtil.d(TAG, "========>" + s);
					isSelectCrop = false;
				}

				@Override
				public void afterTextChanged(Editable s) {
					mSearchEditTextOne.afterTextChangedExtend(s);
				}
			});

			mCropLv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					LogUtil.d(TAG, "setOnTouchListener");
					// Stops the `ScrollView` from taking the gesture, so the nested list can
					// scroll. Returning false lets the list still handle the touch.
					mSv.requestDisallowInterceptTouchEvent(true);

					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					return false;
				}
			});

			mCropLv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					LogUtil.d(TAG, "setOnItemClickListener");
					Crop crop = mCropAdapter.getData().get(position);
					// Must come before the crop is stored: `setText` fires `onTextChanged`, which
					// clears `AppContext`'s `crop` and `isSelectCrop`, and the next lines set them
					// again.
					mSearchEditTextOne.setText(crop.name);
					AppContext.getInstance().crop = crop;
					mCropLv.setVisibility(View.GONE);
					isSelectCrop = true;
					// Dropping focusability takes focus away, and the focus listener answers by
					// hiding the list. Focusable-in-touch-mode is turned back on so a later tap
					// can focus the field again.
					mSearchEditTextOne.setFocusable(false);
					mSearchEditTextOne.setFocusableInTouchMode(true);
				}
			});
		}

		// Flag "1" hides the land row; the segment control switches between the grow-batch row and
		// the crop row, and only the visible one is checked by `save`.
		if ("1".equals(work.url_flag)) {
			llayoutLand.setVisibility(View.GONE);
			switchBatch
					.setOnSegmentViewClickListener(new onSegmentViewClickListener() {
						@Override
						public void onSegmentViewClick(View v, int position) {
							// When `textView1` is not selected the grow-batch row shows; otherwise
							// the crop row shows.
							if (!switchBatch.textView1.isSelected()) {
								llayoutBatch.setVisibility(View.VISIBLE);
								llayoutCrop.setVisibility(View.GONE);
							} else {
								llayoutBatch.setVisibility(View.GONE);
								llayoutCrop.setVisibility(View.VISIBLE);
							}
						}
					});
			// 点击农作物，进入农作物查询界面，选中结果经 setText("crop") 回填
			mSelectCrop.setFocusable(false);
			// Opens the crop search screen; the result returns through `setText("crop")` via the
			// shared `AppContext` crop.
			mSelectCrop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.showSearchCrop(mActivity, false);
				}
			});
			// Batches for flag "1" are fetched once, here, for whatever land is checked at this
			// moment; `setText("land")` refetches only for flags other than "0" and "1".
			getBatchByLandId(getChekedLandIds());

			mBatchLlayout.setVisibility(View.VISIBLE);
			mBatchLlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 进行单选
					new AlertDialog.Builder(mActivity)
							.setTitle("批次")
							.setSingleChoiceItems(mBatchs, position,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// `position` here is the pager field, not a parameter,
											// so the dialog opens next time with this item
											// checked.
											batch = mBatchs[which];
											position = which;
											mSelectBatch.setText(batch);
											mSelectBatch
													.setTextColor(mActivity
															.getResources()
															.getColor(
																	R.color.txt_color_work_entry_title_content));
											// Clearing before setting leaves exactly one batch
											// checked, so `getSelectedBatchNum` returns at most
											// one id in this flow.
											clearSelectedBatchNum();
											mBatchList.get(which).isChecked = true;
											dialog.dismiss();
										}
									})
							.setPositiveButton("清空",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Resets the label and the dialog's checked index; the
											// batches are unchecked too, so `save` will ask for a
											// batch again.
											batch = "选择批次";
											position = -1;
											// The cleared batch is no longer sent.
											if (mBatchList != null) {
												clearSelectedBatchNum();
											}
											mSelectBatch.setText(batch);
											mSelectBatch
													.setTextColor(mActivity
															.getResources()
															.getColor(
																	R.color.txt_color_work_entry_title_right));
											dialog.dismiss();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			});
		}
		// Each tap requests the grow batches again, and the dialog opens only after that response
		// parses.
		llayoutBatch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataFromServer();
			}
		});
		// 其他作业：批次多选
		if (!("0".equals(work.url_flag.trim()) || "1"
				.equals(work.url_flag.trim()))) {
			// Flag "3" also asks for a picking weight; `save` requires it to be above zero.
			if ("3".equals(work.url_flag.trim())) {
				llayoutWeight.setVisibility(View.VISIBLE);
			}

			mBatchLlayout.setVisibility(View.VISIBLE);
			mBatchLlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> list = getChekedLandIds();
					// Needs checked land, and at least one batch loaded for it, before the
					// multi-choice dialog can open.
					if (list != null && list.size() > 0) {
						// 进行多选
						if (mBatchs != null && mBatchs.length > 0) {
							new AlertDialog.Builder(mActivity)
									.setTitle("批次")
									.setMultiChoiceItems(
											mBatchs,
											selectedBatch,
											new DialogInterface.OnMultiChoiceClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which,
														boolean isChecked) {
													// Each tick writes straight into `mBatchList`, so it
													// counts for `save` even if the dialog is closed
													// with "取消"; only the label waits for "确定".
													mBatchList.get(which).isChecked = isChecked;
													LogUtil.d(TAG, "---->"
															+ mBatchs[which]
															+ "   " + isChecked);
												}
											})
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@SuppressLint("ResourceAsColor")
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													LogUtil.d(TAG, "------>确定 which="
															+ which);
													LogUtil.d(
															TAG,
															"------>size="
																	+ getSelectedBatchNum()
																			.size());
													// This call also rebuilds `selectBatchNames`, which
													// the label code below reads.
													int size = getSelectedBatchNum()
															.size();
													if (size > 0) {
														if (size == 1) {
															mSelectBatch
																	.setText(selectBatchNames
																			.get(0));
														} else {
															mSelectBatch
																	.setText(selectBatchNames
																			.get(0)
																			+ "...");
														}
														mSelectBatch
																.setTextColor(mActivity
																		.getResources()
																		.getColor(
																				R.color.txt_color_work_entry_title_content));
													} else {
														mSelectBatch
																.setText("选择批次");
														mSelectBatch
																.setBackgroundColor(Color.WHITE);
														mSelectBatch
																.setTextColor(mActivity
																		.getResources()
																		.getColor(
																				R.color.txt_color_work_entry_title_right));
													}
												}
											})
									.setNegativeButton("取消", null).show();
						} else {
							ToastUtil.showShortTime(mActivity, "暂无批次，请重新选择土地");
						}
					} else {
						ToastUtil.showShortTime(mActivity, "请先选择土地！");
					}
				}
			});
		}

		// Both time rows start at the current time, and each opens its own picker.
		initTimeView(mTvStartTime, llayoutStartTime);
		initTimeView(mTvEndTime, llayoutEndTime);
		// 高值易耗品
		workEntryCapitalAdapter = new WorkEntryCapitalAdapter(mActivity, work);
		// The grid's height is set from its children, since it sits inside the form's
		// `ScrollView`.
		mGvCapital.setAdapter(workEntryCapitalAdapter);
		Utility.setGridViewHeightBasedOnChildren(mGvCapital);

		workEntryCapitalAdapter.notifyDataSetChanged();
		llayoutcapital.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView imgRightDown = (ImageView) llayoutcapital
						.findViewById(R.id.img_right_down);
				if (mGvCapital.getVisibility() == View.GONE) {
					mGvCapital.setVisibility(View.VISIBLE);
					imgRightDown.setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.up_icon));
				} else {
					mGvCapital.setVisibility(View.GONE);
					imgRightDown.setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.down_icon));
				}
			}
		});

		// 作业图片
		// 填入数据
		imgPathList = new ArrayList<String>();
		// The add-picture placeholder path is kept as the last entry whenever fewer than nine
		// pictures are present. Both the grid click handler and `saveWorkPicInfo` recognise it by
		// this exact string.
		imgPathList.add("assets/img/work_pic_add.png");
		workEntryPicAdapter = new WorkEntryPicAdapter(mActivity, imgPathList);
		mGvPic.setAdapter(workEntryPicAdapter);
		Utility.setGridViewHeightBasedOnChildren(mGvPic, 3);

		workEntryPicAdapter.notifyDataSetChanged();
		llayoutPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView imgRightDown = (ImageView) llayoutPic
						.findViewById(R.id.img_right_down);
				if (mGvPic.getVisibility() == View.GONE) {
					mGvPic.setVisibility(View.VISIBLE);
					imgRightDown.setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.up_icon));
				} else {
					mGvPic.setVisibility(View.GONE);
					imgRightDown.setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.down_icon));
				}
			}
		});
		mGvPic.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (imgPathList.get(position).equals(
						"assets/img/work_pic_add.png")) {
					int selectedMode = 1;
					// Caps the picker so the total stays at nine: with three pictures the
					// placeholder sits at index 3, so up to 6 more may be picked.
					int maxNum = 9 - position;
					Intent intent = new Intent(mActivity,
							MultiImageSelectorActivity.class);
					// 是否显示拍摄图片
					intent.putExtra("show_camera", true);
					// 最大可选择图片数量
					intent.putExtra("max_select_count", maxNum);
					// 选择模式
					intent.putExtra("select_count_mode", selectedMode);
					// Request code 2; the picked paths are merged back in by `flushWorkPicGv`.
					mActivity.startActivityForResult(intent, 2);
				}
			}
		});

		edtWeight.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable edt) {
				String temp = edt.toString();
				int posDot = temp.indexOf(".");
				// Returns when there is no dot, or when the dot is the first character.
				if (posDot <= 0)
					return;
				// Keeps at most two decimals by deleting the character after the second one.
				// Example: "1.234" has `posDot` 1 and three decimals, so `delete(4, 5)` leaves
				// "1.23".
				if (temp.length() - posDot - 1 > 2) {
					edt.delete(posDot + 3, posDot + 4);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
	}

	/**
	 * Posts only `ec_id` to the grow-batch URL. A body that is not JSON shows the failure toast
	 * and stops; otherwise `parseGrowBatchData` decides.
	 */
	private void getDataFromServer() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ec_id", AppContext.getInstance().getEcId());
		httpUtils.send(HttpRequest.HttpMethod.POST,
				URLs.GET_GROW_BATCHS_BY_LANDIDS, params,
				new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject res = null;
						String result = responseInfo.result;
						try {
							res = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showShortTime(mActivity,
									R.string.toast_error_request_fail);
							return;
						}
						parseGrowBatchData(res);
					}

					public void onFailure(HttpException error, String msg) {
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_fail);
						error.printStackTrace();
					}
				});
	}

	private void parseGrowBatchData(JSONObject res) {
		try {
			// On success the `rows` array becomes `GrowBatch` objects, their names are cleaned,
			// and the single-choice dialog opens. Otherwise the server `message` is shown. JSON
			// errors are only printed.
			if (res.getBoolean("success")) {
				String batchString = res.getJSONArray("rows").toString();
				batches = GsonTools.getObjects(batchString, GrowBatch.class);
				this.batchNames = new String[batches.size()];
				if (batches != null) {
					for (int i = 0; i < batches.size(); i++) {
						this.batchNames[i] = batches.get(i).name.replace(
								"\r\n\r\n\r\n", "");
					}
				}
				createSingleSelectionView();
			} else {
				LogUtil.d(TAG, "失败：" + res.getBoolean("success") + ":"
						+ res.get("message").toString());
				ToastUtil.showLongTime(mActivity, res.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in a fixed order and the first failure toasts and returns with nothing sent:
	 * workers, land (not needed for flag "1"), crop, grow batch, batches and weight. After that
	 * the times and fields are collected and the picture-and-save work moves to a worker thread.
	 */
	public void save() {
		WorkSave workSave = new WorkSave();
		workSave.address = address;
		workSave.url_flag = work.url_flag;
		workSave.work_config_id = work.work_config_id;
		workSave.work_classify = work.work_classify;
		workSave.operator_id = AppContext.getInstance().getLoginUid();
		workSave.is_close = work.is_close;
		workSave.is_batch = work.is_batch;
		workSave.ec_id = AppContext.getInstance().getEcId();
		workSave.is_produce = "0";
		// `getSelectedBatchNum` returns a fresh list, so adding the grow batch to it below leaves
		// `mBatchList` untouched.
		workSave.batch_id = getSelectedBatchNum();
		workSave.product_id = "";
		workSave.has_preVoucher = "2";
		workSave.members = getChekedPersons();
		// Null covers both cases: the workers never loaded, or none are checked.
		if (workSave.members == null) {
			ToastUtil.showShortTime(mActivity, "请选择作业人员！");
			return;
		}
		workSave.land_id = getChekedLandIds();
		if (workSave.land_id == null

		|| workSave.land_id.size() <= 0) {
			// Flag "1" hides the land row, so it may be saved without land.
			if (!"1".equals(work.url_flag)) {
				ToastUtil.showShortTime(mActivity, "请选择土地！");
				return;
			}

		}

		// The crop is required for flags "0" and "1" only while the crop row is visible; in flag
		// "1" the segment may hide it in favour of the grow batch.
		workSave.crop_id = getChekedCrop();
		if (("1".equals(work.url_flag) || "0".equals(work.url_flag))
				&& TextUtils.isEmpty(workSave.crop_id)
				&& llayoutCrop.getVisibility() == View.VISIBLE) {
			ToastUtil.showShortTime(mActivity, "请选择品种！");
			return;
		}

		// url_flag为1时需选择育苗批次
		if ("1".equals(work.url_flag) && growBatchPosition < 0
				&& llayoutBatch.getVisibility() == View.VISIBLE) {

			ToastUtil.showShortTime(mActivity, "请选择育苗批次！");
			return;
		}
		// 育苗批次与批次一同提交
		if ("1".equals(work.url_flag)
				&& llayoutBatch.getVisibility() == View.VISIBLE) {
			// The grow-batch id, if any, is sent in the same `batch_id` list as the ordinary
			// batches.
			workSave.batch_id.addAll(getSelectedGrowBatchNum(batches));
		}

		if ("3".equals(work.url_flag.trim())) {
			if (getSelectedBatchNum().size() <= 0) {
				ToastUtil.showShortTime(mActivity, "请选择批次！");
				return;
			}
		}

		// 判断该作业是否绑定批次
		if ("1".equals(work.is_bind_batch)
				& !("0".equals(work.url_flag.trim()) || "1".equals(work.url_flag
						.trim()))) {
			// This rule binds batches only for flags other than "0" and "1"; flag "1" has its own
			// check below.
			if (getSelectedBatchNum().size() <= 0) {
				ToastUtil.showShortTime(mActivity, "请选择批次！");
				return;
			}
		}

		if ("1".equals(work.url_flag.trim())) {
			if (getSelectedBatchNum().size() <= 0) {
				ToastUtil.showShortTime(mActivity, "请选择批次！");
				return;
			}
		}
		if ("3".equals(work.url_flag.trim())) {
			if (edtWeight.getText().toString().trim().isEmpty()) {
				ToastUtil.showShortTime(mActivity, "请输入采摘重量！");
				return;
			}
			// The weight must parse as a number above zero before it is stored as yieldCount; a lone
			// "." asks for the weight again.
			try {
				if (Float.valueOf(edtWeight.getText().toString().trim()) <= 0) {
					ToastUtil.showShortTime(mActivity, "采摘重量不能为0！");
					return;
				}
			} catch (NumberFormatException e) {
				ToastUtil.showShortTime(mActivity, "请输入采摘重量！");
				return;
			}
			// Parsed again from the field; the check above guarantees it is a number above zero.
			workSave.yieldCount = Float.valueOf(edtWeight.getText().toString()
					.trim());
		}

		// The time labels are sent as text with ":00" appended; nothing is parsed here.
		workSave.begin_time = getChekedBeginTime() + ":00";
		workSave.end_time = getChekedEndTime() + ":00";

		// One parameter per configured field, built by `getChekedField`.
		workSave.field = getChekedField();

		// Thumbnails are made off the calling thread. `handler`, built when the pager is
		// constructed, receives its messages on that construction thread's looper.
		new Thread(new Runnable() {
			public void run() {
				saveWorkPicInfo(workSave);
			}
		}).start();
	}

	/**
	 * 上传图片到服务器，保存图片路径
	 */
	public void saveWorkPicInfo(WorkSave workSave) {
		// Message 0 opens the progress dialog; every later path must send a non-zero message to
		// close it.
		handler.sendEmptyMessage(0);
		// Thumbnails go under `thumbfilePath` on external storage with the original file name.
		// Because `substring` keeps the separator, "/a/p.jpg" becomes `rootPath` followed by
		// "/p.jpg".
		String rootPath = Environment.getExternalStorageDirectory()
				+ File.separator + "thumbfilePath" + File.separator;
		List<File> files = new ArrayList<File>();
		// 有图片则压缩上传到服务器，获取文件路径，没有图片，直接保存
		if (imgPathList != null && imgPathList.size() > 1) {
			String thumbPath = "";
			// More than one entry is read as at least one picture beside the placeholder; a lone
			// entry saves without pictures.
			for (String path : imgPathList) {
				if (!path.equals("assets/img/work_pic_add.png")) {
					thumbPath = rootPath
							+ path.substring(
									path.lastIndexOf(File.separator),
									path.length());
					try {
						// A picture that fails here is logged and skipped, and the rest still
						// upload.
						ImageUtils.createImageThumbnail(mActivity, path,
								thumbPath, 400, 50);
						File file = new File(thumbPath);
						if (file != null) {
							files.add(file);
						}
						LogUtil.d(TAG, "图片文件路径" + file.getAbsolutePath());
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
						e.printStackTrace();
					}
				}
			}

			// 上传图片
			if ((files != null) & (files.size() > 0)) {
				// Called on the worker thread; the record is saved only if this upload succeeds.
				upload(workSave, files);
			} else {
				// No picture could be read: the save stops as a failed upload does.
				handler.sendEmptyMessage(1);
				// The toast is posted through `handler`, since this runs on the worker thread.
				handler.post(new Runnable() {
					public void run() {
						ToastUtil.showShortTime(mActivity,
								"图片上传失败，可删掉或重新上传");
					}
				});
			}
			LogUtil.d(TAG, "图片文件长度：" + files.size());
		} else {
			// No pictures: the record is saved directly from the worker thread.
			saveWorkInfo(workSave);
		}
	}

	// 上传服务器端
	public void upload(WorkSave workSave, List<File> files) {
		// Kept in a field so the asynchronous success callback can find the record.
		workSaveTemp = workSave;
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();

		// 将文件添加至集合
		HashMap<String, File> fileMap = new HashMap<String, File>();
		// Parts are named file0, file1 and so on in list order; iterating the `HashMap` then adds
		// them in no fixed order, but each name still carries its list index.
		int count = 0;
		for (File file : files) {
			fileMap.put("file" + count, file);
			count++;
		}

		params.addBodyParameter("ecId", AppContext.getInstance().getEcId());
		if (fileMap != null) {
			Iterator<String> fileIt = fileMap.keySet().iterator();
			while (fileIt.hasNext()) {
				String key = fileIt.next();
				File value = fileMap.get(key);
				params.addBodyParameter(key, value);
			}
		}
		LogUtil.d(TAG, "图片上传：" + URLs.UPLOAD_PIC);
		utils.send(HttpRequest.HttpMethod.POST, URLs.UPLOAD_PIC, params,
				new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.d(TAG, "上传图片返回结果" + result);
						try {
							JSONObject res = new JSONObject(result);
							// The whole `response_body` is stored as the record's picture value;
							// the progress dialog stays open until `saveWorkInfo`'s callback
							// closes it.
							if (res.getBoolean("success")) {
								workSaveTemp.picture = res.get("response_body")
										.toString();
								saveWorkInfo(workSaveTemp);
							} else {
								handler.sendEmptyMessage(1);
								ToastUtil.showShortTime(mActivity,
										"图片上传失败，可删掉或重新上传");
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
							ToastUtil.showShortTime(mActivity,
									"图片上传失败，可删掉或重新上传");
						}
					}

					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(1);
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_failed);
						error.printStackTrace();
					}
				});
	}

	public void saveWorkInfo(WorkSave workSave) {
		String submitString = GsonTools.getJson(workSave);
		LogUtil.d(TAG, "------>保存信息：" + submitString);

		RequestParams params = new RequestParams();
		// The entire record travels as one JSON string in `param`, next to an empty `functionid`.
		params.addBodyParameter("param", submitString);
		params.addBodyParameter("functionid", "");
		LogUtil.d(TAG,
				"------>请求地址：" + URLs.POST_WORK_INFO + params.paramsToString());
		mUtils.send(HttpRequest.HttpMethod.POST, URLs.POST_WORK_INFO, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is closed before the body is parsed, so it closes even when
						// parsing fails.
						handler.sendEmptyMessage(1);
						String result = responseInfo.result;
						try {
							JSONObject res = new JSONObject(result);
							LogUtil.d(TAG, "保存作业返回数据：" + res.toString());
							if (res.getBoolean("success")) {
								ToastUtil.showLongTime(mActivity, "作业保存成功!");
								// A successful save closes the hosting activity; a failure keeps
								// the form open for another try.
								AppManager.getAppManager().finishActivity(
										mActivity);

							} else {
								ToastUtil.showLongTime(mActivity,
										res.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showLongTime(mActivity,
									R.string.toast_error_request_fail);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(1);
						LogUtil.e(TAG, error.getMessage(), error);
						ToastUtil.showLongTime(mActivity,
								R.string.toast_error_request_fail);
					}
				});
	}

	/**
	 * Message 0 creates a new dialog each time; any other value cancels the most recent one, if
	 * any exists.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progress = new ProgressDialog(mActivity);
				progress.setMessage("正在保存作业。。。");
				// 点击对话框外部时不取消
				progress.setCanceledOnTouchOutside(false);
				progress.show();
			} else {
				if (progress != null) {
					progress.cancel();
				}
			}

		}
	};

	private void getBatchByLandId(List<String> landIds) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The land ids are sent as a JSON array string; an empty list still sends an empty array.
		params.addBodyParameter("land_id", GsonTools.getJson(landIds));
		// Only flag "1" narrows the batches by the work configuration id.
		if ("1".equals(work.url_flag.trim())) {
			params.addBodyParameter("work_configid", work.work_config_id);
		}
		params.addBodyParameter("batch_type", "1");
		params.addBodyParameter("ec_id", AppContext.getInstance().getEcId());
		LogUtil.d(TAG, "根据土地id获取批次" + params.paramsToString());
		utils.send(HttpRequest.HttpMethod.POST, URLs.GET_BATCHS_BY_LANDIDS,
				params, new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.d(TAG, "请求数据返回结果" + result);
						try {
							mBatchResponse = GsonTools.getObject(result,
									BatchResponse.class);
						} catch (JsonSyntaxException e) {
							// 返回的不是JSON
							ToastUtil.showShortTime(mActivity,
									R.string.toast_error_request_fail);
							return;
						}
						// On a successful body with data, the names and checked array are rebuilt
						// to the new list's size; `selectedBatch` starts all false.
						if (mBatchResponse.success) {
							mBatchList = mBatchResponse.response_body.data;
							if (mBatchList != null) {
								mBatchs = new String[mBatchList.size()];
								selectedBatch = new boolean[mBatchList.size()];
								for (int i = 0; i < mBatchList.size(); i++) {
									mBatchs[i] = mBatchList.get(i).name;
								}
								// 只有一个批次时,默认选中
								if (!("0".equals(work.url_flag.trim()) || "1"
										.equals(work.url_flag.trim()))
										&& mBatchList.size() == 1) {
									// Flags other than "0" and "1" check a lone batch
									// automatically and return before the label is reset. Every
									// other case shows the "选择批次" prompt.
									mSelectBatch.setText(mBatchs[0]);
									mBatchList.get(0).isChecked = true;
									selectedBatch[0] = true;
									mSelectBatch
											.setTextColor(mActivity
													.getResources()
													.getColor(
															R.color.txt_color_work_entry_title_content));

									return;
								}
								// Reached for any list that isn't auto-selected, so the label
								// never shows a batch from an older land choice.
								mSelectBatch.setText("选择批次");
								mSelectBatch
										.setTextColor(mActivity
												.getResources()
												.getColor(
														R.color.txt_color_work_entry_title_right));

							}
						}
					}

					public void onFailure(HttpException error, String msg) {
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_fail);
						error.printStackTrace();
					}
				});
	}

	private void getPersonsDataFromServer() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Asks for the logged-in user's workers with `status` "1".
		params.addBodyParameter("user_id", AppContext.getInstance()
				.getLoginUser().getUser_id());
		params.addBodyParameter("status", "1");
		utils.send(HttpRequest.HttpMethod.POST, URLs.GET_PERSONS, params,
				new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.d(TAG, "请求数据返回结果" + result);
						parseData(result);
					}

					public void onFailure(HttpException error, String msg) {
						ToastUtil.showShortTime(mActivity,
								R.string.toast_error_request_fail);
						error.printStackTrace();
					}
				});
	}

	private void parseData(String result) {
		try {
			personResponse = GsonTools.getObject(result, PersonResponse.class);
		} catch (JsonSyntaxException e) {
			// 返回的不是JSON
			ToastUtil.showShortTime(mActivity, R.string.toast_error_request_fail);
			return;
		}
		// The adapter gets the same list object as `personResponse`, which keeps the grid indices
		// and `getChekedPersons` in step.
		workEntryPersonAdapter = new WorkEntryPersonAdapter(mActivity,
				personResponse.response_body.data);
		mGvPersons.setAdapter(workEntryPersonAdapter);
	}

	private void initTimeView(final TextView tvTime, LinearLayout mllayoutTime) {
		// The label starts at the current time, formatted by `CommonUtils.getTime`.
		tvTime.setText(CommonUtils.getTime(new Date()));
		final TimePopupWindow pwTime = new TimePopupWindow(mActivity,
				TimePopupWindow.Type.ALL);
		pwTime.setTime(new Date());
		// 设置可选年份范围
		pwTime.setRange(1990, 2050);
		// Both labels are parsed on every pick, so each check uses the other row's current text.
		pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				String startTime = mTvStartTime.getText().toString().trim();
				String endTime = mTvEndTime.getText().toString().trim();
				Date startDate;
				Date endDate;
				Date curDate = new Date();

				// An end pick is compared with the current start label.
				if (tvTime == mTvEndTime) {
					startDate = CommonUtils.parseDate(startTime);
					endDate = date;
				} else {
					startDate = date;
					endDate = CommonUtils.parseDate(endTime);
					// A start set in the future and after the current end pushes the end label
					// forward to the same moment. Example: start and end both at now, pick
					// tomorrow noon as start; end becomes tomorrow noon, the check below passes,
					// and the start is taken.
					if (curDate.before(date) && endDate.before(startDate)) {
						endTime = CommonUtils.getTime(date);
						mTvEndTime.setText(endTime);
						endDate = CommonUtils.parseDate(endTime);
					}
				}
				LogUtil.d(TAG, "开始时间： " + startDate.toString() + "结束时间："
						+ endDate.toString());
				// A rejected pick leaves the label unchanged. Example: with end at 8:00, a past
				// start of 9:00 is not pushed and gets the toast.
				if (endDate.before(startDate)) {
					ToastUtil.showShortTime(mActivity, "结束时间不能早于开始时间");
				} else {
					tvTime.setText(CommonUtils.getTime(date));
				}
			}
		});
		mllayoutTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup shows from the bottom of the window, opened at the current time.
				pwTime.showAtLocation(tvTime, Gravity.BOTTOM, 0, 0, new Date());
			}
		});
	}

	@SuppressLint({ "ResourceAsColor" })
	@Override
	public void setText(String tag, String context) {
		// "crop" shows the crop stored in `AppContext` by the search screen; nothing changes when
		// it is null.
		if ("crop".equals(tag) && AppContext.getInstance().crop != null) {
			mSelectCrop.setText(AppContext.getInstance().crop.name);
			mSelectCrop.setTextColor(mActivity.getResources().getColor(
					R.color.txt_color_work_entry_title_content));

		}
		if (("land".equals(tag))
				&& !(AppContext.getInstance().getFarmLandList() == null || AppContext
						.getInstance().getFarmLandList().size() < 0)) {
			// The count comes from the root node's `selectedNum`; the label shows the first
			// checked land name, plus "..." when more than one is checked.
			int selectedNum = AppContext.getInstance().getFarmLandList().get(0).selectedNum;
			if (selectedNum > 0) {
				mSelectLand.setTextColor(mActivity
						.getResources()
						.getColor(R.color.txt_color_work_entry_title_content));
				List<String> list = getChekedLandNames();
				LogUtil.d(TAG, "选择土地---->" + GsonTools.getJson(list));
				if (selectedNum == 1) {
					mSelectLand.setText(list.get(0));
				} else {
					mSelectLand.setText(list.get(0) + "...");
				}
			} else {
				mSelectLand.setText("选择土地");
				mSelectLand.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.white));
				mSelectLand.setTextColor(mActivity.getResources().getColor(
						R.color.txt_color_work_entry_title_right));

			}
			// New land means new batches for the multi-choice flows; flags "0" and "1" keep the
			// batches they already have.
			if (!("0".equals(work.url_flag.trim()) || "1".equals(work.url_flag
					.trim()))) {
				getBatchByLandId(getChekedLandIds());
			}
		}
		// Lets the host trigger the same submit as the button.
		if ("save".equals(tag)) {
			save();
		}
	}

	/**
	 * 获取选中的批次id
	 * 
	 * @return
	 */
	private List<String> getSelectedBatchNum() {
		// Assumes `selectedBatch` has the length of `mBatchList`, which `getBatchByLandId`
		// ensures. Example: three batches with 0 and 2 checked give ids [id0, id2], names for
		// those two, and `selectedBatch` [true, false, true].
		List<String> list = new ArrayList<String>();
		selectBatchNames = new ArrayList<String>();
		int i = 0;
		if (mBatchList != null) {
			for (Batch batch : mBatchList) {
				if (batch.isChecked) {
					list.add(batch.batch_id);
					selectBatchNames.add(batch.name);
					selectedBatch[i] = true;
				} else {
					selectedBatch[i] = false;
				}
				i++;
			}
		}
		return list;
	}

	/**
	 * Needs `mBatchList` to be loaded; only the `isChecked` flags change.
	 */
	private void clearSelectedBatchNum() {
		for (int i = 0; i < mBatchList.size(); i++) {
			mBatchList.get(i).isChecked = false;
		}
	}

	private List<String> getSelectedGrowBatchNum(List<GrowBatch> growBatches) {
		List<String> list = new ArrayList<String>();
		// Empty when nothing is picked (-1) or the index is past the end of the list.
		if (growBatches != null && growBatchPosition >= 0
				&& growBatchPosition < growBatches.size()) {
			list.add(growBatches.get(growBatchPosition).batch_id);
		}
		return list;
	}

	/**
	 * 获取选中的人
	 * 
	 * @return
	 */
	private List<Map<String, String>> getChekedPersons() {
		// No one can be checked before the persons have come.
		if (personResponse == null) {
			return null;
		}
		// Each checked worker becomes a map with `member_id` and `name`, the shape sent as the
		// record's members.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Person person : personResponse.response_body.data) {
			if (person.isChecked()) {
				Map<String, String> members = new HashMap<String, String>();
				members.put("member_id", person.member_id);
				members.put("name", person.name);
				list.add(members);
			}
		}
		// An empty result is turned into null, so callers only have to test for null.
		if (list.size() <= 0) {
			list = null;
		}
		return list;
	}

	/**
	 * 获取选中的土地
	 * 
	 * @return
	 */
	private List<String> getChekedLandIds() {
		// Null when no land tree is loaded; otherwise the ids are collected by `TreeUtil` from the
		// first root only.
		List<FarmLand> mFarmLandList = AppContext.getInstance()
				.getFarmLandList();
		List<String> selectChilds = null;
		if (mFarmLandList != null) {
			selectChilds = new ArrayList<String>();
			TreeUtil.getSelectedChild(mFarmLandList.get(0), selectChilds);
		}
		return selectChilds;
	}

	/**
	 * 获取选中的土地的名称
	 * 
	 * @return
	 */
	private List<String> getChekedLandNames() {
		// Same walk as `getChekedLandIds`, collecting names instead of ids.
		List<FarmLand> mFarmLandList = AppContext.getInstance()
				.getFarmLandList();
		List<String> selectChildNames = null;
		if (mFarmLandList != null) {
			selectChildNames = new ArrayList<String>();
			TreeUtil.getSelectedChildName(mFarmLandList.get(0),
					selectChildNames);
		}
		return selectChildNames;
	}

	/**
	 * 获取选中的作物
	 * 
	 * @return
	 */
	private String getChekedCrop() {
		// Null when no crop was picked; `save` treats null and empty alike.
		Crop crop = AppContext.getInstance().crop;
		return crop != null ? crop.crop_id : null;
	}

	/**
	 * 获取结束时间
	 * 
	 * @return
	 */
	private String getChekedEndTime() {
		return mTvEndTime.getText().toString();
	}

	/**
	 * 获取开始时间
	 * 
	 * @return
	 */
	private String getChekedBeginTime() {
		return mTvStartTime.getText().toString();
	}

	/**
	 * 获取分类字段
	 * 
	 * @return
	 */
	private List<WorkParam> getChekedField() {
		// One parameter per configured field, in field order, each keyed by `field_id`; with no
		// fields the list is empty.
		List<WorkParam> list = new ArrayList<WorkParam>();
		if (work.field != null) {
			WorkParam workParam;
			for (Field field : work.field) {
				workParam = new WorkParam();
				workParam.work_param_id = field.field_id;
				if ("10".equals(field.field_type)) {
					// Show type "1" sends the chosen entity value, or "" when the index is out of
					// range; "2" sends entity_value, where the typed numbers are kept, as JSON;
					// other show types leave the value unset.
					switch (field.show_type.trim()) {
					case "1":
						if (field.selEVIndex >= 0
								&& field.selEVIndex < field.entity_value.size()) {
							workParam.work_param_value = field.entity_value
									.get(field.selEVIndex).entity_value;
						} else {
							workParam.work_param_value = "";
						}
						break;
					case "2":
						workParam.work_param_value = GsonTools
								.getJson(field.entity_value);
						break;

					default:
						break;
					}
				} else if ("5".equals(field.field_type)) {
					// Type "5" sends the chosen dictionary entry's name; an index out of range
					// leaves the value unset.
					if (field.selDVIndex >= 0
							&& field.selDVIndex < field.dict_value.size()) {
						workParam.work_param_value = field.dict_value
								.get(field.selDVIndex).entry_name;
					}
				} else {
					// Any other type sends the field's own value as it stands.
					workParam.work_param_value = field.field_value;
				}
				list.add(workParam);
			}
		}
		return list;
	}

	/**
	 * Built on `context`, which is the activity given to the constructor; it opens with the last
	 * grow-batch pick checked.
	 */
	public void createSingleSelectionView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("育苗批次");
		builder.setSingleChoiceItems(batchNames, growBatchPosition,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Each name is expected to hold an underscore, and the label shows the
						// text between the first and second underscores: "a_b_c" shows "b".
						String[] temps = batchNames[which].split("_");
						batch = temps[1];
						growBatchPosition = which;
						mSelectBatches.setText(batch);
						dialog.dismiss();
					}
				});
		// Resetting `growBatchPosition` to -1 makes `save` ask for a grow batch again while that
		// row is visible.
		builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				batch = "选择批次";
				growBatchPosition = -1;
				mSelectBatches.setText(batch);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void flushWorkPicGv(List<String> imgPathList) {
		// With only the placeholder present, the new paths replace it. Otherwise the last entry,
		// the placeholder, is dropped and the new paths are appended after the existing pictures.
		if (this.imgPathList.size() <= 1) {
			this.imgPathList.clear();
			this.imgPathList.addAll(imgPathList);
		} else {
			this.imgPathList.remove(this.imgPathList.size() - 1);
			this.imgPathList.addAll(imgPathList);
		}
		// The placeholder is added back unless the incoming list itself holds nine or more paths.
		// Example: [p1, p2, add] plus three paths gives [p1, p2, q1, q2, q3, add].
		if (!(imgPathList == null || imgPathList.size() >= 9)) {
			this.imgPathList.add("assets/img/work_pic_add.png");
		}
		Utility.setGridViewHeightBasedOnChildren(mGvPic, 3);
		workEntryPicAdapter.notifyDataSetChanged();
	}

	/**
	 * Only runs when the GPS setting is on, and it uses the last known fix rather than requesting
	 * a new one. When no fix is found, `address` stays empty and the record is saved without
	 * coordinates.
	 */
	private void getAddressInfo() {
		boolean gps = Settings.Secure.isLocationProviderEnabled(mActivity
				.getContentResolver(), LocationManager.GPS_PROVIDER);
		LogUtil.d(TAG, "gps:" + gps);
		if (gps) {
			LocationManager locationManager = (LocationManager) mActivity
					.getSystemService(Context.LOCATION_SERVICE);

			List<String> providers = locationManager.getProviders(true);
			String locationProvider = null;
			Location location = null;
			// GPS is tried first; the network provider is used only when GPS gives no fix.
			if (providers.contains(LocationManager.GPS_PROVIDER)) {
				locationProvider = LocationManager.GPS_PROVIDER;
				location = locationManager
						.getLastKnownLocation(locationProvider);
			}
			if (location == null
					&& providers.contains(LocationManager.NETWORK_PROVIDER)) {
				locationProvider = LocationManager.NETWORK_PROVIDER;
				location = locationManager
						.getLastKnownLocation(locationProvider);
			}

			// Stored as "latitude,longitude" in one string.
			if (location != null) {
				address = location.getLatitude() + ","
						+ location.getLongitude();
				LogUtil.d(TAG, locationProvider + "位置：" + address);
			}
		}
	}

	/**
	 * 获取农作物数据
	 */
	private void getCropData(){
		// The cache key is the crop URL plus `CommonUtils.getDate()`, so a new value from
		// `getDate` makes the next load go to the server.
		final String mData = CacheUtils.getCache(URLs.GET_CROP_HTTP
				+ CommonUtils.getDate(), mActivity);
		if (!TextUtils.isEmpty(mData)) {
			parseCropData(mData, false);
			LogUtil.d(TAG, "未发起请求，获取本地缓存数据！");
		} else {
			// With no cached body, the crops are requested for this `ecId`; a failed request only
			// prints a line.
			HttpUtils xUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("ecId", AppContext.getInstance().getEcId());
			xUtils.send(HttpRequest.HttpMethod.POST, URLs.GET_CROP_HTTP, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					LogUtil.d(TAG, "請求返回数据：" + result);
					
					parseCropData(result, true);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println("失敗！！！！");
				}
			});
		}
	}
	
	/**
	 * `isNet` marks a body fresh from the server; only such a body is handed on to the search
	 * task.
	 */
	private void parseCropData(String result, boolean isNet){
		try {
			JSONObject res = new JSONObject(result);
			// A successful body is cached again under the same key, even when it was read from
			// that cache.
			if (res.getBoolean("success")) {
				CacheUtils.setCache(URLs.GET_CROP_HTTP
						+ CommonUtils.getDate(), result,
						mActivity);
			}
			JSONObject body = res.getJSONObject("response_body");
			JSONArray data = body.getJSONArray("data");
			if (TextUtils.isEmpty(data.toString().trim())) {
				return;
			}
			// The `data` array is parsed with Gson into `Crop` objects, which replace the
			// adapter's list and resize the result list.
			Gson gson = new Gson();
			List<Crop> mListCrops = gson.fromJson(
					data.toString(),
					new TypeToken<List<Crop>>() {
					}.getType());
			mCropAdapter.setData(mListCrops);
			mCropAdapter.notifyDataSetChanged();
			Utility.setListViewMaxHeight(mActivity,
					mCropLv);
			// Only fresh network data goes to `SearchUtil.MyTask`, together with the crop DAO the
			// fuzzy search reads.
			if (isNet) {
				SearchUtil.MyTask mTask = new SearchUtil.MyTask();
				mTask.execute(mListCrops, searchCropDao);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
