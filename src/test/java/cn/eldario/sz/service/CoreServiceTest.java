/*
 * Tests four background jobs of the core service, each reached through the bind that
 * CoreServiceHandler holds after a login opens the home screen: rebuilding the device tables from
 * the backend, reporting location with a scene, uploading recorded user actions, and checking the
 * signature of a downloaded upgrade package. Each test seeds the backend returned by
 * TestEnv.servers() and then triggers a job. The jobs finish on other threads, so each test polls
 * with TestEnv.waitFor until a local broadcast, a backend record or a started intent shows the
 * result. The test then checks the database, the shared preferences or that intent.
 */
package cn.eldario.sz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import cn.eldario.sz.R;
import cn.eldario.sz.TestEnv;
import cn.eldario.sz.action.ActionDao;
import cn.eldario.sz.action.bean.ActionBean;
import cn.eldario.sz.framework.db.table.TableUniteDevice;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.newhome.HomeTest;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.service.util.CoreServiceHandler;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.SDcardUtil;
import standin.Backend;
import standin.StandIns;
import standin.UserStore;

/** SmartConditionCoreService's jobs, after login with the home screen open. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including a failing one, so singleton state left by one test
        // cannot steer the next test's login or bind.
        TestEnv.resetSingletons();
    }

    @Test
    public void refreshDeviceListRewritesTheDeviceTablesAndRecoversAfterAFailure() throws Exception {
        // Devices added to this backend become the user's family on the next refresh, so this one
        // is already present when the home screen opens.
        Backend backend = TestEnv.servers();
        String me = "13800005701";
        // The backend's user id for this phone number, used both to seed devices and to query the
        // local tables below.
        String uid = UserStore.userId(me);
        backend.addDevice(uid, "DEV5701", "KG", "热水器");
        HomeFragmentActivity home = HomeTest.openHome(me);
        // Collects the actions of the family broadcasts. The receiver adds to it and the waitFor
        // lambdas read it.
        final List<String> heard = new ArrayList<String>();
        // Registered on the local broadcast manager, so only broadcasts the app sends in-process
        // arrive, and the filter passes just the success and failure actions of the family query.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter("com.action.query.family", "com.action.query.family.fail"));
        // the server answers with an error page: the refresh fails and ends
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 5);
        // Every path gets status 200 with an HTML body, so the failure has to come from reading
        // the body, not from an HTTP error code.
        broken.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        broken.start();
        try {
            // Points the saved server port at the broken server. setServerAddr is called next so
            // the refresh that follows uses the new port.
            SharedPrefHelper.getInstance().setServerAddressPort(String.valueOf(broken.getAddress().getPort()));
            CommonUtil.setServerAddr();
            coreBind().refreshDeviceList();
            TestEnv.waitFor("the failure", 10000, () -> heard.contains("com.action.query.family.fail"));
        } finally {
            // In the finally block so the app is pointed back at the test backend, and the broken
            // server is stopped, even if the wait for the failure times out.
            StandIns.pointApp();
            broken.stop(0);
        }
        // the next refresh runs: the tables follow the backend's family
        backend.addDevice(uid, "DEV5702", "KGHW", "客厅空调");
        // Cleared so a broadcast from the first round cannot satisfy the next wait.
        heard.clear();
        coreBind().refreshDeviceList();
        TestEnv.waitFor("the new family", 10000, () -> heard.contains("com.action.query.family"));
        List<FamilyInfoDevice> devices = home.appDataBaseHelper.getFamilyInfoDevices(home.db, uid);
        // One device seeded before login plus the one just added.
        assertEquals(2, devices.size());
        // The query's row order is not relied on, so the new device is picked by its id.
        FamilyInfoDevice ac = "DEV5702".equals(devices.get(0).devID) ? devices.get(0) : devices.get(1);
        assertEquals("客厅空调", ac.devName);
        assertEquals("KGHW", ac.bigType);
        assertEquals("A003", ac.DevStatus);
        // The new device gets exactly one panel row in the unite-device table.
        List<FamilyPanelBean> panels = TableUniteDevice.query(home.db, uid, "DEV5702");
        assertEquals(1, panels.size());
        assertEquals("000800", panels.get(0).getLastInst());
        // each device gets its first panel as the one last used
        JSONObject lastUsed = JSONObject.parseObject(SharedPrefHelper.getInstance().getDeviceLastUsed());
        assertEquals(panels.get(0).getDevTypeID() + "&", lastUsed.getString("DEV5702"));
        // The device that existed before also has an entry, so the refresh fills the record for
        // every device, not only new ones.
        assertTrue(lastUsed.containsKey("DEV5701"));
    }

    @Test
    public void startLocationReportsTheWaitingScenesWithTheNextFix() throws Exception {
        Backend backend = TestEnv.servers();
        String me = "13800005801";
        final String uid = UserStore.userId(me);
        // Granted before the home screen opens so the location work started after login finds the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeFragmentActivity home = HomeTest.openHome(me);
        // no fix yet: the start and run scenes wait
        final long end = System.currentTimeMillis() + 1000;
        TestEnv.waitFor("a second", 3000, () -> System.currentTimeMillis() > end);
        assertEquals("", backend.locationOf(uid).getString("scene"));
        // A GPS fix whose extras carry city and district. The backend is expected to store them as
        // city and area, and to store the longitude as lng.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("city", "上海市");
        extras.putString("district", "黄浦区");
        fix.setExtras(extras);
        // The shadow LocationManager hands the fix to the listeners registered with it.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // With the screen on, the waiting scene is reported as run.
        TestEnv.waitFor("the run scene", 10000, () -> "run".equals(backend.locationOf(uid).getString("scene")));
        JSONObject where = backend.locationOf(uid);
        assertEquals("上海市", where.getString("city"));
        assertEquals("黄浦区", where.getString("area"));
        assertEquals(121.47, where.getDoubleValue("lng"), 1e-6);
        // the screen going off reports the lock scene
        home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestEnv.waitFor("the lock scene", 10000, () -> "lock".equals(backend.locationOf(uid).getString("scene")));
    }

    @Test
    public void uploadActionSendsMappedRecordsBatchByBatch() throws Exception {
        Backend backend = TestEnv.servers();
        String me = "13800005901";
        final String uid = UserStore.userId(me);
        HomeTest.openHome(me);
        // Writes directly into the store that uploadAction reads, using the application context.
        ActionDao dao = new ActionDao(RuntimeEnvironment.getApplication());
        // an earlier use whose records all have no code: dropped, then the next use is sent
        dao.saveAction(action("1000", "1001", null, "NoSuchActivity", "onStart"));
        dao.saveAction(action("1000", "1002", "no_such_button", null, null));
        // Records are grouped by start time. In the 2000 group the button maps to code 327_26 and
        // the onStop page maps to 032; the onResume record is not expected among the sent entries.
        // Each entry the backend keeps reads code, colon, exec time.
        dao.saveAction(action("2000", "2001", "device_tempAdd_26", null, null));
        dao.saveAction(action("2000", "2002", null, "SettingActivity", "onStop"));
        dao.saveAction(action("2000", "2003", null, "SettingActivity", "onResume"));
        // Entries the backend already holds, for example from login, are skipped so only this
        // upload's entries are compared.
        int before = backend.actionsOf(uid).size();
        coreBind().uploadAction();
        // Waits for the last expected entry, so the slice below holds the whole batch.
        TestEnv.waitFor("the upload", 10000, () -> backend.actionsOf(uid).contains("032:2002"));
        List<String> sent = backend.actionsOf(uid).subList(before, backend.actionsOf(uid).size());
        assertEquals("327_26:2001", sent.get(0));
        assertEquals("032:2002", sent.get(1));
        // Matches the exec times 1001 and 1002 of the first group, none of which may have been
        // sent.
        assertFalse(sent.toString(), sent.toString().contains(":100"));
        // Both groups start before 3000, so every seeded record must be gone. This is polled
        // because deletion can follow the send.
        TestEnv.waitFor("the records gone", 10000, () -> hasNoRecordBefore(dao, 3000));
    }

    @Test
    public void startDownLoadApkInstallsOnlyAnApkSignedLikeTheApp() throws Exception {
        Backend backend = TestEnv.servers();
        String me = "13800006001";
        // the phone has its SD card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeFragmentActivity home = HomeTest.openHome(me);
        // The served bytes are never parsed as a package. The check reads the archive info set on
        // the shadow PackageManager for the download path.
        backend.putFile("/files/kongkong.apk", "APK".getBytes("UTF-8"), "application/vnd.android.package-archive");
        // Version 99 makes the version check offer an upgrade, with the download URL on the
        // backend's own port.
        backend.setAppVersion(99, "http://127.0.0.1:" + backend.port() + "/files/kongkong.apk", "新版本");
        try {
            checkSignatureOnDownload(home);
        } finally {
            // Reset in finally so later logins, in this class or others, are not offered the
            // upgrade.
            backend.setAppVersion(0, null, null);
        }
    }

    private static void checkSignatureOnDownload(HomeFragmentActivity home) throws Exception {
        PackageManager pm = home.getPackageManager();
        // Changes the shadow's own record of the installed app, so the signature check compares
        // against this signature.
        shadowOf(pm).getInternalMutablePackageInfo(home.getPackageName()).signatures =
                new Signature[]{new Signature("0102030405")};
        // The archive info is keyed by this exact path, so the test depends on the download being
        // written to temp.apk in the apk cache directory.
        String apk = SDcardUtil.getFileCacheDirectory("apk") + "/temp.apk";
        final File downloaded = new File(apk);
        // signed by someone else: not installed, the file (here over an old one) is deleted
        shadowOf(pm).setPackageArchiveInfo(apk, archive(home.getPackageName(), "0a0b0c0d0e"));
        downloaded.getParentFile().mkdirs();
        // An empty file already exists before the upgrade, so its absence afterwards proves the
        // file was deleted.
        new FileOutputStream(downloaded).close();
        upgrade(home);
        // Also waits for isAppUpgrading to clear so the second round does not start while the
        // first is still running.
        TestEnv.waitFor("the check", 10000, () -> !downloaded.exists() && !home.softApplication.isAppUpgrading);
        // No install screen may be started for the mismatched package.
        assertNull(TestEnv.nextStarted());
        // signed like the app: offered for install
        shadowOf(pm).setPackageArchiveInfo(apk, archive(home.getPackageName(), "0102030405"));
        upgrade(home);
        final Intent[] install = new Intent[1];
        // An array holds the intent because the lambda cannot assign to a local variable.
        TestEnv.waitFor("the install", 10000, () -> (install[0] = TestEnv.nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent points at the downloaded file itself.
        assertEquals(apk, install[0].getData().getPath());
    }

    // ------------------------------------------------------------------ helpers

    /** The Mine tab's version check, and Upgrade in the dialog it opens. */
    private static void upgrade(HomeFragmentActivity home) throws Exception {
        // Opens the Mine tab and waits until its version row is inflated.
        home.findViewById(R.id.rl_mime).performClick();
        TestEnv.waitFor("the Mine tab", 5000, () -> home.findViewById(R.id.ll_check_version) != null);
        // Cleared so getLatestDialog cannot return the dialog left from an earlier round.
        ShadowDialog.reset();
        home.findViewById(R.id.ll_check_version).performClick();
        TestEnv.waitFor("the upgrade dialog", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade_confirm).performClick();
        TestEnv.waitFor("the click to settle", 500, () -> true);
    }

    /**
     * Built the way getPackageArchiveInfo reports a package: the app's package name and a single
     * signature.
     */
    private static PackageInfo archive(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(signature)};
        return info;
    }

    /**
     * Fetched on every call rather than cached in a field.
     */
    private static SmartConditionCoreService.CoreBind coreBind() {
        return CoreServiceHandler.getInstance().getCoreBind();
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * Start and exec times are kept as numeric strings because hasNoRecordBefore parses them with
     * Long.parseLong.
     */
    private static ActionBean action(String start, String exec, String button, String page, String statues) {
        ActionBean bean = new ActionBean();
        bean.setStartTime(start);
        bean.setExecTime(exec);
        bean.setButtonAction(button);
        bean.setPageAction(page);
        bean.setPageStatues(statues);
        return bean;
    }

    /**
     * True when no stored record starts before time, including when the store is empty. A start
     * time that is not a number throws NumberFormatException.
     */
    private static boolean hasNoRecordBefore(ActionDao dao, long time) {
        for (Object o : dao.getAction()) {
            if (Long.parseLong(((ActionBean) o).getStartTime()) < time) {
                return false;
            }
        }
        return true;
    }
}
