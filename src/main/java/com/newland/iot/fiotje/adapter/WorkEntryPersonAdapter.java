/*
 * Binds a list of people to grid cells that show each person's name and whether that person is
 * checked. The grid calls getCount, then getView for each position. getView inflates a cell once,
 * keeps its views in a ViewHolder stored as the cell's tag, and on reuse only rebinds the name and
 * the checked styling from the list. The list is held by reference, so changes the caller makes to
 * it appear once the grid refreshes.
 */
package com.newland.iot.fiotje.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.PersonResponse;

import java.util.List;

// 选择人员界面
public class WorkEntryPersonAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PersonResponse.Person> mPersonList;
    private Context mContext;

    public WorkEntryPersonAdapter(Context context , List<PersonResponse.Person> data){
        mContext=context;
        inflater = LayoutInflater.from(context);
        mPersonList = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid never calls getItem or getView, and those can
        // index the list without their own null check.
        return mPersonList != null ? mPersonList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPersonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_person, null);  
            viewHolder = new ViewHolder();
            viewHolder.tvPersonName = (TextView) convertView.findViewById(R.id.tv_work_name);
            viewHolder.imgCheckPic = (ImageView) convertView.findViewById(R.id.img_work_picture);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvPersonName.setText(mPersonList.get(position).name);

        // Both branches set the background and the text colour. A recycled cell otherwise keeps
        // the look of whichever person it showed last.
        if (mPersonList.get(position).isChecked()){
            convertView.setBackgroundResource(R.drawable.name_bg_pre);
            viewHolder.tvPersonName.setTextColor(mContext.getResources().getColor(R.color.person_text_pre));
        } else {
            convertView.setBackgroundResource(R.drawable.name_bg_nor);
            viewHolder.tvPersonName.setTextColor(mContext.getResources().getColor(R.color.person_text_nor));
        }

        return convertView;
    }

    class ViewHolder {

        public TextView tvPersonName;
        public ImageView imgCheckPic;

    }

}
