/*
 * Shows up to nine image paths in a grid. Each image loads through BitmapUtils, and every cell
 * except the add-picture entry gets a delete button. getView reuses cells through a ViewHolder
 * kept as the tag, then binds the image and a new click listener for that position. A delete
 * removes the path from the public imgUrl list, which the caller may also edit. It then calls
 * Utility with the parent grid and 3, and notifies the grid so it redraws from the shorter list.
 */
package com.newland.iot.fiotje.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.newland.iot.core.view.Utility;
import com.newland.iot.fiotje.R;

import java.util.List;

// 作业图片列表，最多显示9张
public class WorkEntryPicAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public List<String> imgUrl;
    private Context mContext;
    private BitmapUtils bitmapUtils;

    public WorkEntryPicAdapter(Context context , List<String> data){
        mContext=context;
        inflater = LayoutInflater.from(context);
        imgUrl=data;


        // The same error drawable appears while an image loads and when loading fails. RGB_565
        // stores two bytes per pixel instead of four.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_error);	//加载中默认显示图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_error);	//加载失败默认显示图片
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

    }

    @Override
    public int getCount() {
        // Paths past the ninth stay in the list but are not shown: 12 paths give a count of 9, and
        // 4 paths give 4.
        return imgUrl.size()<=9?imgUrl.size():9;
    }

    @Override
    public Object getItem(int position) {
        return imgUrl.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_work_entry_pic_gv, null);
            viewHolder = new ViewHolder();
            viewHolder.imgvPic = (ImageView) convertView.findViewById(R.id.imgv_pic);
            viewHolder.imgvDelete = (ImageView) convertView.findViewById(R.id.imgv_delete_pic);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bitmapUtils.display(viewHolder.imgvPic, imgUrl.get(position));

        // “添加图片”项不显示删除按钮
        if (imgUrl.get(position).equals("assets/img/work_pic_add.png")){
            viewHolder.imgvDelete.setVisibility(View.GONE);
        } else {
            viewHolder.imgvDelete.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind, so a recycled cell deletes its current position
        // rather than the one it first held. The parent must be a GridView or the cast fails.
        viewHolder.imgvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                imgUrl.remove(position);
                Utility.setGridViewHeightBasedOnChildren((GridView) parent, 3);
                notifyDataSetChanged();
			}
        });

        return convertView;
    }

    class ViewHolder {

        public ImageView imgvPic, imgvDelete;

    }

}
