/*
 * Connects TimeListView to the views in its inflated layout: inject looks up each id in source,
 * stores seven of the views in the target's fields and sets click listeners on six of them that
 * call the target's handler methods. inject has to run after the layout is inflated, because every
 * lookup is required. reset later clears the stored references.
 */
package cn.eldario.sz.chat.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;
import cn.eldario.sz.widget.FButton;
import cn.eldario.sz.widget.swaplistview.SwipeMenuListView;

public class TimeListView$$ViewInjector<T extends TimeListView> implements ButterKnife.Injector<T> {
  /**
   * Each view is cast to its field's declared type: SwipeMenuListView, CheckBox, TextView or
   * FButton. A view of a different class therefore fails at inject time rather than at first use.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source. The quoted text names the field
    // or method in that error.
    view = finder.findRequiredView(source, R.id.modelxml_lv, "field 'swipeListView'");
    target.swipeListView = finder.castView(view, R.id.modelxml_lv, "field 'swipeListView'");
    view = finder.findRequiredView(source, R.id.model_checkbox, "field 'modelCheckbox'");
    target.modelCheckbox = finder.castView(view, R.id.model_checkbox, "field 'modelCheckbox'");
    view = finder.findRequiredView(source, R.id.tv_clear, "field 'tvClear' and method 'clearAll'");
    target.tvClear = finder.castView(view, R.id.tv_clear, "field 'tvClear'");
    // The debouncing listener drops a repeat click that arrives before the previous one is
    // handled. A quick double tap therefore cannot, for example, open the add screen twice or send
    // two execute requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clearAll();
        }
      });
    view = finder.findRequiredView(source, R.id.modelxml_delete01, "field 'btnDelete' and method 'deleteSelectedTimes'");
    target.btnDelete = finder.castView(view, R.id.modelxml_delete01, "field 'btnDelete'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.deleteSelectedTimes();
        }
      });
    view = finder.findRequiredView(source, R.id.modelxml_add, "field 'btnAdd' and method 'addTiming'");
    target.btnAdd = finder.castView(view, R.id.modelxml_add, "field 'btnAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addTiming();
        }
      });
    view = finder.findRequiredView(source, R.id.modelxml_yes, "field 'btnExecute' and method 'executeSelectedTime'");
    target.btnExecute = finder.castView(view, R.id.modelxml_yes, "field 'btnExecute'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.executeSelectedTime();
        }
      });
    view = finder.findRequiredView(source, R.id.modelxml_save, "field 'btnSave' and method 'saveToSence'");
    target.btnSave = finder.castView(view, R.id.modelxml_save, "field 'btnSave'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.saveToSence();
        }
      });
    // rl_checkbox is bound only to a handler and gets no field. Tapping anywhere in that row
    // toggles select all, not just the checkbox itself.
    view = finder.findRequiredView(source, R.id.rl_checkbox, "method 'selectAll'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.selectAll();
        }
      });
  }

  /**
   * Only the seven field references are cleared. The click listeners set in inject stay attached
   * to the views.
   */
  @Override public void reset(T target) {
    target.swipeListView = null;
    target.modelCheckbox = null;
    target.tvClear = null;
    target.btnDelete = null;
    target.btnAdd = null;
    target.btnExecute = null;
    target.btnSave = null;
  }
}
