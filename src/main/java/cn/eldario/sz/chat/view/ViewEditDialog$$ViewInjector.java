/*
 * Binds each annotated view field of a ViewEditDialog to the view with the matching id, and clears
 * those fields again. inject runs when the dialog calls ButterKnife.inject(this) after
 * setContentView. Each field is looked up by id in the source, which fails with a message naming
 * the field if the view is absent, and is then cast to the field's declared type. reset sets every
 * one of the fifteen fields back to null.
 */
package cn.eldario.sz.chat.view;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.eldario.sz.R;

public class ViewEditDialog$$ViewInjector<T extends ViewEditDialog> implements ButterKnife.Injector<T> {
  /**
   * source is the object whose views are searched; for the dialog's own inject call that is the
   * dialog itself.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each pair of lines finds the view by id, then casts it
    // into the target field.
    View view;
    view = (View) finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm'");
    target.btnConfirm = (Button) finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
    view = (View) finder.findRequiredView(source, R.id.btn_cancle, "field 'btnCancle'");
    target.btnCancle = (Button) finder.castView(view, R.id.btn_cancle, "field 'btnCancle'");
    view = (View) finder.findRequiredView(source, R.id.tv_result, "field 'tvResult'");
    target.tvResult = (TextView) finder.castView(view, R.id.tv_result, "field 'tvResult'");
    view = (View) finder.findRequiredView(source, R.id.rb_group, "field 'rbGroup'");
    target.rbGroup = (RadioGroup) finder.castView(view, R.id.rb_group, "field 'rbGroup'");
    view = (View) finder.findRequiredView(source, R.id.rb_left, "field 'rbLeft'");
    target.rbLeft = (RadioButton) finder.castView(view, R.id.rb_left, "field 'rbLeft'");
    view = (View) finder.findRequiredView(source, R.id.rb_center, "field 'rbCenter'");
    target.rbCenter = (RadioButton) finder.castView(view, R.id.rb_center, "field 'rbCenter'");
    view = (View) finder.findRequiredView(source, R.id.rb_repeate, "field 'rbRepeate'");
    target.rbRepeate = (RadioButton) finder.castView(view, R.id.rb_repeate, "field 'rbRepeate'");
    // The seven day circles are cast to ItemGreenCircle, so the layout must use that type for
    // these ids or the cast fails.
    view = (View) finder.findRequiredView(source, R.id.tv_sunday, "field 'tvSunday'");
    target.tvSunday = (ItemGreenCircle) finder.castView(view, R.id.tv_sunday, "field 'tvSunday'");
    view = (View) finder.findRequiredView(source, R.id.tv_monday, "field 'tvMonday'");
    target.tvMonday = (ItemGreenCircle) finder.castView(view, R.id.tv_monday, "field 'tvMonday'");
    view = (View) finder.findRequiredView(source, R.id.tv_tuesday, "field 'tvTuesday'");
    target.tvTuesday = (ItemGreenCircle) finder.castView(view, R.id.tv_tuesday, "field 'tvTuesday'");
    view = (View) finder.findRequiredView(source, R.id.tv_wednesday, "field 'tvWednesday'");
    target.tvWednesday = (ItemGreenCircle) finder.castView(view, R.id.tv_wednesday, "field 'tvWednesday'");
    view = (View) finder.findRequiredView(source, R.id.tv_thursday, "field 'tvThursday'");
    target.tvThursday = (ItemGreenCircle) finder.castView(view, R.id.tv_thursday, "field 'tvThursday'");
    view = (View) finder.findRequiredView(source, R.id.tv_friday, "field 'tvFriday'");
    target.tvFriday = (ItemGreenCircle) finder.castView(view, R.id.tv_friday, "field 'tvFriday'");
    view = (View) finder.findRequiredView(source, R.id.tv_saturday, "field 'tvSaturday'");
    target.tvSaturday = (ItemGreenCircle) finder.castView(view, R.id.tv_saturday, "field 'tvSaturday'");
    // The description string is only used in the failure message if the id is missing or has the
    // wrong type.
    view = (View) finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = (ProgressBar) finder.castView(view, R.id.progress, "field 'progress'");
  }

  /**
   * Drops every view reference that inject set, leaving the fields null until inject runs again.
   */
  @Override public void reset(T target) {
    target.btnConfirm = null;
    target.btnCancle = null;
    target.tvResult = null;
    target.rbGroup = null;
    target.rbLeft = null;
    target.rbCenter = null;
    target.rbRepeate = null;
    target.tvSunday = null;
    target.tvMonday = null;
    target.tvTuesday = null;
    target.tvWednesday = null;
    target.tvThursday = null;
    target.tvFriday = null;
    target.tvSaturday = null;
    target.progress = null;
  }
}
