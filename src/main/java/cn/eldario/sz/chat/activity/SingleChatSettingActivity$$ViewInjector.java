/*
 * Binds tv_check from the given source into a SingleChatSettingActivity on inject and clears that
 * field again on reset.
 */
package cn.eldario.sz.chat.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.eldario.sz.R;

/**
 * View binding for {@link SingleChatSettingActivity}, looked up by ButterKnife through its class name.
 */
public class SingleChatSettingActivity$$ViewInjector<T extends cn.eldario.sz.chat.activity.SingleChatSettingActivity>
        implements ButterKnife.Injector<T> {
    /**
     * findRequiredView fails when R.id.tv_check is absent from the source, so after a successful
     * inject the activity's tv_check field is set.
     */
    @Override
    public void inject(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_check, "field 'tv_check'");
        target.tv_check = finder.castView(view, R.id.tv_check, "field 'tv_check'");
    }

    @Override
    public void reset(T target) {
        target.tv_check = null;
    }
}
