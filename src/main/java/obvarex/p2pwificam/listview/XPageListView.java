package obvarex.p2pwificam.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Paged list: scrolling to the last row asks for the next page (onLoadMore); when enabled,
 * dragging down from the top by more than 60 dp asks for a refresh. No header or footer rows are
 * added, so positions match the adapter.
 */
public class XPageListView extends ListView implements AbsListView.OnScrollListener {

	public interface PageLoadListener {
		void onRefresh();

		void onLoadMore();
	}

	private PageLoadListener listener = null;
	/**
	 * Off by default. Pull-down refresh works only after setPageLoadListener(..., true).
	 */
	private boolean refreshEnabled = false;
	private float downY = -1;
	/**
	 * Only blocks a second refresh until stopRefresh. No indicator is shown for it.
	 */
	private boolean refreshing = false;
	private boolean loadingMore = false;

	public XPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setPageLoadListener(PageLoadListener listener, boolean refreshEnabled) {
		this.listener = listener;
		this.refreshEnabled = refreshEnabled;
	}

	public void stopRefresh() {
		refreshing = false;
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
			// The pull must exceed 60 dp, for example 180 px at density 3. Row 0 is adapter row 0
			// here, since there is no header.
			if (refreshEnabled && downY >= 0 && getFirstVisiblePosition() == 0
					&& pulled > 60 * getResources().getDisplayMetrics().density && !refreshing) {
				refreshing = true;
				if (listener != null)
					listener.onRefresh();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// An empty list never asks for a page. A list that fits the screen asks whenever a scroll
		// comes to rest, if no load is pending.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1 && !loadingMore) {
			// Cleared only by stopLoadMore. Until then, further stops at the bottom are ignored.
			loadingMore = true;
			if (listener != null)
				listener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
