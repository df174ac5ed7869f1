/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase, written for this app: a vertical layout with a header
 * label, the refreshable view and a footer label. Dragging the view down at its start (or up at its end), as the
 * Mode allows, shows the label; letting go past a threshold calls the OnRefreshListener, and the label stays until
 * onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED(false, false), PULL_FROM_START(true, false), PULL_FROM_END(false, true), BOTH(true, true);

		final boolean fromStart;
		final boolean fromEnd;

		Mode(boolean fromStart, boolean fromEnd) {
			this.fromStart = fromStart;
			this.fromEnd = fromEnd;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final int mSlop;
	private final int mThreshold;

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private float mDownY;
	private LoadingLayout mPulling;
	private LoadingLayout mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (48 * getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first item from the top, so a downward drag is a pull. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last item to the bottom, so an upward drag is a pull. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				for (LoadingLayout layout : layouts()) {
					layout.lastUpdatedLabel = label;
				}
			}

			@Override
			public void setPullLabel(CharSequence label) {
				for (LoadingLayout layout : layouts()) {
					layout.pullLabel = label;
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				for (LoadingLayout layout : layouts()) {
					layout.refreshingLabel = label;
				}
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				for (LoadingLayout layout : layouts()) {
					layout.releaseLabel = label;
				}
			}

			private LoadingLayout[] layouts() {
				if (includeStart && includeEnd) {
					return new LoadingLayout[] { mHeader, mFooter };
				}
				return includeStart ? new LoadingLayout[] { mHeader }
						: includeEnd ? new LoadingLayout[] { mFooter } : new LoadingLayout[0];
			}
		};
	}

	/** True when the refresh under way was started from the header. */
	public boolean isHeaderShown() {
		return mRefreshing == mHeader;
	}

	public void onRefreshComplete() {
		mRefreshing = null;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return pull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pull(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
	}

	/** Follows a drag; returns true while it is a pull, so the refreshable view no longer gets it. */
	private boolean pull(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		boolean pulling = mPulling != null;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = null;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && mRefreshing == null) {
				if (dy > mSlop && mMode.fromStart && isReadyForPullStart()) {
					mPulling = mHeader;
				} else if (dy < -mSlop && mMode.fromEnd && isReadyForPullEnd()) {
					mPulling = mFooter;
				}
			}
			if (mPulling != null) {
				mPulling.show(Math.abs(dy) > mThreshold ? mPulling.releaseLabel : mPulling.pullLabel);
			}
			return mPulling != null;
		case MotionEvent.ACTION_UP:
			if (pulling && Math.abs(dy) > mThreshold) {
				mRefreshing = mPulling;
				mRefreshing.show(mRefreshing.refreshingLabel);
				mPulling = null;
				if (mListener != null) {
					mListener.onRefresh(this);
				}
				return true;
			}
			// fall through: a short pull is dropped
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				mPulling.setVisibility(View.GONE);
				mPulling = null;
			}
			return pulling;
		default:
			return pulling;
		}
	}

	/** The header or footer: one line of text for the pull's state, with the last-updated text under it. */
	static class LoadingLayout extends TextView {

		CharSequence pullLabel = "";
		CharSequence releaseLabel = "";
		CharSequence refreshingLabel = "";
		CharSequence lastUpdatedLabel = "";

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			int padding = (int) (8 * getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);
			setVisibility(View.GONE);
		}

		void show(CharSequence label) {
			setText(lastUpdatedLabel.length() == 0 ? label : label + "\n" + lastUpdatedLabel);
			setVisibility(View.VISIBLE);
		}
	}
}
