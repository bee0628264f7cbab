/*
 * WebView that sends page and download events to one Listener tied to an Activity. setListener
 * installs a new WebViewClient and DownloadListener each time it is called. Every callback first
 * checks canCallBack, so events stop once the Activity is gone or finishing.
 */
package cn.eldario.sz.newhome.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * WebView：把页面开始、结束、出错、下载和外部链接通过 Listener 交给所在的Activity。
 * http/https 链接在本控件内打开，其他协议(tel:, mailto: 等)交给 onExternalPageRequest。
 * Activity 已结束时不再回调。
 */
public class AdvancedWebView extends WebView {

    /**
     * A weak reference, so the view does not keep a closed Activity in memory.
     */
    private WeakReference<Activity> mActivity;
    private Listener mListener;

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Until this is called, the WebView's default client is used and no events are forwarded. A
     * second call replaces both the listener and the clients.
     */
    public void setListener(Activity activity, Listener listener) {
        mActivity = new WeakReference<>(activity);
        mListener = listener;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The framework's handling runs first in each callback, and the listener comes
                // after it.
                super.onPageStarted(view, url, favicon);
                if (canCallBack()) {
                    mListener.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (canCallBack()) {
                    mListener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (canCallBack()) {
                    mListener.onPageError(errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets this WebView load http and https links itself.
                    return false;
                }
                if (canCallBack()) {
                    mListener.onExternalPageRequest(url);
                }
                // Other schemes are always taken over, so the WebView never tries to load them; if
                // no callback can run, the link is simply dropped.
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Without a usable listener, a download request is ignored.
                if (canCallBack()) {
                    mListener.onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    private boolean canCallBack() {
        Activity activity = mActivity == null ? null : mActivity.get();
        // All three must hold: a listener is set, the Activity has not been freed, and it is not
        // finishing.
        return mListener != null && activity != null && !activity.isFinishing();
    }

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype,
                                 long contentLength);

        /**
         * Receives any link whose scheme is not http or https, for the Activity to handle, for
         * example by opening another app.
         */
        void onExternalPageRequest(String url);
    }
}
