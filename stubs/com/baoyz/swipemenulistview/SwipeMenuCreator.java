// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), early API: fills the
// menu a row reveals when swiped.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
