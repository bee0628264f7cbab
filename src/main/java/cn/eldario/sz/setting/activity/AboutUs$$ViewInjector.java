/*
 * Wires AboutUs's views to its handler methods. inject looks up four required views in the source
 * and attaches click listeners for the phone, home-page and back actions, plus a long-click
 * listener for the service image; each listener forwards to the matching method on the target
 * activity. reset does nothing, so the listeners stay attached for as long as the views exist.
 */
package cn.eldario.sz.setting.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class AboutUs$$ViewInjector<T extends AboutUs> implements ButterKnife.Injector<T> {

    @Override 
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent from the layout; the description string
        // names the bound method for that error message.
        view = (View) finder.findRequiredView(source, R.id.ll_tel_service, "method 'turnToPhone'");
        // The debouncing listener drops rapid repeat taps before doClick runs.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(
                  View p0
              ) {
                target.turnToPhone();
              }
            });
        view = (View) finder.findRequiredView(source, R.id.ll_home_page, "method 'turnToHomeWeb'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(
                  View p0
              ) {
                target.turnToHomeWeb();
              }
            });
        view = (View) finder.findRequiredView(source, R.id.tv_common_back, "method 'onBack'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(
                  View p0
              ) {
                target.onBack();
              }
            });
        view = (View) finder.findRequiredView(source, R.id.iv_service, "method 'saveToCamera'");
        // saveToCamera's return value becomes the long-click result; AboutUs returns false, so the
        // event is not consumed.
        view.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override public boolean onLongClick(
                            View p0
                    ) {
                        return target.saveToCamera();
                    }
                });
    }

    @Override public void reset(T target) {
    }
}
