/*
 * Binds a list of work menu entries to grid cells, each showing the work name and an icon. Cells
 * are inflated once and reused through a ViewHolder in the tag. Each bind sets the name and asks
 * BitmapUtils to load the icon. WorkMenuByTypeAdapter builds one of these adapters for the grid
 * inside each work-type row.
 */
package com.newland.iot.fiotje.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.util.List;

public class WorkMenuAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ListMenuInfo.Work> listMenuData;
    private Context context;
    private BitmapUtils bitmapUtils;

    public WorkMenuAdapter(Context context , List<ListMenuInfo.Work> listData){
        this.context=context;
        inflater = LayoutInflater.from(context);
        listMenuData = listData;

        // The icon drawable shows while an image loads and when loading fails. RGB_565 halves each
        // bitmap's memory compared with ARGB_8888.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.zhib_icon);	//加载中默认显示图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.zhib_icon);	//加载失败默认显示图片
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
        return listMenuData != null ? listMenuData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listMenuData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_work_menu, null);

            viewHolder = new ViewHolder();
            viewHolder.tvWorkName = (TextView) convertView.findViewById(R.id.tv_work_name);
            viewHolder.imgWorkPic = (ImageView) convertView.findViewById(R.id.img_work_picture);
            
            convertView.setTag(viewHolder);  
        }else {
            viewHolder = (ViewHolder) convertView.getTag();  
        }

        viewHolder.tvWorkName.setText(listMenuData.get(position).work_name);

        // The image field holds only a file name. The prefix turns, for example, plough.png into
        // assets/img/plough.png, which is the path BitmapUtils loads.
        bitmapUtils.display(viewHolder.imgWorkPic, "assets/img/" + listMenuData.get(position).image);

        return convertView;
    }

    class ViewHolder {

        public TextView tvWorkName;
        public ImageView imgWorkPic;

    }

}
