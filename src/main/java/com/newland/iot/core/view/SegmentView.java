/*
 * Two-segment toggle built in code. Each segment is an equally weighted TextView. A click selects
 * that segment, restyles both, then notifies the listener with position 0 or 1. No segment is
 * selected at creation, and the selection styling changes only through clicks, because select is
 * called only from the click handler.
 */
package com.newland.iot.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newland.iot.fiotje.R;

/**
 * 两段式切换控件（品种/批次），点击一段即选中该段并取消另一段
 */
public class SegmentView extends LinearLayout {

	public interface onSegmentViewClickListener {
		void onSegmentViewClick(View v, int position);
	}

	public TextView textView1;
	public TextView textView2;
	private onSegmentViewClickListener listener;

	public SegmentView(Context context) {
		this(context, null);
	}

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		textView1 = addSegment("品种", 0);
		textView2 = addSegment("批次", 1);
	}

	private TextView addSegment(String text, final int position) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		// 8dp converted to pixels, for example 16px at density 2.0.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		tv.setPadding(padding, padding, padding, padding);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restyles before notifying, so the listener already sees the new selected state.
				select(position);
				if (listener != null) {
					listener.onSegmentViewClick(v, position);
				}
			}
		});
		// Zero width with weight 1 splits the row evenly between the two segments.
		addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// Every new segment starts unselected: a white background with theme-color text.
		setStyle(tv, false);
		return tv;
	}

	// 选中第 position 段
	private void select(int position) {
		// A position other than 0 or 1 deselects both segments.
		setStyle(textView1, position == 0);
		setStyle(textView2, position == 1);
	}

	private void setStyle(TextView tv, boolean selected) {
		tv.setSelected(selected);
		// Colors are read from resources on every call; selected and unselected states simply swap
		// background and text colors.
		int theme = getResources().getColor(R.color.color_theme);
		int white = getResources().getColor(R.color.white);
		tv.setBackgroundColor(selected ? theme : white);
		tv.setTextColor(selected ? white : theme);
	}

	public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
		this.listener = listener;
	}
}
