/*
 * Enables the given SwipeRefreshLayout only while the list is at its top: on every scroll
 * callback, item 0 must be the first visible item and its view must not have scrolled above the
 * list's top padding, and a list with no child views also counts as at the top.
 */
package cn.eldario.sz.newhome.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滚动监听：只有列表滚到顶部时才允许下拉刷新，
 * 否则向上滑列表会被SwipeRefreshLayout当成下拉刷新
 */
public class SwipeListViewOnScrollListener implements AbsListView.OnScrollListener {

    private SwipeRefreshLayout mSwipeView;

    public SwipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
        this.mSwipeView = swipeView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstView = view.getChildAt(0);
        boolean atTop = firstVisibleItem == 0 && (firstView == null || firstView.getTop() >= view.getPaddingTop());
        mSwipeView.setEnabled(atTop);
    }
}
