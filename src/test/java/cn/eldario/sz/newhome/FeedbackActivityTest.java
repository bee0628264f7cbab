/*
 * Opens the feedback screen from the Mine tab and checks its contact upload, its refusal of empty
 * text, and the sending and answering of a reply, all against the Backend from TestEnv.servers.
 * Screens are opened and clicked through the Mine helpers, and results are polled because the
 * requests finish off the main thread.
 */
package cn.eldario.sz.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.newhome.activity.FeedbackActivity;
import cn.eldario.sz.setting.Mine;
import standin.Backend;

/** Feedback from the Mine tab: empty text refused; a reply is sent and answered. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test so singletons set by this login do not reach the next test.
        TestEnv.resetSingletons();
    }

    @Test
    public void feedbackIsSentAndAnswered() throws Exception {
        Backend backend = TestEnv.servers();
        String user = "13800001031";
        // Mine.open logs the user in, and Mine.click taps the feedback item and returns the screen
        // it started.
        FeedbackActivity feedback = Mine.click(Mine.open(user), R.id.rl_feedback, FeedbackActivity.class).get();
        // Opening the screen alone sends the contact; the backend's contacts are searched for one
        // whose "phone" is this user.
        TestEnv.waitFor("the contact sent", 5000, () -> backend.feedback().contacts().values().stream()
                .anyMatch(c -> user.equals(c.get("phone"))));

        // Dialogs are counted before the empty submit so the refusal can be shown to open none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Mine.tap(feedback.findViewById(R.id.btn_commit));
        TestEnv.waitFor("the refusal", 2000, () -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // An empty text is refused without showing a progress dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        EditText content = (EditText) feedback.findViewById(R.id.et_content);
        content.setText("定时开关不准");
        Mine.tap(feedback.findViewById(R.id.btn_commit));
        // The answer comes after a round trip to the backend, so it is polled for up to 10 s.
        TestEnv.waitFor("the answer", 10000, () -> "感谢您的反馈，我们会尽快处理！".equals(ShadowToast.getTextOfLatestToast()));
        // The backend keeps the text the user sent among its replies.
        assertTrue(backend.feedback().userReplies().contains("定时开关不准"));
        // A successful send clears the input box.
        assertEquals("", content.getText().toString());
        // Exactly one dialog, the progress dialog, was opened by the send.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        TestEnv.waitFor("the progress closed", 2000, () -> !ShadowDialog.getLatestDialog().isShowing());
        Mine.tap(feedback.findViewById(R.id.tv_common_back));
        // The back button finishes the screen.
        assertTrue(feedback.isFinishing());
    }
}
