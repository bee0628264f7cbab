/*
 * Binds the timing-editor activity's views by id and wires its clicks: four views go into target
 * fields, the save view calls saveTime and the back view calls turnBack, and reset clears those
 * fields again.
 */
package cn.eldario.sz.chat.commodel.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class CAddTimingActivity$$ViewInjector<T extends cn.eldario.sz.chat.commodel.activity.CAddTimingActivity>
        implements ButterKnife.Injector<T> {

    /**
     * Each findRequiredView fails with the quoted description if the id is absent from source, so
     * every id here must exist in the inflated layout.
     */
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tv_common_title, "field 'tvCommonTitle'");
        target.tvCommonTitle = finder.castView(view, R.id.tv_common_title,
                "field 'tvCommonTitle'");
        view = (View) finder.findRequiredView(source, R.id.root_cst, "field 'cSetTime'");
        target.cSetTime = finder.castView(view, R.id.root_cst, "field 'cSetTime'");
        // The save view is both stored and clickable; the debouncing listener drops taps that
        // repeat in quick succession.
        view = (View) finder.findRequiredView(source, R.id.tv_common_comp, "field 'tvCommonComp' and method 'saveTime'");
        target.tvCommonComp = finder.castView(view, R.id.tv_common_comp,
                "field 'tvCommonComp'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.saveTime();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rl_time_content, "field 'rootCstm'");
        target.rootCstm = finder.castView(view, R.id.rl_time_content,
                "field 'rootCstm'");
        view = (View) finder.findRequiredView(source, R.id.tv_common_back, "method 'turnBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.turnBack();
            }
        });
    }

    /**
     * Only the fields are nulled; listeners set on the views stay attached.
     */
    public void reset(T target) {
        target.tvCommonTitle = null;
        target.cSetTime = null;
        target.tvCommonComp = null;
        target.rootCstm = null;
    }
}
