/*
 * Lists the work types inside the work home pager. The constructor keeps the work list, the host
 * WorkPager and the app-wide work type list. initViews inflates the layout and finds the ListView,
 * and initData binds an adapter over the kept types, so initViews must run first. setText and
 * flushWorkPicGv have empty bodies.
 */
package com.newland.iot.fiotje.base.menudetail;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.newland.iot.core.AppContext;
import com.newland.iot.core.base.BaseMenuDetailPager;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.adapter.WorkMenuByTypeAdapter;
import com.newland.iot.fiotje.base.impl.WorkPager;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.util.List;

/**
 * 作业 配置首页.
 */
public class WorkMenuPager extends BaseMenuDetailPager {

    public static String TAG = "WORKMENUPAGER";
    private GridView mGridView;
    private List<ListMenuInfo.Work> workDatas;
    private List<ListMenuInfo.WorkType> workTypeList;
	private WorkPager homePager;
	private ListView mLv;

	public WorkMenuPager(WorkPager homePager, Activity activity, List<ListMenuInfo.Work> list) {
		super(activity);
        workDatas = list;
        this.homePager = homePager;
        // Keeps the reference held at construction; if AppContext later assigns a new list, this
        // pager still shows the old one.
        workTypeList = AppContext.getInstance().workTypeList;
    }

    @Override
    public View initViews() {
        View view = View.inflate(mActivity, R.layout.work_menu_detail, null);
        mLv = (ListView) view.findViewById(R.id.lv_work_menu);
        return view;
    }


    @Override
    public void initData() {
        mLv.setAdapter(new WorkMenuByTypeAdapter(mActivity,workTypeList ));
    }

    @Override
    public void setText(String action, String responseBody) {

    }

	@Override
	public void flushWorkPicGv(List<String> imgPathList) {
	}

}
