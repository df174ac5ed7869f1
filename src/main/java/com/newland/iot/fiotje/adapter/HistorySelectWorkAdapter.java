/*
 * Feeds a grid of work items. Each cell shows a Work's work_name and an image that xUtils
 * BitmapUtils loads from URLs.GET_IMG_URL joined with the item's image path. The list given to the
 * constructor is kept as is and read on every call, so changes to it appear after
 * notifyDataSetChanged. Cells are recycled through a ViewHolder held in each view's tag.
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
import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.util.List;

public class HistorySelectWorkAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context context;

	private List<ListMenuInfo.Work> listMenuData;

	private BitmapUtils bitmapUtils;

	public HistorySelectWorkAdapter(Context context,
			List<ListMenuInfo.Work> listMenuData) {

		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listMenuData = listMenuData;
		// Each adapter owns one BitmapUtils. The vegetables drawable is shown while an image loads
		// and when a load fails. RGB_565 needs 2 bytes per pixel instead of ARGB_8888's 4, at the
		// cost of transparency.
		this.bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.vegetables);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.vegetables);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

	}

	@Override
	public int getCount() {

		// A null list gives an empty grid, and getItem and getView are only asked for positions
		// below this count.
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A new cell is inflated without a parent, and its two child views are stored in a holder
		// on the tag, so recycled cells skip findViewById.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_grid_work_menu, null);

			viewHolder = new ViewHolder();
			viewHolder.tvWorkName = (TextView) convertView
					.findViewById(R.id.tv_work_name);
			viewHolder.imgWorkPic = (ImageView) convertView
					.findViewById(R.id.img_work_picture);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Text and image are set on every call, whether the cell is new or recycled, so a reused
		// cell never keeps the previous item's content.
		viewHolder.tvWorkName.setText(listMenuData.get(position).work_name);

		// The image path is appended straight to the base URL with no separator added, so one of
		// the two has to supply the slash.
		bitmapUtils.display(viewHolder.imgWorkPic, URLs.GET_IMG_URL
				+ listMenuData.get(position).image);

		return convertView;
	}

	class ViewHolder {

		public ImageView imgWorkPic;

		public TextView tvWorkName;
	}

}
