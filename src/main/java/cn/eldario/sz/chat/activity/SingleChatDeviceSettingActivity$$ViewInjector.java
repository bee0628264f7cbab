/*
 * Connects SingleChatDeviceSettingActivity's annotated view fields and click methods to the views
 * found in the given source, and clears those fields again. inject looks up each required view by
 * id. It casts a view only where the field is narrower than View. It also wires three ids to
 * debounced listeners that call the target's methods. reset nulls the six view fields only, so the
 * click listeners stay attached to their views.
 */
package cn.eldario.sz.chat.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class SingleChatDeviceSettingActivity$$ViewInjector<T extends SingleChatDeviceSettingActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // If the id is absent, findRequiredView fails, and its error message names this
        // description string.
        view = (View) finder.findRequiredView(source, R.id.tv_share, "field 'tvShare'");
        target.tvShare = (RelativeLayout) finder.castView(view, R.id.tv_share, "field 'tvShare'");
        view = (View) finder.findRequiredView(source, R.id.tv_quickly_identify, "field 'tvQuicklyIdentify'");
        // tvQuicklyIdentify and llThreHold are declared as plain View, so they are assigned
        // without castView.
        target.tvQuicklyIdentify = view;
        view = (View) finder.findRequiredView(source, R.id.tv_thre_hold, "field 'tvThreHold'");
        target.tvThreHold = (TextView) finder.castView(view, R.id.tv_thre_hold, "field 'tvThreHold'");
        view = (View) finder.findRequiredView(source, R.id.ll_thre_hold, "field 'llThreHold'");
        target.llThreHold = view;
        view = (View) finder.findRequiredView(source, R.id.ukong_serial, "field 'tvSerial'");
        target.tvSerial = (TextView) finder.castView(view, R.id.ukong_serial, "field 'tvSerial'");
        view = (View) finder.findRequiredView(source, R.id.tv_rom_version, "field 'tvRomVersion'");
        target.tvRomVersion = (TextView) finder.castView(view, R.id.tv_rom_version, "field 'tvRomVersion'");

        view = (View) finder.findRequiredView(source, R.id.rl_unbind_device, "method 'unbindDevice'");
        // The debouncing listener drops a rapid second tap, so unbindDevice does not open two
        // dialogs from one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.unbindDevice();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.ll_rom_check, "method 'checkDeviceRom'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.checkDeviceRom();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.rl_infra_list, "method 'turnToInfraList'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.turnToInfraList();
            }
        });
    }

    /**
     * reset only nulls the fields; it does not detach the listeners set in inject.
     */
    @Override
    public void reset(T target) {
        target.tvShare = null;
        target.tvQuicklyIdentify = null;
        target.tvThreHold = null;
        target.llThreHold = null;
        target.tvSerial = null;
        target.tvRomVersion = null;
    }
}
