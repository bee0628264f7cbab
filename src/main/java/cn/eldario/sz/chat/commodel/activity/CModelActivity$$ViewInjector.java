/*
 * Binds the views of CModelActivity's layout to its fields and routes taps to its methods. inject
 * looks up nine views by id, casts each one to its field's type and stores it on the target. It
 * then attaches debouncing click listeners to four views, which call turnBack, showTime, showScene
 * and showTodo. reset clears the nine view fields but leaves the click listeners on the views.
 */
package cn.eldario.sz.chat.commodel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.view.SceneView;
import cn.eldario.sz.chat.view.TimeListView;
import cn.eldario.sz.chat.view.TimingOrderView;

/**
 * Generic over T so a subclass of CModelActivity reuses the same bindings; the target's fields are
 * package-visible, which is what lets this class in the same package assign them directly.
 */
public class CModelActivity$$ViewInjector<T extends CModelActivity> implements ButterKnife.Injector<T> {
	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the quoted description when the id is not found in source,
		// so every view bound here must exist in the layout; castView likewise names the field if
		// the view found has another type.
		view = finder.findRequiredView(source, R.id.view_time_list, "field 'viewTimeList'");
		target.viewTimeList = (TimeListView) finder.castView(view, R.id.view_time_list, "field 'viewTimeList'");
		view = finder.findRequiredView(source, R.id.view_scene, "field 'viewScene'");
		target.viewScene = (SceneView) finder.castView(view, R.id.view_scene, "field 'viewScene'");
		view = finder.findRequiredView(source, R.id.view_time_order, "field 'viewTimeOrder'");
		target.viewTimeOrder = (TimingOrderView) finder.castView(view, R.id.view_time_order, "field 'viewTimeOrder'");
		view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
		target.tvTime = (TextView) finder.castView(view, R.id.tv_time, "field 'tvTime'");
		view = finder.findRequiredView(source, R.id.iv_time, "field 'ivTime'");
		target.ivTime = (ImageView) finder.castView(view, R.id.iv_time, "field 'ivTime'");
		view = finder.findRequiredView(source, R.id.tv_sence, "field 'tvScene'");
		target.tvScene = (TextView) finder.castView(view, R.id.tv_sence, "field 'tvScene'");
		view = finder.findRequiredView(source, R.id.iv_sence, "field 'ivScene'");
		target.ivScene = (ImageView) finder.castView(view, R.id.iv_sence, "field 'ivScene'");
		view = finder.findRequiredView(source, R.id.tv_todo, "field 'tvTodo'");
		target.tvTodo = (TextView) finder.castView(view, R.id.tv_todo, "field 'tvTodo'");
		view = finder.findRequiredView(source, R.id.iv_todo, "field 'ivTodo'");
		target.ivTodo = (ImageView) finder.castView(view, R.id.iv_todo, "field 'ivTodo'");
		// Each click binding goes through DebouncingOnClickListener, which drops taps arriving
		// right after an accepted one, so a quick double tap on back or on a tab runs the method
		// once.
		view = finder.findRequiredView(source, R.id.tv_common_back, "method 'turnBack'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.turnBack();
			}
		});
		view = finder.findRequiredView(source, R.id.ll_time, "method 'showTime'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.showTime();
			}
		});
		view = finder.findRequiredView(source, R.id.ll_sence, "method 'showScene'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.showScene();
			}
		});
		view = finder.findRequiredView(source, R.id.ll_todo, "method 'showTodo'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.showTodo();
			}
		});
	}

	@Override
	public void reset(T target) {
		target.viewTimeList = null;
		target.viewScene = null;
		target.viewTimeOrder = null;
		target.tvTime = null;
		target.ivTime = null;
		target.tvScene = null;
		target.ivScene = null;
		target.tvTodo = null;
		target.ivTodo = null;
	}
}
