/*
 * Loads the work menu for the logged-in user and shows it in the work home pager. initData shows a
 * red waiting message and then calls getDataFromServer. That method uses menu info already cached
 * with success set, or posts a request whose reply is rearranged, cached and passed on. parseData
 * builds a WorkMenuPager only once the app-wide work type list exists; otherwise it starts loading
 * the types and leaves the waiting message. setHeadRightImg wires the title's scan button.
 */
package com.newland.iot.fiotje.base.impl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.base.BaseMenuDetailPager;
import com.newland.iot.core.base.BasePager;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.AnimationHelper;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.RequestUtil;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.utils.UIHelper;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.base.menudetail.WorkMenuPager;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.util.HashMap;

/**
 * 作业 首页.
 */
public class WorkPager extends BasePager {
	public String TAG = "WorkPager";
	private ListMenuInfo mListMenuInfo = null;
    private HashMap<String, BaseMenuDetailPager> mPagers;

	public WorkPager(Activity activity) {
		super(activity);
	}

    @Override
	public void initData() {
    	mListMenuInfo = (ListMenuInfo) AppContext.getInstance().getMemCacheRegion().get("listMenuInfo");

        tvTitle.setText(mActivity.getResources().getString(R.string.title_bar));
        btnMenu.setVisibility(View.VISIBLE);
        setSlidingMenuEnable(true);

        // This placeholder stays visible until parseData swaps in the menu pager, so it is what
        // remains after a failed request.
        TextView text = new TextView(mActivity);
        text.setText("正在配置作业信息，请稍后！");
        text.setTextColor(Color.RED);
        text.setTextSize(25);
        text.setGravity(Gravity.CENTER);
        flContent.removeAllViews();
        flContent.addView(text);
        
        getDataFromServer();

	}

    /**
     * Here it is called only after parseData has stored the WorkMenuPager under its tag, so the
     * lookup finds it and a null work is enough.
     */
    public void setCurrentMenuDetailPager(String fragmentTag, Animation animation, ListMenuInfo.Work work) {
        BaseMenuDetailPager pager = mPagers.get(fragmentTag);

        if(pager != null){
            if (animation != null) {
                pager.mRootView.startAnimation(animation);
            }
        }else{
            if( work == null){
                return;
            }

        }
        flContent.removeAllViews();
        flContent.addView(pager.mRootView);
        pager.initData();
    }

	private void getDataFromServer() {
        mListMenuInfo = (ListMenuInfo) AppContext.getInstance().getMemCacheRegion().get("listMenuInfo");
        // Only a cached reply flagged success is reused; a missing or unsuccessful one is fetched
        // again.
        if(mListMenuInfo != null && mListMenuInfo.success){
            parseData(mListMenuInfo);
            LogUtil.d(TAG, "---->菜单数据已经获取成功！");
        }else{
            HttpUtils utils = new HttpUtils();
            RequestParams params = new RequestParams();
            // If reading the logged-in user's id throws, the method logs and returns without
            // sending any request.
            try {
                params.addBodyParameter("user_id",AppContext.getInstance().getLoginUser().getUser_id());
            } catch (Exception e) {
                LogUtil.d(TAG,"参数user_id=null");
                return;
            }

            params.addBodyParameter("target_type", "1");
            // The callback runs after the reply arrives, so all view changes for a fetched menu
            // happen there, not in initData.
            utils.send(HttpRequest.HttpMethod.POST, URLs.GET_LIST_MENU_INFO, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    LogUtil.d(TAG,"请求数据返回结果"+result);
                    try {
                        mListMenuInfo = GsonTools.getObject(result, ListMenuInfo.class);
                    } catch (JsonSyntaxException e) {
                        // A reply that cannot be parsed is treated the same as a missing one.
                        mListMenuInfo = null;
                    }
                    // A reply that is not JSON or not a success fails like the request: it is not
                    // cached and the placeholder stays.
                    if (mListMenuInfo == null || !mListMenuInfo.success) {
                        ToastUtil.showShortTime(mActivity, R.string.toast_error_request_fail);
                        return;
                    }
                    System.out.println("------>重新排序Field  s");
                    // The rearranging runs before the put, so whatever it does to the object is
                    // done before other screens read it from the cache.
                    CommonUtils.rearrangementListMenuInfo(mListMenuInfo);
                    System.out.println("------>重新排序Field  e");
                    AppContext.getInstance().getMemCacheRegion().put("listMenuInfo", mListMenuInfo);
                    parseData(mListMenuInfo);

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On failure nothing is cached, so the next getDataFromServer call requests
                    // again.
                    ToastUtil.showShortTime(mActivity, R.string.toast_error_request_fail);
                    error.printStackTrace();
                }
            });
        }
	}
	
	private void parseData(ListMenuInfo listMenuInfo) {
		// An empty data list leaves the placeholder showing; response_body must not be null.
		if(listMenuInfo != null && listMenuInfo.response_body.data.size() > 0){

            // When the types are missing, this starts loading them and returns; this method
            // neither waits for that load nor retries.
            if(AppContext.getInstance().workTypeList == null){
                new RequestUtil(mActivity).getWorkType();
            }else{

                // A fresh map holding only the menu pager is built for each successful parse.
                mPagers = new HashMap<String, BaseMenuDetailPager>();
                mPagers.put(WorkMenuPager.TAG, new WorkMenuPager(this,mActivity,listMenuInfo.response_body.data));

                setCurrentMenuDetailPager(WorkMenuPager.TAG, AnimationHelper.getTranslateAnimation(),null);
            }
		}
	}

    @Override
    public void setHeadRightImg(ImageButton tvToScan) {
        tvToScan.setVisibility(View.VISIBLE);
        tvToScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the QR code screen opens, so it is already in place while
                // that screen runs.
                AppContext.getInstance().scanFlag = 1;
                UIHelper.showQrcode(mActivity, false);
            }
        });
    }
}
