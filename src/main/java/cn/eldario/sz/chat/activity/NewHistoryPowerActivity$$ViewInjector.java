/*
 * Binds the activity's seven view fields to their layout views by id and attaches a debounced
 * click listener to the back view that calls turnToBack. reset clears the same seven fields so the
 * views are no longer referenced.
 */
package cn.eldario.sz.chat.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.view.PowerProgressView;

import com.github.mikephil.charting.charts.LineChart;

public class NewHistoryPowerActivity$$ViewInjector<T extends NewHistoryPowerActivity> implements ButterKnife.Injector<T> {
  /**
   * Each field is looked up with findRequiredView and then cast to its declared type, so a missing
   * id or a wrong view type fails here instead of leaving a null field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_t, "field 'tvTitleT'");
    target.tvTitleT = finder.castView(view, R.id.tv_title_t, "field 'tvTitleT'");
    view = finder.findRequiredView(source, R.id.tv_title_y, "field 'tvTitleY'");
    target.tvTitleY = finder.castView(view, R.id.tv_title_y, "field 'tvTitleY'");
    view = finder.findRequiredView(source, R.id.tv_used, "field 'tvUsed'");
    target.tvUsed = finder.castView(view, R.id.tv_used, "field 'tvUsed'");
    view = finder.findRequiredView(source, R.id.tv_now, "field 'tvNow'");
    target.tvNow = finder.castView(view, R.id.tv_now, "field 'tvNow'");
    view = finder.findRequiredView(source, R.id.progress_t, "field 'progressT'");
    target.progressT = finder.castView(view, R.id.progress_t, "field 'progressT'");
    view = finder.findRequiredView(source, R.id.progress_y, "field 'progressY'");
    target.progressY = finder.castView(view, R.id.progress_y, "field 'progressY'");
    view = finder.findRequiredView(source, R.id.chart_power, "field 'mChartPower'");
    target.mChartPower = finder.castView(view, R.id.chart_power, "field 'mChartPower'");
    // The back view is looked up only to attach the listener. It is not stored in a field, so
    // reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tv_common_back, "method 'turnToBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.turnToBack();
      }
    });
  }

  @Override public void reset(T target) {
    target.tvTitleT = null;
    target.tvTitleY = null;
    target.tvUsed = null;
    target.tvNow = null;
    target.progressT = null;
    target.progressY = null;
    target.mChartPower = null;
  }
}
