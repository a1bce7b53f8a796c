/*
 * Stacks a four-column GridView over a hidden progress bar and listens to the grid's scrolling
 * itself. When scrolling stops with the last cell visible, it marks a refresh as running, shows
 * the bar and calls the listener. The refreshing flag blocks further calls until onRefreshComplete
 * clears it, so the listener must call that when loading ends.
 */
package obvarex.p2pwificam.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A GridView with a progress indicator below it. Scrolling to the end of the grid starts a
 * refresh (onRefresh) and shows the indicator until onRefreshComplete.
 */
public class PullToRefreshGridView extends LinearLayout implements AbsListView.OnScrollListener {

	private GridView gridView;
	private ProgressBar footerProgress;
	private OnRefreshListener listener = null;
	private boolean refreshing = false;

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		gridView = new GridView(context);
		gridView.setNumColumns(4);
		gridView.setOnScrollListener(this);
		// Height 0 with weight 1 lets the grid take all the space left above the progress bar.
		addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		footerProgress = new ProgressBar(context);
		footerProgress.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(footerProgress, lp);
	}

	public GridView getRefreshableView() {
		return gridView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		footerProgress.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count check keeps an empty grid, whose last visible position can be -1, from
		// matching getCount() - 1.
		if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1 && !refreshing) {
			refreshing = true;
			footerProgress.setVisibility(View.VISIBLE);
			// Without a listener the bar still shows, and it stays until onRefreshComplete.
			if (listener != null)
				listener.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
