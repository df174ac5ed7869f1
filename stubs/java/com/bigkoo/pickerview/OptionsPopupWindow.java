/*
 * Stand-in for PickerView's OptionsPopupWindow, written for this app: a bottom popup with one number picker over a
 * list of strings that hands the picked index to its OnOptionsSelectListener on "确定".
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class OptionsPopupWindow extends PickerPopupWindow {

	public interface OnOptionsSelectListener {
		/** Only the first level is offered, so option2 and options3 are always 0. */
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final NumberPicker mPicker;
	private OnOptionsSelectListener mListener;

	public OptionsPopupWindow(Context context) {
		this(context, new NumberPicker(context));
	}

	private OptionsPopupWindow(Context context, NumberPicker picker) {
		super(context, picker);
		mPicker = picker;
		mPicker.setWrapSelectorWheel(false);
	}

	public void setPicker(ArrayList<String> options) {
		mPicker.setDisplayedValues(null);
		mPicker.setMinValue(0);
		mPicker.setMaxValue(options.size() - 1);
		mPicker.setDisplayedValues(options.toArray(new String[0]));
		mPicker.setValue(0);
		mPicker.setWrapSelectorWheel(false);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		mListener = listener;
	}

	@Override
	void onConfirm() {
		if (mListener != null) {
			mListener.onOptionsSelect(mPicker.getValue(), 0, 0);
		}
	}
}
