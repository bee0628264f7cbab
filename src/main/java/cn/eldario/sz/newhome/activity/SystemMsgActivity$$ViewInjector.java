/*
 * Binds SystemMsgActivity's views for ButterKnife. inject puts the list view into mListView and
 * sends debounced clicks on the back text view to turnBack, and reset clears the list field.
 */
package cn.eldario.sz.newhome.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class SystemMsgActivity$$ViewInjector<T extends cn.eldario.sz.newhome.activity.SystemMsgActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    // findRequiredView fails when the id is missing from the inflated layout, so the back view has
    // to exist in activity_system_msg.
    view = finder.findRequiredView(source, R.id.tv_common_back, "method 'turnBack'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.turnBack();
        }
      });
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
