/*
 * Drives one device-sharing flow end to end under Robolectric: it opens a device's chat, then the
 * device's settings, then the share screen, and checks the QR code there before checking the mail
 * and WeChat shares. The share secret that SharedPrefHelper stores for the current account ties
 * the steps together. Showing the first code stores a non-empty secret. A refresh must replace it
 * and redraw the code. Emptying the stored copy and relaunching the share screen must bring back
 * the same value.
 */
package cn.eldario.sz.device;

import static cn.eldario.sz.device.DeviceScreens.open;
import static cn.eldario.sz.device.DeviceScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.chat.activity.SingleChatDeviceSettingActivity;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.share.activity.QRcodeShareActivity;
import standin.Backend;

/** Sharing a device (QRcodeShareActivity) from the device's settings. */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceTest {

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, whether it passed or failed, so whatever DeviceScreens
        // keeps from one test does not reach the next.
        DeviceScreens.reset();
    }

    @Test
    public void sharesQrCodeByMailAndWeChat() throws Exception {
        Backend backend = TestEnv.servers();
        // Storage is reported as mounted before any screen opens; the mail share below is expected
        // to attach a file with content.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatDeviceNewActivity chat = open(backend, "KG", "书房插座").get();
        chat.findViewById(R.id.ll_common_more).performClick();
        // The settings button only starts an intent. started(...) takes that intent, and
        // TestEnv.launch builds the screen, because Robolectric does not open started activities
        // by itself.
        SingleChatDeviceSettingActivity s = TestEnv.<SingleChatDeviceSettingActivity>launch(
                started(SingleChatDeviceSettingActivity.class)).get();
        s.findViewById(R.id.tv_share).performClick();
        QRcodeShareActivity share = TestEnv.<QRcodeShareActivity>launch(started(QRcodeShareActivity.class)).get();
        ImageView qr = (ImageView) share.findViewById(R.id.iv_qrcode);

        // no secret on this phone or the server: a new one is made (D8A0, F8A0), then the code (AKA0)
        TestEnv.waitFor("the QR code", 10000, () -> qr.getDrawable() != null);
        SharedPrefHelper sp = SharedPrefHelper.getInstance();
        // The secret is read under the current account, so the checks below depend on which
        // account is logged in.
        String secret = sp.getShareSecret(sp.getCurrentAccount());
        assertTrue(secret != null && secret.length() > 0);
        // refresh: a new secret, so codes given out before stop working
        Drawable before = qr.getDrawable();
        // The code drawn before the refresh is kept in before, so the later wait can tell a
        // redrawn code from the old one by identity.
        share.findViewById(R.id.tv_refresh).performClick();
        // Refresh asks for confirmation in a dialog, and nothing changes until its yes button is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // secret still holds the old value, so this waits until a different one is stored, and
        // only then for a different drawable.
        TestEnv.waitFor("the new secret", 10000, () -> !secret.equals(sp.getShareSecret(sp.getCurrentAccount())));
        TestEnv.waitFor("the new QR code", 10000, () -> qr.getDrawable() != null && qr.getDrawable() != before);

        share.findViewById(R.id.send_to_email).performClick();
        // The mail share wraps its ACTION_SEND intent in a chooser, so the inner intent is read
        // from EXTRA_INTENT.
        Intent mail = started("the mail chooser", i -> Intent.ACTION_CHOOSER.equals(i.getAction()))
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The subject is the device name followed by fixed text.
        assertEquals("书房插座操作共享二维码", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attached stream is a file URI. A missing file reads as length 0, so it must exist
        // and hold data.
        assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // The count of requests already sent is taken first, so the wait below looks for exactly
        // one new request and the newest entry is the one under test.
        int sent = WXAPIFactory.getSentRequests().size();
        share.findViewById(R.id.send_to_wx).performClick();
        TestEnv.waitFor("the WeChat share", 10000, () -> WXAPIFactory.getSentRequests().size() == sent + 1);
        List<BaseReq> reqs = WXAPIFactory.getSentRequests();
        SendMessageToWX.Req req = (SendMessageToWX.Req) reqs.get(reqs.size() - 1);
        assertEquals("书房插座", req.message.title);
        String page = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        // The token parameter in the shared page is what carries the share to the receiver; the
        // first argument makes a failure print the URL.
        assertTrue(page, page.contains("/share?token="));

        // another phone (nothing stored) reuses the server's secret, so the codes given out stay valid
        String current = sp.getShareSecret(sp.getCurrentAccount());
        // An empty stored secret makes this look like a phone with nothing stored. Relaunching
        // with the same intent must fetch the server's copy rather than make a new one, so current
        // is stored again.
        sp.setShareSecret(sp.getCurrentAccount(), "");
        QRcodeShareActivity again = TestEnv.<QRcodeShareActivity>launch(share.getIntent()).get();
        TestEnv.waitFor("the QR code", 10000,
                () -> ((ImageView) again.findViewById(R.id.iv_qrcode)).getDrawable() != null);
        assertEquals(current, sp.getShareSecret(sp.getCurrentAccount()));
    }
}
