/*
 * Single-line search field that reports the IME search action and the Enter or Search keys to
 * OnSearchClickListener, consuming them when a listener is set. Its clear icon is the right
 * compound drawable. The icon shows only when clearing has been enabled through
 * onFocusChangeExtend, the field has focus and it holds text. The host must forward focus and text
 * changes through onFocusChangeExtend and afterTextChangedExtend, because the view does not listen
 * for them itself. Tapping the right padding area while the icon is shown empties the text.
 */
package com.newland.iot.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * 搜索输入框：软键盘"搜索"键或回车触发 OnSearchClickListener；
 * 获得焦点且有内容时右侧显示清除按钮，点击清空输入
 */
public class SearchEditText extends EditText {

	public interface OnSearchClickListener {
		void onSearchClick(View view);
	}

	private OnSearchClickListener mOnSearchClickListener;
	private Drawable mClearDrawable;
	// 是否启用清除按钮
	private boolean mShowClear = false;

	public SearchEditText(Context context) {
		super(context);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Bounds are set once here because setCompoundDrawables draws a drawable only at its
		// explicit bounds.
		mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
	}

	public void setOnSearchClickListener(OnSearchClickListener listener) {
		mOnSearchClickListener = listener;
	}

	@Override
	public void onEditorAction(int actionCode) {
		// Without a listener, the action falls through to EditText's default handling.
		if (actionCode == EditorInfo.IME_ACTION_SEARCH && mOnSearchClickListener != null) {
			mOnSearchClickListener.onSearchClick(this);
			return;
		}
		super.onEditorAction(actionCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)
				&& mOnSearchClickListener != null) {
			mOnSearchClickListener.onSearchClick(this);
			// Returning true consumes the key on key-down, so EditText does not handle Enter
			// itself.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 焦点变化时调用
	 * @param showClear 是否启用清除按钮
	 * @param hasFocus 是否获得焦点
	 * @param isSelected 当前内容是否已从列表中选中；失去焦点时未选中的输入被清空
	 */
	public void onFocusChangeExtend(boolean showClear, boolean hasFocus, boolean isSelected) {
		mShowClear = showClear;
		// Leaving the field with text that was not selected clears it. This setText also fires any
		// text watchers.
		if (!hasFocus && !isSelected && length() > 0) {
			setText("");
		}
		setClearIconVisible(hasFocus && length() > 0);
	}

	/**
	 * 内容变化后调用，刷新清除按钮
	 */
	public void afterTextChangedExtend(Editable s) {
		setClearIconVisible(hasFocus() && s.length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		// While clearing is disabled, the drawables are left as they are, so an icon shown earlier
		// stays until clearing is enabled again.
		if (!mShowClear) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		// Index 2 is the right drawable; the left, top and bottom drawables are kept.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击右侧清除按钮
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mClearDrawable
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			// Clearing happens only while the clear icon is the current right drawable. The hit
			// area runs from the right edge inward by the total right padding, which includes the
			// icon width.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
