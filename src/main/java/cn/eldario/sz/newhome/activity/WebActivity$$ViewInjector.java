/*
 * Binds WebActivity's views for ButterKnife. inject fills mWebView and mProgressBar from the
 * layout and sends debounced clicks on the back text view to turnBack, and reset nulls both
 * fields.
 */
package cn.eldario.sz.newhome.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;
import cn.eldario.sz.newhome.view.AdvancedWebView;

public class WebActivity$$ViewInjector<T extends cn.eldario.sz.newhome.activity.WebActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    // The explicit type argument makes castView return an AdvancedWebView; a view of another class
    // makes the cast fail at injection time.
    target.mWebView = finder.<AdvancedWebView>castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.<ProgressBar>castView(view, R.id.progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.tv_common_back, "method 'turnBack'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.turnBack();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listener stays on the view.
   */
  @Override public void reset(T target) {
    target.mWebView = null;
    target.mProgressBar = null;
  }
}
