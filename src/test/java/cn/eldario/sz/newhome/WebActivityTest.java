/*
 * Launches WebActivity directly with a url extra and checks that it loads that url. It then
 * simulates navigation by calling the shadow WebView's client callbacks by hand. Non-http links
 * must be taken over by the client, while http links stay in the view, and the progress bar shows
 * on page start and hides on finish. The back key must step back through history instead of
 * finishing, and only the title bar's back button closes the screen.
 */
package cn.eldario.sz.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.newhome.activity.WebActivity;
import cn.eldario.sz.setting.Mine;

/** WebActivity, as SystemMsgActivity and AboutUs open it: back walks the page history first. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @After
    public void tearDown() throws Exception {
        TestEnv.resetSingletons();
    }

    @Test
    public void backWalksThePageHistoryThenCloses() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.EXTRA_URL, "http://127.0.0.1/a.html");
        WebActivity web = TestEnv.<WebActivity>launch(open).get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(view);
        assertEquals("http://127.0.0.1/a.html", page.getLastLoadedUrl());
        View progress = web.findViewById(R.id.progressbar);
        page.pushEntryToHistory("http://127.0.0.1/a.html"); // what the engine records for a load

        // a link on the page: http stays in the view (the engine loads it), other schemes go out
        WebViewClient client = page.getWebViewClient();
        // Returning true means the client handled the link itself, so the WebView does not load
        // it.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:4000000000"));
        assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/b.html"));
        // A second history entry gives the back key an earlier page to return to, so it calls
        // goBack instead of finishing.
        page.pushEntryToHistory("http://127.0.0.1/b.html");
        client.onPageStarted(view, "http://127.0.0.1/b.html", null);
        // Visibility is polled for up to two seconds after onPageStarted; onPageFinished must then
        // hide the bar at once.
        TestEnv.waitFor("the progress bar", 2000, () -> progress.getVisibility() == View.VISIBLE);
        client.onPageFinished(view, "http://127.0.0.1/b.html");
        assertEquals(View.GONE, progress.getVisibility());

        // onKeyDown returns true to consume the key, and exactly one goBack call is recorded while
        // the activity stays open.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // The title bar's back button finishes the activity even though history still holds an
        // earlier page.
        Mine.tap(web.findViewById(R.id.tv_common_back));
        assertTrue(web.isFinishing());
    }
}
