/*
 * Binds SettingElecActivity's ListView with id listview to mListView, and routes back-button
 * clicks to turnBack through a DebouncingOnClickListener, which drops rapid repeats. Both views
 * are required, so inject fails if either id is absent.
 */
package cn.eldario.sz.newhome.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class SettingElecActivity$$ViewInjector<T extends cn.eldario.sz.newhome.activity.SettingElecActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.tv_common_back, "method 'turnBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.turnBack();
        }
      });
  }

  /**
   * Only mListView is cleared. The back listener stays attached.
   */
  @Override public void reset(T target) {
    target.mListView = null;
  }
}
