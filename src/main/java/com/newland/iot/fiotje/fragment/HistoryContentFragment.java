/*
 * Shows work history records in a list that loads more pages as the user pulls up. initData wires
 * the title buttons, sets the pull labels, takes the land id from AppContext and requests the
 * first page. doPost sends the filters and paging values; its callback hands the JSON to
 * parseData, which advances page and fills or updates the adapter. reflashHistory, which the left
 * drawer calls when a work is picked, switches the work config id, returns to page 1 and clears
 * the rows before requesting.
 */
package com.newland.iot.fiotje.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.newland.iot.core.fragment.BaseFragment;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.adapter.WorkHistoryAdapter;
import com.newland.iot.fiotje.model.WorkHistory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史作业及其当前的作业基类
 *
 */
public class HistoryContentFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "HistoryContentFragment";

	@ViewInject(R.id.imgbtn_back)
	protected ImageButton mBackImgBtn;

	@ViewInject(R.id.imgbtn_to_select_work)
    protected ImageButton mSelectWorkImgBtn;

	@ViewInject(R.id.lv_work_history_refresh)
	protected PullToRefreshListView mPullRefreshListView;

	/**
	 * One HttpUtils instance sends every request this fragment makes.
	 */
	protected HttpUtils mUtils = new HttpUtils();

    protected List<WorkHistory> workHistoryList = null;
    protected WorkHistoryAdapter workHistoryAdapter;


	/**
	 * Next page to request, starting at 1; parseData advances it and reflashHistory resets it.
	 */
	protected int page = 1;
    protected int pageSize = 10;

	protected String landId;
	protected  String workConfigId = null;
	/**
	 * Read once, when the fragment object is constructed, and sent unchanged with every request.
	 */
	protected String ecId = AppContext.getInstance().getEcId();


    //	自定义一个View对象放置查询结果
	@Override
	public View initViews() {
		View view = View.inflate(mActivity, R.layout.fragment_history_content, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData() {
        mBackImgBtn.setOnClickListener(this);
        mSelectWorkImgBtn.setOnClickListener(this);

		// Only pulling from the list end is enabled, so refreshes normally come through the footer
		// branch below, which loads the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开以刷新");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
						// The header branch only ends the refresh indicator and sends no request.
						if (refreshView.isHeaderShown()) {
							// 下拉刷新
							mPullRefreshListView.onRefreshComplete();
						}else{
							// 上拉加载下一页
							doPost(landId, workConfigId,page, pageSize,ecId);
						}
					}
				});
		

        // landId ends up as the stored batch or farm id, or as an empty string when none is
        // stored.
        if(AppContext.getInstance().getBatchOrFarmid() != null && AppContext.getInstance().getBatchOrFarmid() != ""){
            landId = AppContext.getInstance().getBatchOrFarmid();
        }else{
            landId = "";
        }

        // The first request goes out with workConfigId still null, since no work has been picked
        // yet.
        doPost(landId, workConfigId, page, pageSize, ecId);
	}

    /**
     * The arguments are sent as given; parseData in the callback advances the page field, not the
     * page argument.
     */
    public void doPost(String landId,String workConfigId,int page,int pageSize,String ecId){
        RequestParams params = new RequestParams();
        params.addBodyParameter("land_id", landId);
        params.addBodyParameter("work_config_id",workConfigId);
        params.addBodyParameter("ec_id",ecId);
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("pageSize", String.valueOf(pageSize));
        mUtils.send(HttpRequest.HttpMethod.POST, URLs.GET_WORK_HISTORY, params, new RequestCallBack<String>() {
        	
        	
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                JSONObject res = null;
                try {
                    // For a reply that is not JSON, the refresh is ended and page is not advanced,
                    // so the next pull-up asks for the same page.
                    res = new JSONObject(result);
                    LogUtil.d(TAG, "作业历史信息返回数据：" + res.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showLongTime(mActivity, R.string.toast_error_request_fail);
                    mPullRefreshListView.onRefreshComplete();
                    return;
                }
                parseData(res);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure also leaves page unchanged, so pulling up again retries the
                // same page.
                LogUtil.e(TAG,error.getMessage(),error);
                ToastUtil.showLongTime(mActivity, R.string.toast_error_request_fail);
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    private void parseData(JSONObject res) {
        // Counts up before parsing, so the next pull-up asks for the following page whatever the
        // parsed reply held.
        page ++;
    	try {
           // If success is false or a key is missing, workHistoryList keeps whatever it held
           // before.
           if (res != null && res.getBoolean("success")) {
                workHistoryList = GsonTools.getObjects(res.getJSONObject("response_body")
                        .getJSONArray("data").toString(), WorkHistory.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (workHistoryList != null) {
        	// The first list creates the adapter and attaches it to the inner ListView; later
        	// lists go to the existing adapter through setData.
        	if (workHistoryAdapter == null) {
        		workHistoryAdapter = new WorkHistoryAdapter(mActivity, workHistoryList);
        		ListView actualListView = mPullRefreshListView.getRefreshableView();
                actualListView.setAdapter(workHistoryAdapter);
			}else {
				LogUtil.d(TAG, "------------>设置数据");
				workHistoryAdapter.setData(workHistoryList);
			}
            // An empty page still reaches the code below, so the refresh indicator is ended after
            // the toast.
            if(workHistoryList.isEmpty()){
                ToastUtil.showShortTime(mActivity,"当前无作业");
            }
             workHistoryAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgbtn_back:
                // The back button finishes the host activity through AppManager.
                AppManager.getAppManager().finishActivity(mActivity);
                break;
            case R.id.imgbtn_to_select_work:
                toggleSlidingMenu();
                break;
            default:
                break;
        }
    }

    /**
     * For example, after pages 1 to 3 of one work, page is 4; picking another work sets it to 1,
     * clears the old rows at once so they are not shown under the new work, and the reply then
     * moves page to 2.
     */
    public void reflashHistory(String workConfigId){

        LogUtil.d(TAG, "选中的作业workConfigId = " + workConfigId);
        this.workConfigId = workConfigId;
        page = 1;
        if (workHistoryAdapter != null) {
            workHistoryAdapter.clearData();
            workHistoryAdapter.notifyDataSetChanged();
        }

        doPost(landId, workConfigId, page, pageSize, ecId);
	}
    
}
