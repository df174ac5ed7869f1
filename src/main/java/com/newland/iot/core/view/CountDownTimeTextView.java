/*
 * A TextView that counts down in one-second ticks, rewriting its own text on each tick with
 * CommonUtils.formatLongToTimeStr and reporting ticks and the end to an optional listener. setMsg
 * stores values that the finish callback hands back, read when the timer ends, so the latest call
 * wins. startCountDownTime replaces any running timer, and detaching from the window cancels it.
 */
package com.newland.iot.core.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.fiotje.model.FarmLand;

import java.util.List;

public class CountDownTimeTextView extends TextView {

	/**
	 * The one running timer; null when none is running, so a start or a detach cancels only a live
	 * one.
	 */
	CountDownTimer timer;
	private  onCountFinishListener listener;

	/**
	 * Passed to both listener callbacks so the listener can tell which countdown fired.
	 */
	int changeFlag;
	int positionLeft;
	int positionRight;
	List<FarmLand> mFarmLandRight;

	public CountDownTimeTextView(Context context) {
		super(context);
	}

	public CountDownTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownTimeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMsg(int changeFlag, int positionLeft, int positionRight,
			List<FarmLand> mFarmLandRight) {
		this.changeFlag = changeFlag;
		this.positionLeft = positionLeft;
		this.positionRight = positionRight;
		this.mFarmLandRight = mFarmLandRight;
	}

	public void startCountDownTime(long countDownTime) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// The extra 50 ms gives the timer slack, so the first tick reports slightly more than
		// countDownTime; for example, 10000 gives a 10050 ms timer.
		timer = new CountDownTimer(countDownTime + 50, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (listener != null) {
					// Passes the timer itself, so the listener can cancel it from inside a tick.
					listener.onCountTick(changeFlag, millisUntilFinished,
							this);
				}

				String formatLongToTimeStr = CommonUtils
						.formatLongToTimeStr(millisUntilFinished);
				CountDownTimeTextView.this.setText(formatLongToTimeStr);
			}

			@Override
			public void onFinish() {

				if (listener != null) {

					listener.onCountFinish(changeFlag, positionLeft,
							positionRight, mFarmLandRight);

				}

				// Clears the field so a later start or detach does not cancel a timer that has
				// already ended.
				timer = null;
			}
		};
		timer.start();
	}

	/**
	 * The screen holding this view is gone, so the running timer is cancelled and no longer calls
	 * back into it. Showing the view again binds and starts its countdown anew.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public interface onCountFinishListener {

		public void onCountTick(int changeFlag, long millisUntilFinished,
				CountDownTimer countDownTimer );

		public void onCountFinish();

		public void onCountFinish(int changeFlag, int positionLeft,
				int positionRight, List<FarmLand> mFarmLandRight);

	}

	/**
	 * Replaces the single listener; passing null stops all callbacks, but the text still updates.
	 */
	public void onCountFinishListener(onCountFinishListener listener) {
		this.listener = listener;
	}

}
