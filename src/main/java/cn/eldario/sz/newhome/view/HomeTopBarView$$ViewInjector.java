/*
 * Binds a HomeTopBarView's child views to its fields by resource id, and nulls those fields again.
 * inject looks up each single field and each of the three two-element lists from source. reset
 * clears all nine fields that inject set.
 */
package cn.eldario.sz.newhome.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.eldario.sz.R;
import cn.eldario.sz.widget.ImageWithDot;

public class HomeTopBarView$$ViewInjector<T extends HomeTopBarView> implements ButterKnife.Injector<T> {

  /**
   * Each single field takes two steps. findRequiredView finds the view by id in source and fails,
   * naming the quoted field, if it is absent. castView then converts it to the field's declared
   * type, using the same id and description in its error. The later lists skip castView and use
   * plain Java casts.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_top_1, "field 'rlTop1'");
    target.rlTop1 = (RelativeLayout) finder.castView(view, R.id.rl_top_1, "field 'rlTop1'");
    view = finder.findRequiredView(source, R.id.rl_top_2, "field 'llTop2'");
    target.llTop2 = (LinearLayout) finder.castView(view, R.id.rl_top_2, "field 'llTop2'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.iv_add, "field 'ivAdd'");
    target.ivAdd = (ImageView) finder.castView(view, R.id.iv_add, "field 'ivAdd'");
    view = finder.findRequiredView(source, R.id.iv_health_dot, "field 'ivHealthDot'");
    target.ivHealthDot = (ImageView) finder.castView(view, R.id.iv_health_dot, "field 'ivHealthDot'");
    view = finder.findRequiredView(source, R.id.iv_new_friend, "field 'ivNewFriend'");
    target.ivNewFriend = (ImageWithDot) finder.castView(view, R.id.iv_new_friend, "field 'ivNewFriend'");
    // Ids are listed in the same order as in the @InjectViews annotations, so index 0 is
    // ll_use_seven and index 1 is ll_section_two. HomeTopBarView relies on this index lining up
    // with the same index in mTextViews and mImageViews.
    target.mLinearLayouts = ButterKnife.Finder.listOf(
        (LinearLayout) finder.findRequiredView(source, R.id.ll_use_seven, "field 'mLinearLayouts'"), 
        (LinearLayout) finder.findRequiredView(source, R.id.ll_section_two, "field 'mLinearLayouts'"));
    target.mTextViews = ButterKnife.Finder.listOf(
        (TextView) finder.findRequiredView(source, R.id.tv_use_seven, "field 'mTextViews'"), 
        (TextView) finder.findRequiredView(source, R.id.tv_section_two, "field 'mTextViews'"));
    target.mImageViews = ButterKnife.Finder.listOf(
        (ImageView) finder.findRequiredView(source, R.id.iv_use_seven, "field 'mImageViews'"), 
        (ImageView) finder.findRequiredView(source, R.id.iv_section_two, "field 'mImageViews'"));
  }

  /**
   * After reset, any HomeTopBarView method that touches these fields throws NullPointerException
   * until inject runs again. setFriendDotEnable is the exception because it null-checks its field.
   */
  @Override public void reset(T target) {
    target.rlTop1 = null;
    target.llTop2 = null;
    target.tvTitle = null;
    target.ivAdd = null;
    target.ivHealthDot = null;
    target.ivNewFriend = null;
    target.mLinearLayouts = null;
    target.mTextViews = null;
    target.mImageViews = null;
  }
}
