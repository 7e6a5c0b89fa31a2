/*
 * Turns vertical finger movement into either a growing header at the top or an accumulated upward
 * pull at the end, and on release starts a refresh or a load. onTouchEvent tracks the last raw Y
 * and resizes the header through setHeaderHeight. On release it calls startRefresh or
 * startLoadMore, which set their flag and notify the listener. The owner must call stopRefresh or
 * stopLoadMore when its work ends, because until then the same action cannot start again.
 */
package com.brivevex.redefine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.R;

/**
 * A list that refreshes when pulled down past its header and loads more when pulled up at its
 * end (or when its footer is tapped). It has exactly one header view and one footer view.
 */
public class PullListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/* how far a pull must go, in dp, before it counts */
	private static final int PULL_DP = 60;

	/* a pull moves the header by this part of the finger's way */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;

	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private View headerArrow;
	private View headerProgress;

	private View footer;
	private View footerContent;
	private TextView footerHint;
	private View footerProgress;

	/**
	 * This threshold, in pixels, applies in both directions: 60 dp times the screen density, for
	 * example 120 px at density 2.
	 */
	private final int pullHeight;
	/**
	 * A value of -1 means no gesture is being tracked; the next move then starts from its own
	 * position, so its first dy is 0.
	 */
	private float lastY = -1;
	/**
	 * Total upward finger travel in pixels while the last row is visible; it is reset on each down
	 * and on release.
	 */
	private float pulledUp = 0;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean pullLoadEnable = false;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullHeight = (int) (PULL_DP * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.pull_listview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		setHeaderHeight(0);
		addHeaderView(header);

		footer = inflater.inflate(R.layout.pull_listview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setVisibility(View.GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added here, and only once, rather than in the constructor; without a
		// setAdapter call it never appears.
		if (getFooterViewsCount() == 0) {
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		showHeaderState();
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.pull_listview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1)
				lastY = ev.getRawY();
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// A downward move at the top starts a pull, and while the header shows, upward moves
			// shrink it. The header grows by dy / 1.8, so 90 px of finger travel adds 50 px; at
			// density 2, passing the 120 px threshold takes about 216 px.
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || dy > 0)) {
				setHeaderHeight((int) (headerHeight() + dy / PULL_RATIO));
				showHeaderState();
				setSelection(0);
				// the pull takes the gesture: the list lets go of the press, so the release taps no row
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				// Returning here skips super.onTouchEvent(ev), so the list does not also scroll by
				// the same move.
				return true;
			}
			// dy is negative here, so subtracting it adds the upward distance. It only counts
			// while the last position is visible and no load is running.
			if (pullLoadEnable && !loading
					&& getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				pulledUp -= dy;
				footerHint.setText(pulledUp > pullHeight ? R.string.pull_listview_footer_hint_ready
						: R.string.pull_listview_footer_hint_normal);
			}
			break;
		// Any other action, such as up or cancel, ends the gesture. A header taller than
		// pullHeight starts a refresh and a shorter one snaps shut; otherwise, a long enough
		// upward pull starts a load.
		default:
			lastY = -1;
			if (!refreshing && headerHeight() > 0) {
				if (headerHeight() > pullHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (pulledUp > pullHeight) {
				startLoadMore();
			}
			pulledUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderHeight(pullHeight);
		showHeaderState();
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/**
	 * Tapping the footer also reaches this method, so it checks both flags itself; a second call
	 * while loading does nothing.
	 */
	private void startLoadMore() {
		if (!pullLoadEnable || loading)
			return;
		loading = true;
		footerHint.setVisibility(View.GONE);
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void showHeaderState() {
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		headerArrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		if (refreshing) {
			headerHint.setText(R.string.pull_listview_header_hint_loading);
		} else if (headerHeight() > pullHeight) {
			headerHint.setText(R.string.pull_listview_header_hint_ready);
		} else {
			headerHint.setText(R.string.pull_listview_header_hint_normal);
		}
	}

	private int headerHeight() {
		return headerContent.getLayoutParams().height;
	}

	/**
	 * Clamped at 0, because negative layout heights mean MATCH_PARENT (-1) or WRAP_CONTENT (-2)
	 * and would show the header at full size.
	 */
	private void setHeaderHeight(int height) {
		headerContent.getLayoutParams().height = Math.max(0, height);
		headerContent.requestLayout();
	}
}
