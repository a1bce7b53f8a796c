package obvarex.p2pwificam.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List with pull-down refresh and load-more, as XListView, for listeners that handle both.
 */
public class XListViewMore extends XListView {

	public interface XListViewListener extends XListView.XListViewListener {
		/**
		 * Redeclared without a body, so implementers of this interface must supply onLoadMore.
		 */
		void onLoadMore();
	}

	public XListViewMore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
