/*
 * Connects msgListView and mRefreshLayout of the target fragment to the views with ids
 * home_talk_listview and root_swipe_view in the given source, and nulls both in reset.
 */
package cn.eldario.sz.newhome.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.eldario.sz.R;

public class HomeTalkFragment$$ViewInjector<T extends HomeTalkFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.home_talk_listview, "field 'msgListView'");
        // The quoted name labels the error raised if a view is absent or of the wrong type.
        target.msgListView = finder.castView(view, R.id.home_talk_listview, "field 'msgListView'");
        view = (View) finder.findRequiredView(source, R.id.root_swipe_view, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.root_swipe_view, "field 'mRefreshLayout'");
    }

    @Override
    public void reset(T target) {
        target.msgListView = null;
        target.mRefreshLayout = null;
    }
}
