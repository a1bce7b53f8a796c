/*
 * Adds a non-selectable header with a hidden progress bar to a ListView and watches both touches
 * and scrolling. A release after a downward drag, with row 0 visible, starts a refresh. Stopping
 * with the last row visible starts a load-more. Each action has its own flag that blocks repeat
 * calls until stopRefresh or stopLoadMore clears it.
 */
package obvarex.p2pwificam.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * List with pull-down refresh. Row 0 is a header holding a progress indicator that shows while
 * a refresh runs: dragging down from the top by more than 60 dp and letting go calls onRefresh;
 * scrolling to the last row calls onLoadMore. stopRefresh/stopLoadMore end those states.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface XListViewListener {
		void onRefresh();

		/**
		 * Default no-op, so listeners that only refresh need not implement it.
		 */
		default void onLoadMore() {
		}
	}

	private XListViewListener listener = null;
	private ProgressBar headerProgress;
	/**
	 * -1 means no press is being tracked; it is set on press and cleared on release or cancel.
	 */
	private float downY = -1;
	private boolean refreshing = false;
	private boolean loadingMore = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(View.GONE);
		header.addView(headerProgress);
		// The header counts in list positions, so adapter item n sits at list position n + 1.
		addHeaderView(header, null, false);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loadingMore = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float pulled = ev.getY() - downY;
			// The threshold is in dp, so it is 120 pixels on a density-2 screen. downY >= 0 skips
			// releases with no tracked press.
			if (downY >= 0 && getFirstVisiblePosition() == 0
					&& pulled > 60 * getResources().getDisplayMetrics().density && !refreshing) {
				refreshing = true;
				headerProgress.setVisibility(View.VISIBLE);
				if (listener != null)
					listener.onRefresh();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		// Always passes the event on, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getFirstVisiblePosition() > 0 && !loadingMore) {
			loadingMore = true;
			if (listener != null)
				listener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
