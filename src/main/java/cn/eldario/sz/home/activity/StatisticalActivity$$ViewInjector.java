/*
 * Binds the four views that StatisticalActivity declares with InjectView to its fields, and clears
 * them again. inject finds each view by resource ID through findRequiredView, which treats a
 * missing view as an error, then casts it to the field's type. reset nulls the same four fields so
 * the activity stops holding references to the views.
 */
package cn.eldario.sz.home.activity;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import cn.eldario.sz.R;
import cn.eldario.sz.widget.segmentControl.SegmentControl;
import cn.eldario.sz.widget.xlistview.XListView;

public class StatisticalActivity$$ViewInjector<T extends StatisticalActivity>
		implements ButterKnife.Injector<T> {
	@Override
	public void inject(final ButterKnife.Finder finder, final T target,
			Object source) {
		View view;
		// The quoted field description is the text used in the error when this ID is missing from
		// the layout.
		view = finder.findRequiredView(source, R.id.statistical_7_listview,
				"field 'usedListView'");
		target.usedListView = finder.castView(view,
				R.id.statistical_7_listview, "field 'usedListView'");
		view = finder.findRequiredView(source, R.id.statistical_y_listview,
				"field 'predictListView'");
		target.predictListView = finder.castView(view,
				R.id.statistical_y_listview, "field 'predictListView'");
		view = finder.findRequiredView(source, R.id.radio_group,
				"field 'titleRadioGroup'");
		target.titleRadioGroup = finder.castView(view, R.id.radio_group,
				"field 'titleRadioGroup'");
		view = finder.findRequiredView(source, R.id.segment_control,
				"field 'mSegmentControl'");
		target.mSegmentControl = finder.castView(view, R.id.segment_control,
				"field 'mSegmentControl'");
	}

	@Override
	public void reset(T target) {
		target.usedListView = null;
		target.predictListView = null;
		target.titleRadioGroup = null;
		target.mSegmentControl = null;
	}
}
