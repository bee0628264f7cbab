/*
 * Binds ChatDeviceNewActivity's annotated view fields and click methods to views found in the
 * given source, using ButterKnife's Finder. inject looks up each required view, casts it into its
 * target field and attaches debounced click listeners that call back into the activity. reset
 * nulls the same fields afterwards.
 */
package cn.eldario.sz.chat.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class ChatDeviceNewActivity$$ViewInjector<T extends cn.eldario.sz.chat.activity.ChatDeviceNewActivity> implements ButterKnife.Injector<T> {
  /**
   * Each field takes two steps: findRequiredView looks the id up in source, then castView converts
   * it to the field's declared type. The quoted description names the field or method in the error
   * ButterKnife raises when the view is missing or has the wrong type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_common_title, "field 'tvCommonTitle'");
    target.tvCommonTitle = finder.castView(view, R.id.tv_common_title, "field 'tvCommonTitle'");
    view = finder.findRequiredView(source, R.id.iv_common_more, "field 'ivCommonMore'");
    target.ivCommonMore = finder.castView(view, R.id.iv_common_more, "field 'ivCommonMore'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.iv_chat_bg, "field 'ivChatBg'");
    target.ivChatBg = finder.castView(view, R.id.iv_chat_bg, "field 'ivChatBg'");
    view = finder.findRequiredView(source, R.id.iv_weather, "field 'ivWeather'");
    target.ivWeather = finder.castView(view, R.id.iv_weather, "field 'ivWeather'");
    view = finder.findRequiredView(source, R.id.tv_up, "field 'tvUp'");
    target.tvUp = finder.castView(view, R.id.tv_up, "field 'tvUp'");
    view = finder.findRequiredView(source, R.id.rl_weather, "field 'rlWeather'");
    target.rlWeather = finder.castView(view, R.id.rl_weather, "field 'rlWeather'");
    view = finder.findRequiredView(source, R.id.rl_container, "field 'rlContainer'");
    target.rlContainer = finder.castView(view, R.id.rl_container, "field 'rlContainer'");
    view = finder.findRequiredView(source, R.id.root_controller_panel, "field 'mControllerPanelView'");
    target.mControllerPanelView = finder.castView(view, R.id.root_controller_panel, "field 'mControllerPanelView'");
    view = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
    // rootView is declared as a plain View, so the found view is assigned directly with no cast.
    target.rootView = view;
    view = finder.findRequiredView(source, R.id.tv_common_back, "method 'turnBack'");
    // DebouncingOnClickListener filters rapid repeated clicks, so a double tap on back runs
    // turnBack only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.turnBack();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_common_more, "method 'turnToSingleChatSetting'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.turnToSingleChatSetting();
        }
      });
  }

  /**
   * Only the ten view fields are cleared; the click listeners remain on the views themselves.
   */
  @Override public void reset(T target) {
    target.tvCommonTitle = null;
    target.ivCommonMore = null;
    target.recyclerView = null;
    target.ivChatBg = null;
    target.ivWeather = null;
    target.tvUp = null;
    target.rlWeather = null;
    target.rlContainer = null;
    target.mControllerPanelView = null;
    target.rootView = null;
  }
}
