/*
 * Binds HomeNavigationView's sixteen view fields to the views with matching ids, and clears them
 * again. inject looks each id up in the source through the ButterKnife finder, casts the found
 * view to the field's type and assigns it on the target. reset sets the same fields back to null.
 * The fields and ids here must stay in step with the @InjectView annotations on the view class.
 */
package cn.eldario.sz.newhome.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.eldario.sz.R;

public class HomeNavigationView$$ViewInjector<T extends HomeNavigationView> implements ButterKnife.Injector<T> {
  /**
   * All sixteen lookups are required. If any id is missing from source, findRequiredView fails
   * with a message naming that field, so the layout must contain every one of them.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each value is used only by the cast on the
    // following line.
    View view;
    view = finder.findRequiredView(source, R.id.rl_talk, "field 'rlTalk'");
    target.rlTalk = finder.castView(view, R.id.rl_talk, "field 'rlTalk'");
    view = finder.findRequiredView(source, R.id.iv_talk, "field 'ivTalk'");
    target.ivTalk = finder.castView(view, R.id.iv_talk, "field 'ivTalk'");
    view = finder.findRequiredView(source, R.id.tv_talk, "field 'tvTalk'");
    target.tvTalk = finder.castView(view, R.id.tv_talk, "field 'tvTalk'");
    view = finder.findRequiredView(source, R.id.iv_talk_dot, "field 'ivTalkDot'");
    target.ivTalkDot = finder.castView(view, R.id.iv_talk_dot, "field 'ivTalkDot'");
    view = finder.findRequiredView(source, R.id.rl_list, "field 'rlList'");
    target.rlList = finder.castView(view, R.id.rl_list, "field 'rlList'");
    view = finder.findRequiredView(source, R.id.iv_list, "field 'ivList'");
    target.ivList = finder.castView(view, R.id.iv_list, "field 'ivList'");
    view = finder.findRequiredView(source, R.id.tv_list, "field 'tvList'");
    target.tvList = finder.castView(view, R.id.tv_list, "field 'tvList'");
    view = finder.findRequiredView(source, R.id.iv_list_dot, "field 'ivListDot'");
    target.ivListDot = finder.castView(view, R.id.iv_list_dot, "field 'ivListDot'");
    view = finder.findRequiredView(source, R.id.rl_power, "field 'rlPower'");
    target.rlPower = finder.castView(view, R.id.rl_power, "field 'rlPower'");
    view = finder.findRequiredView(source, R.id.iv_power, "field 'ivPower'");
    target.ivPower = finder.castView(view, R.id.iv_power, "field 'ivPower'");
    view = finder.findRequiredView(source, R.id.tv_power, "field 'tvPower'");
    target.tvPower = finder.castView(view, R.id.tv_power, "field 'tvPower'");
    view = finder.findRequiredView(source, R.id.iv_power_dot, "field 'ivPowerDot'");
    target.ivPowerDot = finder.castView(view, R.id.iv_power_dot, "field 'ivPowerDot'");
    // The text names rl_mime with its underscore because it must match the target's field name
    // exactly.
    view = finder.findRequiredView(source, R.id.rl_mime, "field 'rl_mime'");
    target.rl_mime = finder.castView(view, R.id.rl_mime, "field 'rl_mime'");
    view = finder.findRequiredView(source, R.id.iv_mime, "field 'ivMime'");
    target.ivMime = finder.castView(view, R.id.iv_mime, "field 'ivMime'");
    view = finder.findRequiredView(source, R.id.tv_mime, "field 'tvMime'");
    target.tvMime = finder.castView(view, R.id.tv_mime, "field 'tvMime'");
    view = finder.findRequiredView(source, R.id.iv_mime_dot, "field 'ivMimeDot'");
    target.ivMimeDot = finder.castView(view, R.id.iv_mime_dot, "field 'ivMimeDot'");
  }

  /**
   * Drops every view reference so the target no longer holds views once it is reset. The fields
   * must not be used again until the next inject.
   */
  @Override public void reset(T target) {
    target.rlTalk = null;
    target.ivTalk = null;
    target.tvTalk = null;
    target.ivTalkDot = null;
    target.rlList = null;
    target.ivList = null;
    target.tvList = null;
    target.ivListDot = null;
    target.rlPower = null;
    target.ivPower = null;
    target.tvPower = null;
    target.ivPowerDot = null;
    target.rl_mime = null;
    target.ivMime = null;
    target.tvMime = null;
    target.ivMimeDot = null;
  }
}
