/*
 * Shows a web page whose address arrives in the EXTRA_URL intent extra. dealLogicAfterInitView
 * reads the extra, records an analytics event for one intent action and loads the page. Listeners
 * on the web view show the progress bar when a page starts, hide it when the page finishes and
 * copy the page title into the screen title. The back key and the back view both step through the
 * web view's history before finishing the activity.
 */
package cn.eldario.sz.newhome.activity;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.newhome.view.AdvancedWebView;
import cn.eldario.sz.util.StringUtil;

import com.umeng.analytics.MobclickAgent;

public class WebActivity extends BaseActivity {

	public static final String EXTRA_URL = "web_url";

	@InjectView(R.id.webview)
	AdvancedWebView mWebView;

	@InjectView(R.id.progressbar)
	ProgressBar mProgressBar;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_web);
		ButterKnife.inject(this);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back steps through page history first; other keys, and back with no history left, go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	

	@Override
	public void dealLogicAfterInitView() {
		String url = getIntent().getStringExtra(EXTRA_URL);
		String action = getIntent().getAction();
		// Calling equals on the constant keeps a null action from throwing.
		if ("com.selley.enter".equals(action)) {
			MobclickAgent.onEvent(softApplication, "month_report");
		}
		initWebView(url);
	}

	private void initWebView(String url) {

		WebChromeClient webChromeClient = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitle(title);
			}

		};

		mWebView.setWebChromeClient(webChromeClient);

		mWebView.setListener(this, new AdvancedWebView.Listener() {

			@Override
			public void onPageStarted(String url, Bitmap favicon) {
				showProgress();
			}

			@Override
			public void onPageFinished(String url) {
				// A null or empty page title becomes an empty string, which clears the previous
				// title.
				setTitle(StringUtil.isNullOrEmpty(mWebView.getTitle()) ? "" : mWebView.getTitle());
				dissmissProgress();
			}

			@Override
			public void onPageError(int errorCode, String description, String failingUrl) {

			}

			@Override
			public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {

			}

			@Override
			public void onExternalPageRequest(String url) {

			}

		});

		mWebView.loadUrl(url);
	}

	@Override
	public void onClickEvent(View view) {

	}

	@OnClick(R.id.tv_common_back)
	public void turnBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void showProgress() {
		// The null check covers calls made before injection has filled the field.
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void dissmissProgress() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

}
