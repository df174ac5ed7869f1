/*
 * Lists work types as collapsible rows, each holding a grid of that type's work items built with
 * WorkMenuAdapter. Tapping a row's header shows or hides the grid and swaps the arrow icon.
 * Tapping an item looks up its config id in the menu cached under listMenuInfo in AppContext, then
 * opens HomeActivity with the item's index in that cached list. The row and cell positions
 * together pick the item, so both listeners are attached again on every bind to capture the
 * current row.
 */
package com.newland.iot.fiotje.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newland.iot.core.AppContext;
import com.newland.iot.core.view.Utility;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.activity.HomeActivity;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.util.List;

public class WorkMenuByTypeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ListMenuInfo.WorkType> workTypeList;

    private Context context;

    public WorkMenuByTypeAdapter(Context context, List<ListMenuInfo.WorkType> result){
        this.context=context;
        inflater = LayoutInflater.from(context);
        workTypeList = result;
    }

    @Override
    public int getCount() {
        return workTypeList != null ? workTypeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return workTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // This is final so the item-click listener can read the row position, because that
        // listener's own position parameter names the cell in the grid.
        final int groupPosition = position;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_work_menu_detail_lv, null);
            viewHolder = new ViewHolder();
            viewHolder.tvWorkTypeName = (TextView) convertView.findViewById(R.id.tv_work_type_name);
            viewHolder.showMenuRlyt = (RelativeLayout) convertView.findViewById(R.id.rlyt_show_menu);
            viewHolder.showOrHideImgv = (ImageView) convertView.findViewById(R.id.imgv_show_hide);
            viewHolder.mMenuGv = (GridView) convertView.findViewById(R.id.gv_work_menu);
            convertView.setTag(viewHolder);  
        }else {
            viewHolder = (ViewHolder)convertView.getTag();  
        }

        viewHolder.tvWorkTypeName.setText(workTypeList.get(position).res_name);
        // A new WorkMenuAdapter is built each time the row is bound, so the inner grid shows the
        // current type's workList. Utility is then called with that grid and 3.
        viewHolder.mMenuGv.setAdapter(new WorkMenuAdapter(context, workTypeList.get(position).workList));
        Utility.setGridViewHeightBasedOnChildren(viewHolder.mMenuGv, 3);

        // 显示或隐藏组中的工作选项
        final ViewHolder holder = viewHolder;
        viewHolder.showMenuRlyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An up arrow goes with a visible grid and a down arrow with a hidden one. Each
				// branch sets visibility and icon together so they stay matched.
				if(holder.mMenuGv.getVisibility() == View.GONE){
                    holder.mMenuGv.setVisibility(View.VISIBLE);
                    holder.showOrHideImgv.setImageDrawable(context.getResources().getDrawable(R.drawable.up_icon));
                }else {
                    holder.mMenuGv.setVisibility(View.GONE);
                    holder.showOrHideImgv.setImageDrawable(context.getResources().getDrawable(R.drawable.down_icon));
                }
            }
        });

        // 点击工作选项后进入主界面，并传入该工作在菜单中的序号
        viewHolder.mMenuGv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(context, HomeActivity.class);
                                    // groupPosition is the group row and position is the cell
                                    // within its grid. The config id is then matched against the
                                    // whole cached menu.
                                    String configId = workTypeList.get(groupPosition).workList.get(position).work_config_id;
                                    // The extra is an int: the item's index in the whole cached
                                    // menu, or -1 when no cached entry matches.
                                    intent.putExtra("workitem", findWorkItemByConfigId(configId));
                                    context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        public TextView tvWorkTypeName;
        public GridView mMenuGv;
        public RelativeLayout showMenuRlyt;
        public ImageView showOrHideImgv;
    }
   	
      /**
       * Linear search of the cached menu data for the first entry whose work_config_id equals the
       * argument, returning that entry's index. With cached ids [a, b, c] and the argument b, it
       * returns 1. With no cache, null data or no match, it returns -1. The cached object must
       * have a non-null response_body, and each entry a non-null work_config_id, because both are
       * dereferenced without checks.
       */
      public int findWorkItemByConfigId(String workConfigId){
    	  AppContext appContext=AppContext.getInstance();
    	  ListMenuInfo listMenuInfo=(ListMenuInfo)appContext.getMemCacheRegion().get("listMenuInfo");
    	  if(listMenuInfo!=null && listMenuInfo.response_body.data!=null){
    		  int count=listMenuInfo.response_body.data.size();
    		  for(int i=0;i<count;i++){
    			  if(listMenuInfo.response_body.data.get(i).work_config_id.equals(workConfigId)){
    				  return i;
    			  }
    		  }  		  
    	  }
    	  
    	  return -1;
      }
}
