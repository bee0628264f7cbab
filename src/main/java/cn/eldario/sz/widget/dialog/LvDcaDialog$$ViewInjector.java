/*
 * Binds LvDcaDialog's title text view and list view to its fields by id. It also wires the cancel
 * and confirm ids to the target's cancel() and confirm() through ButterKnife's debouncing click
 * listeners, which drop rapid repeat taps. reset clears only the two view fields; the click
 * listeners stay attached to their views.
 */
package cn.eldario.sz.widget.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class LvDcaDialog$$ViewInjector<T extends LvDcaDialog>
        implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the layout lacks this id, so every
        // id here must exist in the dialog's layout.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.lv_content, "field 'lvContent'");
        target.lvContent = finder.castView(view, R.id.lv_content, "field 'lvContent'");
        view = finder.findRequiredView(source, R.id.tv_cancel, "method 'cancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.cancel();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_confirm, "method 'confirm'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.confirm();
            }
        });
    }

    @Override public void reset(T target) {
        target.tvTitle = null;
        target.lvContent = null;
    }
}
