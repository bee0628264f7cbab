/*
 * Pager adapter whose pages are the views of already-created fragments. instantiateItem adds each
 * fragment to the FragmentManager once, with no container, and then places or removes only its
 * view in the pager. The view itself is the page key.
 */
package cn.eldario.sz.newhome.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页ViewPager适配器：每页一个Fragment，Fragment只添加一次，
 * 翻页时只移除/加回它的View，Fragment一直保留(数据不丢失)。
 * 构造时把自己设为ViewPager的适配器和翻页监听。
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private OnExtraPageChangeListener onExtraPageChangeListener;

    /**
     * The fragments list is set before setAdapter, because setting the adapter asks for getCount
     * at once.
     */
    public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        viewPager.setAdapter(this);
        // This adapter is also the page listener, and it forwards selections to the extra listener
        // set later.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The fragment is added without a container, so its view is not placed anywhere; it is
            // tagged with its simple class name.
            ft.add(fragment, fragment.getClass().getSimpleName());
            ft.commitAllowingStateLoss();
            // Runs the add at once, so the fragment's view exists before getView is called below.
            fragmentManager.executePendingTransactions();
        }
        View view = fragment.getView();
        // A view that still has a parent is not added again, since ViewGroup.addView throws for a
        // child that already has a parent.
        if (view.getParent() == null) {
            container.addView(view);
        }
        // The view is returned as the page key, so isViewFromObject can compare it by reference.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the fragment stays added and keeps its state for the next
        // instantiateItem.
        container.removeView(fragments.get(position).getView());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selections made before setOnExtraPageChangeListener is called are not forwarded.
        if (onExtraPageChangeListener != null) {
            onExtraPageChangeListener.onExtraPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
        this.onExtraPageChangeListener = onExtraPageChangeListener;
    }

    /**
     * 翻页的额外监听，按需覆写
     */
    public static class OnExtraPageChangeListener {
        public void onExtraPageSelected(int position) {
        }
    }
}
