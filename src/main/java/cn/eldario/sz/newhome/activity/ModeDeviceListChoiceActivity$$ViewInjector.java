/*
 * Wires ModeDeviceListChoiceActivity's three buttons: back to turnBack, fb_single_choice to
 * singleChoice and fb_all_choice to allChoice. No fields are bound. Each view is required, so a
 * missing id fails during inject, and DebouncingOnClickListener ignores clicks that come in quick
 * succession.
 */
package cn.eldario.sz.newhome.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class ModeDeviceListChoiceActivity$$ViewInjector<T extends cn.eldario.sz.newhome.activity.ModeDeviceListChoiceActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_common_back, "method 'turnBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.turnBack();
        }
      });
    view = finder.findRequiredView(source, R.id.fb_single_choice, "method 'singleChoice'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.singleChoice();
        }
      });
    view = finder.findRequiredView(source, R.id.fb_all_choice, "method 'allChoice'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.allChoice();
        }
      });
  }

  /**
   * Nothing to clear, since inject assigns no fields. The listeners stay attached.
   */
  @Override public void reset(T target) {
  }
}
