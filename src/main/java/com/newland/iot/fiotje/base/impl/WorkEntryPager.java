/*
 * Shows the detail of one work item as a home pager. initData reads the menu info cached under
 * "listMenuInfo", sets up the title bar, takes the work at the host HomeActivity's work index and
 * passes it to setCurrentMenuDetailPager. That method creates and keeps one WorkDetailPager per
 * tag and places its root view in flContent. setText forwards server replies to that detail pager,
 * so it needs that pager to have been created first.
 */
package com.newland.iot.fiotje.base.impl;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.newland.iot.core.AppContext;
import com.newland.iot.core.base.BaseHomePager;
import com.newland.iot.core.base.BaseMenuDetailPager;
import com.newland.iot.core.utils.AnimationHelper;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.activity.HomeActivity;
import com.newland.iot.fiotje.base.menudetail.WorkDetailPager;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.util.HashMap;

/**
 * 作业入口 首页.
 */
public class WorkEntryPager extends BaseHomePager {
	public String TAG = "WorkEntryPager";
	public WorkEntryPager(Activity activity) {
		super(activity);
	}
	/**
	 * Detail pagers keyed by tag; initData replaces the map, so each initData call drops pagers
	 * built earlier.
	 */
	public HashMap<String, BaseMenuDetailPager> mPagers ;

    private ListMenuInfo.Work work;

    private ListMenuInfo listMenuInfo = null;

	@Override
	public void initData() {
		mPagers = new HashMap<String, BaseMenuDetailPager>();
        listMenuInfo = (ListMenuInfo) AppContext.getInstance().getMemCacheRegion().get("listMenuInfo");
        tvTitle.setText(mActivity.getResources().getString(R.string.title_bar));
        btnMenu.setVisibility(View.VISIBLE);
        setSlidingMenuEnable(false);
        setTitleLeftBtn(BACK_BUTTON);
        setTitleRightBtn(RIGHT_MENU_BUTTON_SAVE);
        // Runs only when the cache holds at least one work; the host must be a HomeActivity whose
        // work index lies within the data list.
        if(listMenuInfo != null && listMenuInfo.response_body.data.size() > 0){
            work = listMenuInfo.response_body.data.get(((HomeActivity) mActivity).getWorkIndex());
            tvTitle.setText(work.work_name);
            setCurrentMenuDetailPager(WorkDetailPager.TAG, AnimationHelper.getTranslateAnimation(), work);
        }
	}

    /**
     * A cached pager is reused and its animation replayed; otherwise a WorkDetailPager is built
     * from work. With no cached pager and a null work it returns and leaves the content as it was.
     * The pager's initData runs again after each attach.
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
            }else{
                pager = new WorkDetailPager(mActivity, work);
                mPagers.put(fragmentTag, pager);
            }

        }
        flContent.removeAllViews();
        flContent.addView(pager.mRootView);
        pager.initData();
    }

    @Override
    public void setText(String action, String responseBody) {
        mPagers.get(WorkDetailPager.TAG).setText(action, responseBody);
    }

}
