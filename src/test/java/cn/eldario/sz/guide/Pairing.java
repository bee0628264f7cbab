package cn.eldario.sz.guide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import com.alibaba.fastjson.JSONObject;

import cn.eldario.sz.TestEnv;
import standin.Backend;

/** Pairing test helpers: the phone's Wi-Fi and location as the host reports them, screen changes. */
public final class Pairing {

    private Pairing() {
    }

    /**
     * Before each test: clears the AMap stand-in's proxy, which keeps the LocationManager of an
     * earlier test's Application while a location listener of that test stays registered.
     */
    public static void freshLocation() throws Exception {
        java.lang.reflect.Field proxy = com.amap.api.location.LocationManagerProxy.class.getDeclaredField("instance");
        proxy.setAccessible(true);
        proxy.set(null, null);
    }

    /** The phone is connected to the access point ssid/bssid, which its scan results list. */
    public static void wifi(String ssid, String bssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(info);
        ScanResult ap = new ScanResult();
        ap.SSID = ssid;
        ap.BSSID = bssid;
        shadowOf(wifiManager).setScanResults(Collections.singletonList(ap));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        shadowOf(cm).setActiveNetworkInfo(net);
    }

    /** A location fix arrives. */
    public static void fix() {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(22.54);
        location.setLongitude(114.06);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /** Waits until the app starts cls (other starts are passed over) and returns the intent. */
    public static Intent next(Class<?> cls, long millis) throws Exception {
        final Intent[] found = new Intent[1];
        TestEnv.waitFor(cls.getSimpleName(), millis, () -> {
            Intent i;
            while ((i = TestEnv.nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The host opens the screen the app started (cls); the screen it covers is paused and stopped. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> cls)
            throws Exception {
        Intent intent = next(cls, 30000);
        if (from != null) {
            from.pause().stop();
        }
        return TestEnv.launch(intent);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The talk style (wordSeq) the backend keeps for a user (A9A0 sayWords). */
    public static String wordSeq(Backend backend, String userId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/pyapp")
                .openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"CMD\":\"A9A0\",\"get\":\"sayWords\",\"userID\":\"" + userId + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            byte[] body = new byte[8192];
            int n = 0;
            for (int r; (r = in.read(body, n, body.length - n)) > 0; ) {
                n += r;
            }
            return JSONObject.parseObject(new String(body, 0, n, StandardCharsets.UTF_8)).getString("wordSeq");
        }
    }
}
