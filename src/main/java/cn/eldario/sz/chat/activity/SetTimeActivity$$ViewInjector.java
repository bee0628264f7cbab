/*
 * Binds the twelve view fields of SetTimeActivity to views in an inflated layout, and clears them
 * again. inject looks up each resource id in the given source, casts the view it finds to the
 * field's declared type and stores it on the target. reset sets every one of those fields back to
 * null.
 */
package cn.eldario.sz.chat.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.view.SetTimeKG;
import cn.eldario.sz.chat.view.SetTimeKGHW;
import cn.eldario.sz.chat.view.SetTimeKGKJ;

public class SetTimeActivity$$ViewInjector<T extends SetTimeActivity> implements ButterKnife.Injector<T> {
  /**
   * The quoted strings only name the field in the error that findRequiredView or castView raises
   * when an id is missing from the source or its view has another type. So a missing view fails
   * here, not later as a null field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cb_quickly, "field 'cb_quickly'");
    target.cb_quickly = (CheckBox) finder.castView(view, R.id.cb_quickly, "field 'cb_quickly'");
    view = finder.findRequiredView(source, R.id.tv_time_quickly, "field 'tv_time_quickly'");
    target.tv_time_quickly = (TextView) finder.castView(view, R.id.tv_time_quickly, "field 'tv_time_quickly'");
    view = finder.findRequiredView(source, R.id.cb_late, "field 'cb_late'");
    target.cb_late = (CheckBox) finder.castView(view, R.id.cb_late, "field 'cb_late'");
    view = finder.findRequiredView(source, R.id.tv_time_late, "field 'tv_time_late'");
    target.tv_time_late = (TextView) finder.castView(view, R.id.tv_time_late, "field 'tv_time_late'");
    view = finder.findRequiredView(source, R.id.cb_onetime, "field 'cb_onetime'");
    target.cb_onetime = (CheckBox) finder.castView(view, R.id.cb_onetime, "field 'cb_onetime'");
    view = finder.findRequiredView(source, R.id.tv_time_onetime, "field 'tv_time_onetime'");
    target.tv_time_onetime = (TextView) finder.castView(view, R.id.tv_time_onetime, "field 'tv_time_onetime'");
    view = finder.findRequiredView(source, R.id.rl_quickly, "field 'rl_quickly'");
    target.rl_quickly = (RelativeLayout) finder.castView(view, R.id.rl_quickly, "field 'rl_quickly'");
    view = finder.findRequiredView(source, R.id.rl_late, "field 'rl_late'");
    target.rl_late = (RelativeLayout) finder.castView(view, R.id.rl_late, "field 'rl_late'");
    view = finder.findRequiredView(source, R.id.rl_onetime, "field 'rl_onetime'");
    target.rl_onetime = (RelativeLayout) finder.castView(view, R.id.rl_onetime, "field 'rl_onetime'");
    // The last three views are cast to the activity's own setting panel classes, so the layout
    // must declare these ids with those view classes.
    view = finder.findRequiredView(source, R.id.rl_kg, "field 'rl_kg'");
    target.rl_kg = (SetTimeKG) finder.castView(view, R.id.rl_kg, "field 'rl_kg'");
    view = finder.findRequiredView(source, R.id.rl_kghw, "field 'rl_kghw'");
    target.rl_kghw = (SetTimeKGHW) finder.castView(view, R.id.rl_kghw, "field 'rl_kghw'");
    view = finder.findRequiredView(source, R.id.rl_kgkj, "field 'rl_kgkj'");
    target.rl_kgkj = (SetTimeKGKJ) finder.castView(view, R.id.rl_kgkj, "field 'rl_kgkj'");
  }

  /**
   * Nulls the same twelve fields that inject fills; the target must be injected again before any
   * of these views is used.
   */
  @Override public void reset(T target) {
    target.cb_quickly = null;
    target.tv_time_quickly = null;
    target.cb_late = null;
    target.tv_time_late = null;
    target.cb_onetime = null;
    target.tv_time_onetime = null;
    target.rl_quickly = null;
    target.rl_late = null;
    target.rl_onetime = null;
    target.rl_kg = null;
    target.rl_kghw = null;
    target.rl_kgkj = null;
  }
}
