/*
 * Binds SettingActivity's views: inject looks up each required id in source, stores four of them
 * in the target's fields and attaches debouncing click listeners that forward to the target's
 * handler methods. reset clears those four fields again. Each lookup message names the field or
 * method the id serves, so a missing id fails with that description.
 */
package cn.eldario.sz.setting.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

/**
 * Butterknife 注入
 */
public class SettingActivity$$ViewInjector<T extends cn.eldario.sz.setting.activity.SettingActivity> implements ButterKnife.Injector<T> {
	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// One view both fills ivFence and triggers checkFence, so its listener is attached before
		// the local variable is reused for the next id.
		view = finder.findRequiredView(source, R.id.singlechatsetting_image, "field 'ivFence' and method 'checkFence'");
		target.ivFence = (ImageView) finder.castView(view, R.id.singlechatsetting_image, "field 'ivFence'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.checkFence(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_real_chat, "field 'tv_real_chat'");
		target.tv_real_chat = (TextView) finder.castView(view, R.id.tv_real_chat, "field 'tv_real_chat'");
		view = finder.findRequiredView(source, R.id.tv_elec, "field 'tvElec'");
		target.tvElec = (TextView) finder.castView(view, R.id.tv_elec, "field 'tvElec'");
		view = finder.findRequiredView(source, R.id.iv_disturb_setting, "field 'ivDisturb' and method 'isOnDisturb'");
		target.ivDisturb = (ImageView) finder.castView(view, R.id.iv_disturb_setting, "field 'ivDisturb'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.isOnDisturb(p0);
			}
		});
		// From here on only listeners are attached; these views are kept in no field, so reset has
		// nothing to clear for them.
		view = finder.findRequiredView(source, R.id.rl_elec, "method 'clickChangeElec'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickChangeElec(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.ll_logout, "method 'showLogout'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.showLogout(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_common_back, "method 'goBack'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// goBack takes no parameter, so the clicked view p0 is not passed on.
				target.goBack();
			}
		});
		view = finder.findRequiredView(source, R.id.relative_pw, "method 'changePsw'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.changePsw(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.change_chat, "method 'changeChat'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.changeChat(p0);
			}
		});
	}
	

	@Override
	public void reset(T target) {
		// Only the fields are nulled; the listeners set in inject stay on their views.
		target.ivFence = null;
		target.tv_real_chat = null;
		target.tvElec = null;
		target.ivDisturb = null;
	}

}
