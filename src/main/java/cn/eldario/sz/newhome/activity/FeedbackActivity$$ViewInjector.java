/*
 * Binds FeedbackActivity's views: the et_content field, the back button to turnBack and the commit
 * button to feedBack. Each id is looked up as required, so a layout missing any of them fails
 * during inject. Clicks go through DebouncingOnClickListener, which drops rapid repeat clicks.
 */
package cn.eldario.sz.newhome.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class FeedbackActivity$$ViewInjector<T extends cn.eldario.sz.newhome.activity.FeedbackActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.et_content, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.tv_common_back, "method 'turnBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.turnBack();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_commit, "method 'feedBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.feedBack();
        }
      });
  }

  /**
   * Only the field is cleared. The click listeners stay on their views.
   */
  @Override public void reset(T target) {
    target.etContent = null;
  }
}
