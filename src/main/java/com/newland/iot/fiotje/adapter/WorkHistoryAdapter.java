/*
 * Fills a list of work history rows, each showing land name, crop name, work name and a start time
 * labelled 时间:. Rows are inflated once and reused through a ViewHolder held in the view's tag. The
 * adapter keeps the list it was given, and setData and clearData change that same list in place,
 * so callers can append or empty it without building a new adapter. Neither method calls
 * notifyDataSetChanged, so the caller must call it before the list view shows the change.
 */
package com.newland.iot.fiotje.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.WorkHistory;

import java.util.List;

public class WorkHistoryAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
 
    private List<WorkHistory> data;
    
    public WorkHistoryAdapter(Context context ,List<WorkHistory> data) {
        mInflater = LayoutInflater.from(context);
        this.data=data;
    }
 
    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor must be non-null.
        return data.size();
    }
 
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder=new ViewHolder();  
            convertView = mInflater.inflate(R.layout.item_history, null);
            holder.tv_land_value=(TextView)convertView.findViewById(R.id.tv_land_value);
            holder.tv_crop_value=(TextView)convertView.findViewById(R.id.tv_crop_value);
            holder.tv_work_value=(TextView)convertView.findViewById(R.id.tv_work_value);
            holder.tv_data_time=(TextView)convertView.findViewById(R.id.tv_data_time);
            holder.tv_recently_data=(TextView)convertView.findViewById(R.id.tv_recently_data);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.tv_land_value.setText(data.get(position).land_name);
        holder.tv_crop_value.setText(data.get(position).getName());
        holder.tv_work_value.setText(data.get(position).work_name);
        holder.tv_data_time.setText("时间:"+data.get(position).getBegin_time());
        return convertView;
    }
 
    public final class ViewHolder{
        public TextView tv_land_value;
        public TextView tv_crop_value;
        public TextView tv_work_value;
        public TextView tv_data_time;
        public TextView tv_recently_data;
    }

	public List<WorkHistory> getData() {
		return data;
	}

	public void setData(List<WorkHistory> data) {
		// Appends rather than replaces: 5 new items on a list of 10 leave 15. The argument must be
		// non-null.
		this.data.addAll(data);
	}


	public void clearData(){
		data.clear();
	}
	
}
