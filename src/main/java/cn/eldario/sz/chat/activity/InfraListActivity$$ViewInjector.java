/*
 * Binds InfraListActivity's annotated views from a source. inject looks up each required view by
 * id, casts it into the matching field, and hooks tv_common_back to turnBack through a debouncing
 * click listener. reset sets the five view fields back to null.
 */
package cn.eldario.sz.chat.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class InfraListActivity$$ViewInjector<T extends InfraListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so a missing view reports which binding
    // failed.
    view = finder.findRequiredView(source, R.id.tv_common_title, "field 'tvCommonTitle'");
    target.tvCommonTitle = finder.castView(view, R.id.tv_common_title, "field 'tvCommonTitle'");
    view = finder.findRequiredView(source, R.id.iv_common_more, "field 'ivCommonMore'");
    target.ivCommonMore = finder.castView(view, R.id.iv_common_more, "field 'ivCommonMore'");
    view = finder.findRequiredView(source, R.id.ll_common_more, "field 'llCommonMore'");
    target.llCommonMore = finder.castView(view, R.id.ll_common_more, "field 'llCommonMore'");
    view = finder.findRequiredView(source, R.id.tv_common_comp, "field 'tvCommonComp'");
    target.tvCommonComp = finder.castView(view, R.id.tv_common_comp, "field 'tvCommonComp'");
    view = finder.findRequiredView(source, R.id.rcv_infra, "field 'rcvInfra'");
    target.rcvInfra = finder.castView(view, R.id.rcv_infra, "field 'rcvInfra'");
    view = finder.findRequiredView(source, R.id.tv_common_back, "method 'turnBack'");
    // The debouncing listener collapses rapid repeated taps, so one burst does not call turnBack
    // several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.turnBack();
      }
    });
  }

  @Override public void reset(T target) {
    // Only the five field references are cleared; the listener set on the back view in inject
    // stays on that view.
    target.tvCommonTitle = null;
    target.ivCommonMore = null;
    target.llCommonMore = null;
    target.tvCommonComp = null;
    target.rcvInfra = null;
  }
}
