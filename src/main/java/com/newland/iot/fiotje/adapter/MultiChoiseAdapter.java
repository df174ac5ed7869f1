/*
 * Builds an editable list of entity values. Each row has a name, a unit, a number field and
 * minus/plus buttons that step the value by 1. Anything typed or stepped is written straight into
 * entity_value of the list item for that row, so callers read the results from the same list,
 * which is also exposed as the public entityValue field. Every getView call inflates a new row
 * with new listeners and never reuses convertView, so each watcher stays bound to the one position
 * it was created for.
 */
package com.newland.iot.fiotje.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.util.List;

public class MultiChoiseAdapter extends BaseAdapter {
	public List<ListMenuInfo.EntityValue> entityValue;
	private LayoutInflater mInflater;

	public MultiChoiseAdapter(Context context,
			List<ListMenuInfo.EntityValue> entityValue) {
		mInflater = LayoutInflater.from(context);
		this.entityValue = entityValue;
	}
	public int getCount() {
		// Unlike the other adapters, there is no null check here, so the list passed in must not
		// be null.
		return entityValue.size();
	}
	public Object getItem(int position) {
		return entityValue.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The listeners reach the holder through this final local. setTag stores it, but nothing
		// in this adapter reads it back.
		final ViewHolder holder = new ViewHolder();
		convertView =  mInflater.inflate(R.layout.item_work_entery_input_int, null);
		holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
		holder.tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
		holder.imgDecrease = (ImageView) convertView.findViewById(R.id.img_decrease);
		holder.etInput = (EditText) convertView.findViewById(R.id.et_number);
		holder.imgAdd = (ImageView) convertView.findViewById(R.id.img_add);
		convertView.setTag(holder);
		holder.imgDecrease.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Parses as a float, so a fractional value steps too: "2.5" becomes "1.5". Empty
				// text does nothing.
				String inputText = holder.etInput.getText().toString().trim();
				if (!TextUtils.isEmpty(inputText)) {
					float numInput;
					try {
						numInput = Float.parseFloat(inputText);
					} catch (NumberFormatException e) {
						return; // a lone "." is not a number yet
					}
					// Values below 1 are set to 0 rather than going negative, for example "0.4"
					// becomes "0.0". Float-to-string always keeps the decimal point.
					if (numInput >= 1) {
						numInput-=1;
					} else {
						numInput=0;
					}
					holder.etInput.setText(numInput+"");
				}
			}
		});
		holder.etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including the setText calls from both buttons and the
				// initial fill below, so the model always holds the field's trimmed text.
				entityValue.get(position).entity_value = holder.etInput.getText().toString().trim();
				// Empty text is stored as "" and, like a lone ".", leaves the minus button's background
				// unchanged.
				if(!entityValue.get(position).entity_value.equals("")){
					try {
						// For example "3" or "0.5" gives the active minus background, while "0" or
						// "0.0" gives jian_nor.
						if(Float.parseFloat(entityValue.get(position).entity_value)>0){
							holder.imgDecrease.setBackgroundResource(R.drawable.btn_jian_selector);
						} else {
							holder.imgDecrease.setBackgroundResource(R.drawable.jian_nor);
						}
					} catch (NumberFormatException e) {
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		holder.imgAdd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String inputText = holder.etInput.getText().toString().trim();
				if (!TextUtils.isEmpty(inputText)) {
					float numInput;
					try {
						numInput = Float.parseFloat(inputText);
					} catch (NumberFormatException e) {
						return; // a lone "." is not a number yet
					}
					// Any value of 0 or more goes up by 1, so "0" becomes "1.0". A negative value
					// such as "-2" jumps straight to "1.0".
					if (numInput >= 0) {
						numInput+=1;
					} else {
						numInput=1;
					}
					holder.etInput.setText(numInput+"");
				}
			}
		});
		holder.tvName.setText(entityValue.get(position).entity_name);
		holder.tvUnit.setText(entityValue.get(position).entity_unit_name);
		// The watcher is already attached here, so the text set is stored back: a row built again
		// shows the entry's value, and an entry without one starts at "0".
		holder.etInput.setText(TextUtils.isEmpty(entityValue.get(position).entity_value) ? "0" : entityValue.get(position).entity_value);

		return convertView;
	}

	public final class ViewHolder {
		public TextView  tvName,tvUnit;
		public ImageView imgDecrease,imgAdd;
		public EditText  etInput;
	}
}
