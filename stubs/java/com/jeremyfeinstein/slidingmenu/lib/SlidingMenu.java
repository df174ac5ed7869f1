/*
 * Stand-in for SlidingMenu's SlidingMenu, written for this app: a frame holding the screen's content and a menu view
 * that toggle() or a sideways swipe shows over the content at the left or right edge.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mContent;
	private final FrameLayout mMenu;
	private final int mSlop;

	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset;
	private int mBehindWidth;
	private boolean mMenuShowing;

	private float mDownX;
	private float mDownY;
	private boolean mSwipeDone;

	public SlidingMenu(Context context) {
		super(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenu = new FrameLayout(context);
		mMenu.setBackgroundColor(Color.WHITE);
		// Taps on the open menu's empty parts must not reach the content below it.
		mMenu.setClickable(true);
		mMenu.setVisibility(View.GONE);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	public void setMode(int mode) {
		mMode = mode;
		((LayoutParams) mMenu.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	/** The open menu leaves this many pixels of the content uncovered. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		mBehindWidth = 0;
		requestLayout();
	}

	public void setBehindWidthRes(int res) {
		mBehindWidth = getResources().getDimensionPixelSize(res);
		requestLayout();
	}

	/** The menu appears at once, so there is no slide to fade over. */
	public void setFadeDegree(float degree) {
	}

	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, false));
	}

	public void setMenu(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view);
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		mContent.removeAllViews();
		mContent.addView(view, params);
	}

	/** Moves the activity's content into this frame and puts this frame in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			mContent.addView(child);
		}
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		mMenuShowing = !mMenuShowing;
		mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mMenu.getLayoutParams().width = mBehindWidth > 0 ? mBehindWidth : Math.max(0, width - mBehindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swiped(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		swiped(ev);
		return mTouchMode == TOUCHMODE_FULLSCREEN;
	}

	/**
	 * A sideways drag past the touch slop from the menu's side opens it; the opposite drag closes it. Returns true
	 * when the drag has toggled the menu, so the rest of the gesture is kept from the views inside.
	 */
	private boolean swiped(MotionEvent ev) {
		if (mTouchMode != TOUCHMODE_FULLSCREEN) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwipeDone = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mSwipeDone || Math.abs(dx) <= mSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
				return mSwipeDone;
			}
			mSwipeDone = true;
			// A left menu is pulled out rightwards, a right menu leftwards.
			boolean opening = (mMode == LEFT) == (dx > 0);
			if (opening != mMenuShowing) {
				toggle();
			}
			return true;
		default:
			return mSwipeDone;
		}
	}
}
