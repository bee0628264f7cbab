/*
 * Binds a ModelActivity's views to its fields and routes three tab clicks to its methods, using
 * ButterKnife's Finder to look each view up in the given source. inject fills every field from the
 * layout and attaches the click listeners, and reset only clears the fields again. Every lookup is
 * required, so inject can only run once the layout holding all these ids is in place.
 */
package cn.eldario.sz.chat.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

/**
 * The type parameter lets the same injector fill any subclass of ModelActivity, since it only
 * touches fields and methods declared there.
 */
public class ModelActivity$$ViewInjector<T extends cn.eldario.sz.chat.activity.ModelActivity> implements ButterKnife.Injector<T> {
  /**
   * Each field follows the same two steps: findRequiredView fails with the quoted description if
   * the id is absent, and castView converts the view to the field's declared type, also naming the
   * field if the cast fails.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.modelxml_lv, "field 'modelxml_lv'");
    target.modelxml_lv = finder.castView(view, R.id.modelxml_lv, "field 'modelxml_lv'");
    view = finder.findRequiredView(source, R.id.include_left, "field 'include_left'");
    // No cast is needed here because include_left is declared as a plain View.
    target.include_left = view;
    view = finder.findRequiredView(source, R.id.include_right, "field 'include_right'");
    target.include_right = finder.castView(view, R.id.include_right, "field 'include_right'");
    view = finder.findRequiredView(source, R.id.view_timing_order, "field 'viewTimeOrder'");
    target.viewTimeOrder = finder.castView(view, R.id.view_timing_order, "field 'viewTimeOrder'");
    view = finder.findRequiredView(source, R.id.model_checkbox, "field 'model_checkbox'");
    target.model_checkbox = finder.castView(view, R.id.model_checkbox, "field 'model_checkbox'");
    view = finder.findRequiredView(source, R.id.rl_checkbox, "field 'rl_checkbox'");
    target.rl_checkbox = finder.castView(view, R.id.rl_checkbox, "field 'rl_checkbox'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.iv_time, "field 'ivTime'");
    target.ivTime = finder.castView(view, R.id.iv_time, "field 'ivTime'");
    view = finder.findRequiredView(source, R.id.tv_sence, "field 'tvScene'");
    target.tvScene = finder.castView(view, R.id.tv_sence, "field 'tvScene'");
    view = finder.findRequiredView(source, R.id.iv_sence, "field 'ivScene'");
    target.ivScene = finder.castView(view, R.id.iv_sence, "field 'ivScene'");
    view = finder.findRequiredView(source, R.id.tv_todo, "field 'tvTodo'");
    target.tvTodo = finder.castView(view, R.id.tv_todo, "field 'tvTodo'");
    view = finder.findRequiredView(source, R.id.iv_todo, "field 'ivTodo'");
    target.ivTodo = finder.castView(view, R.id.iv_todo, "field 'ivTodo'");
    // The description names both the field and the click method because this one view is stored in
    // llTodo and also receives the showTodo listener.
    view = finder.findRequiredView(source, R.id.ll_todo, "field 'llTodo' and method 'showTodo'");
    target.llTodo = finder.castView(view, R.id.ll_todo, "field 'llTodo'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap calls the tab method once; the same applies when ModelActivity triggers llTodo with
    // performClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showTodo();
        }
      });
    view = finder.findRequiredView(source, R.id.modelxml_delete01, "field 'btnDelete'");
    target.btnDelete = finder.castView(view, R.id.modelxml_delete01, "field 'btnDelete'");
    view = finder.findRequiredView(source, R.id.modelxml_add, "field 'btnAdd'");
    target.btnAdd = finder.castView(view, R.id.modelxml_add, "field 'btnAdd'");
    view = finder.findRequiredView(source, R.id.modelxml_yes, "field 'btnExecute'");
    target.btnExecute = finder.castView(view, R.id.modelxml_yes, "field 'btnExecute'");
    view = finder.findRequiredView(source, R.id.modelxml_save, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.modelxml_save, "field 'btnSave'");
    view = finder.findRequiredView(source, R.id.tv_clear, "field 'tvClear'");
    target.tvClear = finder.castView(view, R.id.tv_clear, "field 'tvClear'");
    // ll_time and ll_sence have no fields, so they are looked up only to attach a listener and
    // nothing is cleared for them in reset.
    view = finder.findRequiredView(source, R.id.ll_time, "method 'showTime'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showTime();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_sence, "method 'showScene'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showScene();
        }
      });
  }

  /**
   * Only the injected fields are nulled; the click listeners set in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.modelxml_lv = null;
    target.include_left = null;
    target.include_right = null;
    target.viewTimeOrder = null;
    target.model_checkbox = null;
    target.rl_checkbox = null;
    target.tvTime = null;
    target.ivTime = null;
    target.tvScene = null;
    target.ivScene = null;
    target.tvTodo = null;
    target.ivTodo = null;
    target.llTodo = null;
    target.btnDelete = null;
    target.btnAdd = null;
    target.btnExecute = null;
    target.btnSave = null;
    target.tvClear = null;
  }
}
