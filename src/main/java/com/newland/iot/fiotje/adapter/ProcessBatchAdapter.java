/*
 * Shows the day's batches in a list view, one built-in text row per batch name. The list object is
 * the caller's own, so changes the caller makes to it show once the adapter is notified. There is
 * no setter to replace the list.
 */
package com.newland.iot.fiotje.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.newland.iot.fiotje.model.BatchInfo;

import java.util.List;

/**
 * 当天批次列表适配器，每行显示批次名称；与调用方共用同一个列表
 */
public class ProcessBatchAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BatchInfo> data;

	public ProcessBatchAdapter(Context context, List<BatchInfo> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// Unlike CropAdapter, a null list is not tolerated here, so the list must be given.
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
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(data.get(position).getName());
		return convertView;
	}
}
