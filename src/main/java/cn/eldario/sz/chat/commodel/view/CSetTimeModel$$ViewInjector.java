/*
 * Binds CSetTimeModel's three checkboxes and two time labels by id and routes clicks. The three
 * row containers select immediate, delayed or one-time mode, and the two labels also open their
 * pickers.
 */
package cn.eldario.sz.chat.commodel.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class CSetTimeModel$$ViewInjector<T extends cn.eldario.sz.chat.commodel.view.CSetTimeModel>
        implements ButterKnife.Injector<T> {

    /**
     * Every id is looked up with findRequiredView, so the inflated layout must contain all of
     * them, or injection fails and names the quoted field or method.
     */
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.cb_quickly, "field 'cbQuickly'");
        target.cbQuickly = finder.castView(view, R.id.cb_quickly, "field 'cbQuickly'");
        view = (View) finder.findRequiredView(source, R.id.cb_late, "field 'cbLate'");
        target.cbLate = finder.castView(view, R.id.cb_late, "field 'cbLate'");
        // The delay label is stored and also clickable, calling timeDelay; clicks pass through a
        // debouncing listener that ignores rapid repeats.
        view = (View) finder.findRequiredView(source, R.id.tv_time_late, "field 'tvTimeLate' and method 'timeDelay'");
        target.tvTimeLate = finder.castView(view, R.id.tv_time_late,
                "field 'tvTimeLate'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.timeDelay();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.cb_onetime, "field 'cbOnetime'");
        target.cbOnetime = finder.castView(view, R.id.cb_onetime, "field 'cbOnetime'");
        // The one-time label follows the same pattern and calls timeSomeTime.
        view = (View) finder.findRequiredView(source, R.id.tv_time_onetime, "field 'tvTimeOnetime' and method 'timeSomeTime'");
        target.tvTimeOnetime = finder.castView(view, R.id.tv_time_onetime,
                "field 'tvTimeOnetime'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.timeSomeTime();
            }
        });
        // These three containers get listeners only and are not stored on the target.
        view = (View) finder.findRequiredView(source, R.id.temp_ll_01, "method 'immediately'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.immediately();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rl_late, "method 'delay'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.delay();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rl_onetime, "method 'someTime'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.someTime();
            }
        });
    }

    /**
     * Clears the five fields; the five click listeners remain on their views.
     */
    public void reset(T target) {
        target.cbQuickly = null;
        target.cbLate = null;
        target.tvTimeLate = null;
        target.cbOnetime = null;
        target.tvTimeOnetime = null;
    }
}
