/*
 * Stand-in for PickerView's WheelTime, written for this app: a row of number pickers for year, month, day, hour and
 * minute, of which the popup's Type shows some. Hidden fields keep the values of the date last set.
 * isShowHanziTopLabel puts 年/月/日/时/分 above the pickers.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelTime {

	public boolean isShowHanziTopLabel;

	final LinearLayout view;
	private final List<TextView> mLabels = new ArrayList<TextView>();
	private final List<NumberPicker> mPickers = new ArrayList<NumberPicker>();
	private final NumberPicker mYear;
	private final NumberPicker mMonth;
	private final NumberPicker mDay;
	private final NumberPicker mHour;
	private final NumberPicker mMinute;

	WheelTime(Context context, TimePopupWindow.Type type) {
		view = new LinearLayout(context);
		view.setGravity(Gravity.CENTER);
		mYear = addPicker(context, "年", 1990, 2100, type.showsDate);
		mMonth = addPicker(context, "月", 1, 12, type.showsDate);
		mDay = addPicker(context, "日", 1, 31, type.showsDate);
		mHour = addPicker(context, "时", 0, 23, type.showsTime);
		mMinute = addPicker(context, "分", 0, 59, type.showsTime);
		NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fixDays();
			}
		};
		mYear.setOnValueChangedListener(fixDays);
		mMonth.setOnValueChangedListener(fixDays);
		setCyclic(false);
	}

	private NumberPicker addPicker(Context context, String label, int min, int max, boolean shown) {
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER_HORIZONTAL);
		column.setVisibility(shown ? View.VISIBLE : View.GONE);
		TextView labelView = new TextView(context);
		labelView.setText(label);
		labelView.setVisibility(View.GONE);
		column.addView(labelView);
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		column.addView(picker);
		view.addView(column);
		mLabels.add(labelView);
		mPickers.add(picker);
		return picker;
	}

	/** Limits the day picker to the length of the picked month. */
	private void fixDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	void setTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		mYear.setValue(calendar.get(Calendar.YEAR));
		mMonth.setValue(calendar.get(Calendar.MONTH) + 1);
		fixDays();
		mDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		mHour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		mMinute.setValue(calendar.get(Calendar.MINUTE));
	}

	Date getTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue(), mHour.getValue(),
				mMinute.getValue());
		return calendar.getTime();
	}

	void setRange(int startYear, int endYear) {
		mYear.setMinValue(startYear);
		mYear.setMaxValue(endYear);
	}

	void setCyclic(boolean cyclic) {
		for (NumberPicker picker : mPickers) {
			picker.setWrapSelectorWheel(cyclic);
		}
	}

	void updateLabels() {
		for (TextView label : mLabels) {
			label.setVisibility(isShowHanziTopLabel ? View.VISIBLE : View.GONE);
		}
	}
}
