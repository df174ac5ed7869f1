/*
 * Left drawer of the history screen, showing the cached works as a grid. initData reads the menu
 * info cached under "listMenuInfo", which must already hold a response body, and binds its works
 * to the grid. Tapping a cell passes that work's trimmed config id to the history content fragment
 * of the host HistoryActivity and then toggles the drawer.
 */
package com.newland.iot.fiotje.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.fragment.BaseFragment;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.activity.HistoryActivity;
import com.newland.iot.fiotje.adapter.WorkMenuAdapter;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.util.List;

/**
 * 左侧抽屉
 */
public class HistoryLeftMenuFragment extends BaseFragment {

    public final String TAG = "HistoryLeftMenuFragment";

    List<ListMenuInfo.Work> listMenuData;

    @ViewInject(R.id.gv_work_type)
    private GridView mGVWorkType;

    @Override
    public View initViews() {
        View view = View.inflate(mActivity, R.layout.fragment_history_left_menu, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData() {

        listMenuData =  ((ListMenuInfo) AppContext.getInstance().getMemCacheRegion().get("listMenuInfo")).response_body.data;

        mGVWorkType.setAdapter(new WorkMenuAdapter(mActivity, listMenuData));

        mGVWorkType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	LogUtil.d(TAG, "打开具体作业界面 position="+position+"        "+listMenuData.get(position).work_config_id);
            	// Any exception from the cast, the fragment lookup or trimming a null id is only
            	// logged, and the drawer is still toggled afterwards.
            	try {
					((HistoryActivity) mActivity).getHomeHistoryContentFragment().reflashHistory(listMenuData.get(position).work_config_id.trim());
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString());
				}
                toggleSlidingMenu();
            }
        });
    }

    @Override
    protected void toggleSlidingMenu() {
        // The host must be a HistoryActivity; toggle flips the drawer's state, so after a tap in
        // the open drawer it closes.
        HistoryActivity mainUi = (HistoryActivity) mActivity;
        SlidingMenu slidingMenu = mainUi.getSlidingMenu();
        slidingMenu.toggle();
    }
}
