/*
 * Connects the fragment's mViewPager field to the view with id viewpager_fragment_home_power found
 * in the given source, and clears the field again in reset.
 */
package cn.eldario.sz.newhome.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import cn.eldario.sz.R;

public class HomePowerFragment$$ViewInjector<T extends HomePowerFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The quoted name only labels the error raised when no view has this id.
        view = (View) finder.findRequiredView(source, R.id.viewpager_fragment_home_power, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.viewpager_fragment_home_power, "field 'mViewPager'");
    }

    @Override
    public void reset(T target) {
        target.mViewPager = null;
    }
}
