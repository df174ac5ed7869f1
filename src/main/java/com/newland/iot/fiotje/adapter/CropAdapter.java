/*
 * Feeds a list view with crops, one built-in single-text row per crop showing its name. The list
 * can be swapped with setData, as for fuzzy search results, and the view then needs a refresh.
 */
package com.newland.iot.fiotje.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.newland.iot.fiotje.model.Crop;

import java.util.List;

/**
 * 农作物列表适配器，每行显示作物名称
 */
public class CropAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Crop> data;

	public CropAdapter(Context context, List<Crop> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows and getItem and getView are
		// not reached.
		return data == null ? 0 : data.size();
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
		if (convertView == null) {
			// The built-in layout's root is a TextView, which is why the row is cast straight to
			// it. Recycled rows skip this inflation.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(data.get(position).name);
		return convertView;
	}

	public List<Crop> getData() {
		return data;
	}

	// 替换为新的数据（如模糊查询结果），调用方需 notifyDataSetChanged
	public void setData(List<Crop> data) {
		this.data = data;
	}
}
