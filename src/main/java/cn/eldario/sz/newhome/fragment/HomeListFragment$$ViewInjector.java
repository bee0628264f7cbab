/*
 * Binds the list view and the swipe refresh layout of HomeListFragment to its fields when
 * ButterKnife.inject is called, and clears them again in reset.
 */
package cn.eldario.sz.newhome.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.eldario.sz.R;

public class HomeListFragment$$ViewInjector<T extends HomeListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the inflated layout; the field text is
    // used in that error message.
    view = (View) finder.findRequiredView(source, R.id.home_talk_listview, "field 'conListView'");
    target.conListView = (ListView) finder.castView(view, R.id.home_talk_listview, "field 'conListView'");
    view = (View) finder.findRequiredView(source, R.id.home_talk_refreshlayout, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.home_talk_refreshlayout, "field 'mRefreshLayout'");
  }

  /**
   * Nulls both fields so the fragment holds no references to destroyed views.
   */
  @Override public void reset(T target) {
    target.conListView = null;
    target.mRefreshLayout = null;
  }
}
