/*
 * Binds the list view, back button and settings text of an ElecPriceSetting to the views with
 * matching ids in source; reset clears those three fields again.
 */
package cn.eldario.sz.setting.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.eldario.sz.R;

public class ElecPriceSetting$$ViewInjector<T extends ElecPriceSetting> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is missing, rather than
    // leaving the field null.
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.tv_common_back, "field 'tv_common_back'");
    target.tv_common_back = finder.castView(view, R.id.tv_common_back, "field 'tv_common_back'");
    view = finder.findRequiredView(source, R.id.tv_setting, "field 'tv_setting'");
    target.tv_setting = finder.castView(view, R.id.tv_setting, "field 'tv_setting'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.tv_common_back = null;
    target.tv_setting = null;
  }
}
