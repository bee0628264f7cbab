/*
 * Binds the views ChatActivity marks for injection. inject looks up each id in the source and
 * requires it to exist, casts four of the views to their declared widget types, and stores all
 * five on the target. reset sets the same five fields back to null so the activity no longer holds
 * those views.
 */
package cn.eldario.sz.chat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.eldario.sz.R;

public class ChatActivity$$ViewInjector<T extends ChatActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup fails with the quoted field name in its message when the id is missing, so the
   * inflated layout must contain all five ids before inject runs.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.iv_hat_bg = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_hat_bg, "field 'iv_hat_bg'"), R.id.iv_hat_bg, "field 'iv_hat_bg'");
    target.iv_weather = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_weather, "field 'iv_weather'"), R.id.iv_weather, "field 'iv_weather'");
    target.rl_weather = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_weather, "field 'rl_weather'"), R.id.rl_weather, "field 'rl_weather'");
    target.tv_up = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_up, "field 'tv_up'"), R.id.tv_up, "field 'tv_up'");
    target.ll_common_more = (View) finder.findRequiredView(source, R.id.ll_common_more, "field 'll_common_more'");
  }

  @Override public void reset(T target) {
    target.iv_hat_bg = null;
    target.iv_weather = null;
    target.rl_weather = null;
    target.tv_up = null;
    target.ll_common_more = null;
  }
}
