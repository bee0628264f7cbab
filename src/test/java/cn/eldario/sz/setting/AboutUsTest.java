/*
 * Tests the About screen opened from the Mine tab, under the zh-rCN locale so the Chinese labels
 * and toasts compare equal. In one pass the test checks the version label, the dial and home-page
 * intents, and the saving of the service image by long press. It then runs the version check
 * twice, first with no newer version and then after the backend offers one, and finishes on
 * FunctionInfo's list and back button.
 */
package cn.eldario.sz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.newhome.activity.WebActivity;
import cn.eldario.sz.setting.activity.AboutUs;
import cn.eldario.sz.setting.activity.FunctionInfo;
import standin.Backend;

/** AboutUs from the Mine tab: phone, home page, the service image, version check; FunctionInfo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AboutUsTest {

    /**
     * Kept in a field so tearDown can reset the offered version even if the test fails before
     * doing so.
     */
    private Backend backend;

    @After
    public void tearDown() throws Exception {
        if (backend != null) {
            backend.setAppVersion(0, null, null); // other tests' logins must not see an upgrade
        }
        TestEnv.resetSingletons();
    }

    @Test
    public void aboutUsAndFunctionInfo() throws Exception {
        backend = TestEnv.servers();
        AboutUs about = Mine.click(Mine.open("13800001011"), R.id.tv_about_us, AboutUs.class).get();
        assertTrue(((TextView) about.findViewById(R.id.tv_version_current)).getText().toString().startsWith("控控:"));

        Mine.tap(about.findViewById(R.id.ll_tel_service));
        Intent dial = TestEnv.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is built from the same string resource the screen uses.
        assertEquals("tel:" + about.getString(R.string._tel_service), dial.getDataString());

        Mine.tap(about.findViewById(R.id.ll_home_page));
        Intent web = TestEnv.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(about.getString(R.string._home_web), web.getStringExtra(WebActivity.EXTRA_URL));

        about.findViewById(R.id.iv_service).performLongClick();
        // The long press saves the image. After the success toast, the first content insert must
        // target the external images collection.
        TestEnv.waitFor("the image saved", 5000, () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(about.getContentResolver()).getInsertStatements().get(0).getUri());

        Mine.tap(about.findViewById(R.id.ll_check_version));
        // The backend offers no newer version at this point, so only the up-to-date toast appears.
        TestEnv.waitFor("the version answer", 10000, () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Integer.MAX_VALUE is above any installed version code, so the next check must open the
        // upgrade dialog showing this description.
        backend.setAppVersion(Integer.MAX_VALUE, "http://127.0.0.1:" + backend.port() + "/files/new.apk", "修复问题");
        Mine.tap(about.findViewById(R.id.ll_check_version));
        TestEnv.waitFor("the upgrade dialog", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_update) != null);
        assertEquals("修复问题", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_update))
                .getText().toString());

        Mine.tap(about.findViewById(R.id.ll_function_info));
        // FunctionInfo is launched from the intent the tap started.
        FunctionInfo info = Mine.launch(FunctionInfo.class).get();
        ExpandableListView list = (ExpandableListView) info.findViewById(R.id.expanble_listview01);
        assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);
        Mine.tap(info.findViewById(R.id.main_title_back));
        assertTrue(info.isFinishing());
    }
}
