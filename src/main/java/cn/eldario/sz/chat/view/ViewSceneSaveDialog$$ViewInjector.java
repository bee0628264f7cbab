/*
 * Fills the fourteen view fields of a ViewSceneSaveDialog from views found by resource id, and
 * clears them again. inject looks up each view as required and then casts it to the field's
 * declared type. The quoted field name is passed along so that a missing or wrongly typed view can
 * be reported by field. reset nulls every field that inject assigns.
 */
package cn.eldario.sz.chat.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.eldario.sz.R;

public class ViewSceneSaveDialog$$ViewInjector<T extends cn.eldario.sz.chat.view.ViewSceneSaveDialog> implements ButterKnife.Injector<T>{
  /**
   * The single local view is reused for every field: each lookup is followed at once by the cast
   * into its field. So the fields fill in the order listed, and a failed lookup stops the fields
   * after it from being set.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm'");
    target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
    view = finder.findRequiredView(source, R.id.rb_group, "field 'rbGroup'");
    target.rbGroup = finder.castView(view, R.id.rb_group, "field 'rbGroup'");
    view = finder.findRequiredView(source, R.id.rb_left, "field 'rbLeft'");
    target.rbLeft = finder.castView(view, R.id.rb_left, "field 'rbLeft'");
    view = finder.findRequiredView(source, R.id.rb_center, "field 'rbCenter'");
    target.rbCenter = finder.castView(view, R.id.rb_center, "field 'rbCenter'");
    // The resource id is spelled rb_repeate while the field is rbRepeat; both must match the
    // dialog's @InjectView annotation and the layout.
    view = finder.findRequiredView(source, R.id.rb_repeate, "field 'rbRepeat'");
    target.rbRepeat = finder.castView(view, R.id.rb_repeate, "field 'rbRepeat'");
    view = finder.findRequiredView(source, R.id.tv_sunday, "field 'tvSunday'");
    target.tvSunday = finder.castView(view, R.id.tv_sunday, "field 'tvSunday'");
    view = finder.findRequiredView(source, R.id.tv_monday, "field 'tvMonday'");
    target.tvMonday = finder.castView(view, R.id.tv_monday, "field 'tvMonday'");
    view = finder.findRequiredView(source, R.id.tv_tuesday, "field 'tvTuesday'");
    target.tvTuesday = finder.castView(view, R.id.tv_tuesday, "field 'tvTuesday'");
    view = finder.findRequiredView(source, R.id.tv_wednesday, "field 'tvWednesday'");
    target.tvWednesday = finder.castView(view, R.id.tv_wednesday, "field 'tvWednesday'");
    view = finder.findRequiredView(source, R.id.tv_thursday, "field 'tvThursday'");
    target.tvThursday = finder.castView(view, R.id.tv_thursday, "field 'tvThursday'");
    view = finder.findRequiredView(source, R.id.tv_friday, "field 'tvFriday'");
    target.tvFriday = finder.castView(view, R.id.tv_friday, "field 'tvFriday'");
    view = finder.findRequiredView(source, R.id.tv_saturday, "field 'tvSaturday'");
    target.tvSaturday = finder.castView(view, R.id.tv_saturday, "field 'tvSaturday'");
    // The ids use the spelling et_sence_*, so a layout rename must keep these ids or change them
    // here too.
    view = finder.findRequiredView(source, R.id.et_sence_name, "field 'etSceneName'");
    target.etSceneName = finder.castView(view, R.id.et_sence_name, "field 'etSceneName'");
    view = finder.findRequiredView(source, R.id.et_sence_desc, "field 'etSceneDesc'");
    target.etSceneDesc = finder.castView(view, R.id.et_sence_desc, "field 'etSceneDesc'");
  }

  /**
   * Every field that inject sets is nulled here. After this the dialog's view fields must not be
   * used until inject runs again.
   */
  @Override public void reset(T target) {
    target.btnConfirm = null;
    target.rbGroup = null;
    target.rbLeft = null;
    target.rbCenter = null;
    target.rbRepeat = null;
    target.tvSunday = null;
    target.tvMonday = null;
    target.tvTuesday = null;
    target.tvWednesday = null;
    target.tvThursday = null;
    target.tvFriday = null;
    target.tvSaturday = null;
    target.etSceneName = null;
    target.etSceneDesc = null;
  }
}
