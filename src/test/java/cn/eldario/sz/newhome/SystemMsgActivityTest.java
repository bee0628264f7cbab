/*
 * Drives one end-to-end scenario. A message is pushed to the backend for a user, the Mine tab is
 * opened as that user, and the test waits for both the unread dot and a posted notification. It
 * then opens the message list and checks that the notification is cancelled, that the single row
 * shows the pushed text and its detail marker, and that tapping the row launches WebActivity with
 * the pushed url. Finally the message must count as read and be redrawn in gray.
 */
package cn.eldario.sz.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.newhome.activity.SystemMsgActivity;
import cn.eldario.sz.newhome.activity.WebActivity;
import cn.eldario.sz.newhome.database.SystemMsgDao;
import cn.eldario.sz.setting.Mine;
import standin.Backend;
import standin.UserStore;

/** System messages: pushed by the backend, listed from the Mine tab, marked read, url opened. */
@RunWith(RobolectricTestRunner.class)
public class SystemMsgActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after each test, even one that fails, so singleton state built up here does not
        // leak into the next test.
        TestEnv.resetSingletons();
    }

    @Test
    public void systemMessagesAreListedMarkedReadAndOpenTheirUrl() throws Exception {
        Backend backend = TestEnv.servers();
        String user = "13800001021";
        // The url uses the local backend's own port, so the later intent check can compare against
        // this exact string.
        String url = "http://127.0.0.1:" + backend.port() + "/notice";
        // The push is addressed by the id that UserStore gives for the login name, not by the
        // login name itself.
        backend.push(UserStore.userId(user), 0, null, "系统升级通知", url, null);
        Activity home = Mine.open(user);
        View dot = home.findViewById(R.id.tv_system_msg_dot);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both conditions are polled together for up to 20 seconds because the push arrives
        // asynchronously. Waiting on the dot alone could let the assertNull below pass only
        // because the notification had not been posted yet.
        TestEnv.waitFor("the unread dot and notice", 20000,
                () -> dot.getVisibility() == View.VISIBLE && shadowOf(nm).getNotification(2004) != null);

        SystemMsgActivity msgs = Mine.click(home, R.id.ll_item, SystemMsgActivity.class).get();
        // Opening the list must cancel notification 2004, which the wait above proved was present.
        assertNull(shadowOf(nm).getNotification(2004));
        ListView list = (ListView) msgs.findViewById(R.id.listview);
        // Exactly one row is expected: the single message pushed above.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("系统升级通知", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_detail).getVisibility());

        // Fires the list's item click listener for position 0, as a real tap would.
        shadowOf(list).performItemClick(0);
        Intent web = TestEnv.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra(WebActivity.EXTRA_URL));
        // Reads the unread count straight from the database for the current account, so it checks
        // the stored read flag rather than the UI.
        assertEquals(0, SystemMsgDao.getUnreadCount(AppDataBaseHelper.getInstance(msgs).getReadableDatabase(),
                SharedPrefHelper.getInstance().getCurrentAccount(), "0"));
        // A fresh row view is requested from the adapter, so its gray text reflects the updated
        // read state and not the row built before the click.
        assertEquals(msgs.getResources().getColor(R.color.text_color_gray),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_content)).getCurrentTextColor());
    }
}
