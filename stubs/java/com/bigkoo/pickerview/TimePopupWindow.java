/*
 * Stand-in for PickerView's TimePopupWindow, written for this app: a bottom popup with number pickers for the fields
 * of its Type that hands the picked Date to its OnTimeSelectListener on "确定".
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import java.util.Date;

public class TimePopupWindow extends PickerPopupWindow {

	public enum Type {
		ALL(true, true), YEAR_MONTH_DAY(true, false), HOURS_MINS(false, true);

		final boolean showsDate;
		final boolean showsTime;

		Type(boolean showsDate, boolean showsTime) {
			this.showsDate = showsDate;
			this.showsTime = showsTime;
		}
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	public final WheelTime wheelTime;
	private OnTimeSelectListener mListener;

	public TimePopupWindow(Context context, Type type) {
		this(context, new WheelTime(context, type));
	}

	private TimePopupWindow(Context context, WheelTime wheelTime) {
		super(context, wheelTime.view);
		this.wheelTime = wheelTime;
		wheelTime.setTime(new Date());
	}

	public void setTime(Date date) {
		wheelTime.setTime(date);
	}

	public void setRange(int startYear, int endYear) {
		wheelTime.setRange(startYear, endYear);
	}

	public void setCyclic(boolean cyclic) {
		wheelTime.setCyclic(cyclic);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		mListener = listener;
	}

	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		// A null date throws a NullPointerException in this stub, from Calendar.setTime, unlike
		// PickerView, which shows the current time when the date is null.
		wheelTime.setTime(date);
		wheelTime.updateLabels();
		showAtLocation(parent, gravity, x, y);
	}

	@Override
	void onConfirm() {
		if (mListener != null) {
			mListener.onTimeSelect(wheelTime.getTime());
		}
	}
}
