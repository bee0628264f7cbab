/*
 * Reaches the server address screen by typing a special account on the login screen and pressing
 * login, then exercises the screen's three actions. Tapping a preset only fills the form. Save
 * refuses while any field is empty; otherwise it stores trimmed values, which CommonUtil uses to
 * build the server url. Clear stores empty addresses, so the url loses its host and port and
 * serverComplete reports false. SharedPrefHelper is the store read throughout.
 */
package cn.eldario.sz.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.activity.LoginActivity;
import cn.eldario.sz.setting.Mine;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.widget.KeywordsFlow;
import standin.Backend;

/** The server address screen, opened from the login screen with the account "**netaddr". */
@RunWith(RobolectricTestRunner.class)
public class SetServerIPActivityTest {

    @After
    public void tearDown() throws Exception {
        TestEnv.resetSingletons();
    }

    /**
     * Sets all four fields at once; passing an empty string leaves a field empty, which save
     * treats as missing.
     */
    private static void fill(SetServerIPActivity screen, String server, String port, String im, String imPort) {
        ((EditText) screen.findViewById(R.id.et_server)).setText(server);
        ((EditText) screen.findViewById(R.id.et_server_port)).setText(port);
        ((EditText) screen.findViewById(R.id.et_server_im)).setText(im);
        ((EditText) screen.findViewById(R.id.et_server_im_port)).setText(imPort);
    }

    @Test
    public void presetsFillSaveStoresAndClearEmpties() throws Exception {
        Backend backend = TestEnv.servers();
        SharedPrefHelper sph = SharedPrefHelper.getInstance();
        // The IM port stored before the test is captured so the later successful save can keep
        // that same value.
        int imPort = sph.getIMAddressPort();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("**netaddr");
        // Pressing login with this account opens the address screen instead of signing in;
        // Mine.click returns that screen's controller.
        SetServerIPActivity screen = Mine.click(login, R.id.btn_login, SetServerIPActivity.class).get();

        KeywordsFlow presets = (KeywordsFlow) screen.findViewById(R.id.keywordsflow);
        // Presets are added to the KeywordsFlow after layout, so the test waits for at least one
        // child.
        TestEnv.waitFor("the presets", 3000, () -> presets.getChildCount() > 0);
        for (int i = 0; i < presets.getChildCount(); i++) {
            // The preset is matched by its label text; if no label matches, nothing is tapped and
            // the field assertions below fail.
            if ("haier".equals(((TextView) presets.getChildAt(i)).getText().toString())) {
                Mine.tap(presets.getChildAt(i));
                break;
            }
        }
        assertEquals("203.0.113.40", ((EditText) screen.findViewById(R.id.et_server)).getText().toString());
        assertEquals("7722", ((EditText) screen.findViewById(R.id.et_server_im_port)).getText().toString());
        // Tapping a preset does not persist anything, so the stored server address is still the
        // local one.
        assertEquals("127.0.0.1", sph.getServerAddress());

        // The IM port is left empty so that save has to refuse.
        fill(screen, "127.0.0.1", String.valueOf(backend.port()), "127.0.0.1", "");
        Mine.tap(screen.findViewById(R.id.btn_save));
        TestEnv.waitFor("the refusal", 2000, () -> "请确认所有信息都都已经填写".equals(ShadowToast.getTextOfLatestToast()));

        // Spaces around the server address check that save trims its input: the url asserted below
        // contains no spaces.
        fill(screen, " 127.0.0.1 ", String.valueOf(backend.port()), "127.0.0.1", String.valueOf(imPort));
        Mine.tap(screen.findViewById(R.id.btn_save));
        TestEnv.waitFor("saved", 2000, () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("http://127.0.0.1:" + backend.port() + "/pyapp", CommonUtil.getServerAddr());
        assertEquals(imPort, sph.getIMAddressPort());
        assertTrue(((TextView) screen.findViewById(R.id.tv_current_server)).getText().toString()
                .contains("127.0.0.1:" + backend.port()));

        Mine.tap(screen.findViewById(R.id.btn_clear));
        TestEnv.waitFor("cleared", 2000, () -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", sph.getServerAddress());
        assertEquals("", sph.getIMAddress());
        assertEquals("http://:/pyapp", CommonUtil.getServerAddr());
        assertFalse(CommonUtil.serverComplete());
    }
}
