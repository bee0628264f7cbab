/*
 * Binds the three view fields that HomeFragmentActivity marks with InjectView. inject looks each
 * id up in source as a required view, casts it and stores it in its field. reset sets the same
 * three fields back to null.
 */
package cn.eldario.sz.newhome.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.eldario.sz.R;

public class HomeFragmentActivity$$ViewInjector<T extends HomeFragmentActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only appears in the error ButterKnife raises when the id is missing
    // from the layout or the cast fails.
    view = (View) finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = (View) finder.findRequiredView(source, R.id.home_navigation_root, "field 'mHomeNavigationView'");
    target.mHomeNavigationView = finder.castView(view, R.id.home_navigation_root, "field 'mHomeNavigationView'");
    view = (View) finder.findRequiredView(source, R.id.home_top_bar, "field 'mHomeTopBarView'");
    target.mHomeTopBarView = finder.castView(view, R.id.home_top_bar, "field 'mHomeTopBarView'");
  }

  @Override public void reset(T target) {
    target.mViewPager = null;
    target.mHomeNavigationView = null;
    target.mHomeTopBarView = null;
  }
}
