package obvarex.p2pwificam.gridview;

/**
 * Called when the user asks a PullToRefreshGridView for more content.
 */
public interface OnRefreshListener {

	void onRefresh();

	/** Base for listeners that only override what they need. */
	class SimpleRefreshListener implements OnRefreshListener {
		public SimpleRefreshListener() {
		}

		/**
		 * Does nothing. A subclass overrides it to load content.
		 */
		@Override
		public void onRefresh() {
		}
	}
}
