/*
 * Binds KGControllerPanel's view fields and click handlers to views in its inflated layout, and
 * clears those fields on reset. inject finds each view by id, casts it into its field, and gives
 * four views listeners that call the panel's matching method.
 */
package cn.eldario.sz.chat.control;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class KGControllerPanel$$ViewInjector<T extends KGControllerPanel> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from the
    // source, so every id here must exist in the layout.
    view = finder.findRequiredView(source, R.id.image_switch1, "field 'image_switch1'");
    target.image_switch1 = finder.castView(view, R.id.image_switch1, "field 'image_switch1'");
    view = finder.findRequiredView(source, R.id.tv_switch_off1, "field 'tv_switch_off1'");
    target.tv_switch_off1 = finder.castView(view, R.id.tv_switch_off1, "field 'tv_switch_off1'");
    view = finder.findRequiredView(source, R.id.tv_switch_on1, "field 'tv_switch_on1'");
    target.tv_switch_on1 = finder.castView(view, R.id.tv_switch_on1, "field 'tv_switch_on1'");
    view = finder.findRequiredView(source, R.id.image_device_name1, "field 'image_device_name'");
    target.image_device_name = finder.castView(view, R.id.image_device_name1, "field 'image_device_name'");
    view = finder.findRequiredView(source, R.id.tv_device_name1, "field 'tv_device_name1'");
    target.tv_device_name1 = finder.castView(view, R.id.tv_device_name1, "field 'tv_device_name1'");
    // The history view is both stored and clickable; the listener goes on the same view object
    // just cast into ll_history.
    view = finder.findRequiredView(source, R.id.chatdevice_profiles_linear1, "field 'll_history' and method 'onHistory'");
    target.ll_history = finder.castView(view, R.id.chatdevice_profiles_linear1, "field 'll_history'");
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, so quick
    // repeated taps do not each reach onHistory.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onHistory(p0);
        }
      });
    // The switch, centre and timing views get only listeners; no field holds them, so reset has
    // nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.chatdevice_onoff_linear1, "method 'onSwitch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSwitch(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_middle1, "method 'onCenter'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCenter(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.chatdevice_timing_linear1, "method 'onTime'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onTime(p0);
        }
      });
  }

  /**
   * Nulls only the six fields; the listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    target.image_switch1 = null;
    target.tv_switch_off1 = null;
    target.tv_switch_on1 = null;
    target.image_device_name = null;
    target.tv_device_name1 = null;
    target.ll_history = null;
  }
}
