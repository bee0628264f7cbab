/*
 * Static helpers for an Android app: keyboard and list sizing, text spans and vibration, date and
 * number formatting for daily usage comparisons, file caching on external storage, XMPP id parsing
 * and signed JSON request building. Most methods stand alone. Shared state is limited to two
 * fields: the cached base URL SERVER_ADDR, which getServerAddr fills lazily through setServerAddr,
 * and the click timestamp behind canClickItem. getCommonRequest and refreshSeed both take seed1
 * from getDeviceRandomNum and derive seed2 from the same five inputs, so refreshSeed can re-stamp
 * a body that getCommonRequest built. Several helpers read settings through
 * SharedPrefHelper.getInstance() on every call.
 */
package cn.eldario.sz.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.contant.Constants;
import cn.eldario.sz.framework.db.table.TableUniteDevice;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.jni.RequestEncodeJni;
import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.service.SmartConditionCoreService;
import cn.eldario.sz.service.util.BinderListener;
import cn.eldario.sz.service.util.CoreServiceHandler;
import cn.eldario.sz.wifi.util.WifiUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Message;

/**
 * The class-wide DefaultLocale suppression covers the String.format calls that pass no Locale,
 * such as those in getStartDay and getYestday; every member is static except getNickname.
 */
@SuppressLint("DefaultLocale")
public class CommonUtil {
    /**
     * Separator between the bare JID and the resource in XMPP from strings; getAccountId splits on
     * it, and since String.split takes a regex, a slash matches literally.
     */
    public static final String SPLIT_STR = "/";

    /**
     * Hours in a full day; getTodayPowerByNow scales the usage so far by this over the hours
     * elapsed.
     */
    public static final int HOUR_OF_ALL_DAY = 24;
    /**
     * Factor applied on top of the linear 24-hour projection, so the estimate comes out 10 percent
     * above straight extrapolation.
     */
    public static final float ONE_DAY_POWER_COE = 1.1f;

    /**
     * Cached base URL built by setServerAddr; it stays null until getServerAddr or setServerAddr
     * first runs, and it does not follow later changes to the stored address by itself.
     */
    private static String SERVER_ADDR = null;

    /**
     * 收起软键盘
     */
    public static void hideSoftKey(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is attempted unless the input method reports an active view, and the focused
        // view supplies the window token, so with no focus there is nothing to hide.
        if (imm.isActive()) {
            try {
                View currentFocus = context.getCurrentFocus();
                if (currentFocus != null)
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展开软键盘
     */
    public static boolean showSoftKey(Activity context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when it was not implicitly requested; the boolean
        // is whatever showSoftInput reports for this view.
        return imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 取2位有效小数
     *
     * @param y
     * @return
     */
    public static String floatFormat(String y) {
        // Null or empty input yields "0.00" without parsing; any other non-numeric text makes
        // Float.parseFloat throw NumberFormatException.
        if (StringUtil.isNullOrEmpty(y)) {
            return "0.00";
        }

        // Locale.CHINA fixes '.' as the decimal point and %.2f rounds half-up, so "3.14159"
        // becomes "3.14" and "2" becomes "2.00".
        return String.format(Locale.CHINA, "%.2f", Float.parseFloat(y));
    }

    /**
     * 用在ScrollView里面嵌套的ListView
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, so the current layout height is left as
        // it is.
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        // Each row is built fresh with a null convertView and measured with spec 0, which equals
        // UNSPECIFIED with size 0, so rows report their natural height; three rows of 60 px with 2
        // px dividers give 60*3 + 2*2 = 184 px.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // The list must already sit in a layout so that its params exist; an explicit height lets
        // it show every row inside a parent ScrollView.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    // 计算View的高度宽度
    public static void measureHeight(View view) {
        // Both specs are UNSPECIFIED, so the view measures to its preferred size; nothing is
        // returned, so read the result afterwards from getMeasuredWidth and getMeasuredHeight.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
    }

    /**
     * @param infos
     *            map类型
     * @return json的string字符
     */
    public static String hashMap2Json(HashMap<String, String> infos) {
        // Keys and values are written verbatim inside quotes with no escaping, so they must not
        // contain quotes or backslashes; pairs follow HashMap iteration order, for example
        // {"a":"1","b":"2"}.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            sb.append("\"" + entry.getKey() + "\":\"" + entry.getValue() + "\",");
        }
        // This drops the comma after the last pair; an empty map skips it and yields "{}".
        if (!infos.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 计算2点距离
     */
    public static double cacuDistance(double lon1, double lat1, double lon2, double lat2) {
        // The radius here is in metres and pi is taken as 3.1415926, so the result is in metres,
        // unlike getDistance, which uses Math.PI and kilometres; the arguments also come longitude
        // first.
        final double EARTH_RADIUS = 6378137;
        double radLat1 = lat1 * 3.1415926 / 180.0;
        double radLat2 = lat2 * 3.1415926 / 180.0;

        double a = radLat1 - radLat2;
        double b = (lon1 * 3.1415926 / 180.0) - (lon2 * 3.1415926 / 180.0);

        // s is the haversine central angle in radians, 2·asin(sqrt(sin²(dLat/2) +
        // cos(lat1)·cos(lat2)·sin²(dLon/2))); multiplying by the radius turns it into arc length.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;

        return s;
    }

    /**
     * Earth radius in kilometres used by getDistance; the local constant in cacuDistance shadows
     * it with the same value in metres.
     */
    private static final double EARTH_RADIUS = 6378.137;

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 根据传递的两组经纬度计算两组经纬度间的距离
     *
     * @param lat1Str
     * @param lng1Str
     * @param lat2Str
     * @param lng2Str
     * @return
     */
    public static String getDistance(String lat1Str, String lng1Str, String lat2Str, String lng2Str) {
        // This is the same haversine as cacuDistance, but latitude comes first and the inputs are
        // strings; any unparsable string throws NumberFormatException.
        Double lat1 = Double.parseDouble(lat1Str);
        Double lng1 = Double.parseDouble(lng1Str);
        Double lat2 = Double.parseDouble(lat2Str);
        Double lng2 = Double.parseDouble(lng2Str);
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double difference = radLat1 - radLat2;
        double mdifference = rad(lng1) - rad(lng2);
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(difference / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(mdifference / 2), 2)));
        distance = distance * EARTH_RADIUS;
        // Math.round returns a long, and dividing by the int 10000 is integer division, so the
        // fraction is dropped: 12.3456 km gives 123456 / 10000 = 12, stored as 12.0.
        distance = Math.round(distance * 10000) / 10000;
        String distanceStr = distance + "";
        // For distances of this size the double prints with a '.', so cutting at it leaves only
        // the integer digits, turning "12.0" into "12".
        distanceStr = distanceStr.substring(0, distanceStr.indexOf("."));
        return distanceStr;
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The first process whose name equals the package name decides the answer; only
            // IMPORTANCE_BACKGROUND counts as background, so any other importance, or no matching
            // process, returns false.
            if (appProcess.processName.equals(context.getPackageName())) {
                /*
                 * BACKGROUND=400 EMPTY=500 FOREGROUND=100 GONE=1000
                 * PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Time of the last accepted click, shared by every caller of canClickItem.
     */
    private static long lastItemClickTime;

    public static boolean canClickItem() {
        long currentTimeMillis = System.currentTimeMillis();
        // A click is accepted only when more than 1000 ms have passed since the last accepted one;
        // rejected clicks do not reset the timer, so taps at 0, 600 and 1100 ms accept the first
        // and the third.
        if (currentTimeMillis - lastItemClickTime > 1000) {
            lastItemClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * 查询当前是否是主线程
     */
    public static boolean isMainThread() {
        // Looper.myLooper is null on threads without a looper, which never equals the main looper,
        // so such threads report false.
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * 写部份头
     *
     * @param body
     * @param softApplication
     * @return
     */
    public static Message makeMessageHeader(String body, SoftApplication softApplication) {
        // Returns null when there is no XMPP connection, so callers must check before sending;
        // otherwise the chat goes from the uid returned by getOpenFireUid to the fixed local part
        // "ckrlvsys", both on the connection's service name.
        Message msg = null;
        if (null == XmppConnection.connection) {
            return msg;
        }
        msg = new Message();
        msg.setBody(body);
        msg.setMsgType("0");
        msg.setType(Message.Type.chat);
        msg.setMsgTime(DateUtil.yyyy_MM_dd_HHmmss
                .format(new Date()));
        msg.setFrom(softApplication.getOpenFireUid()
                + "@" + XmppConnection.connection.getServiceName());
        msg.setTo("ckrlvsys@" + XmppConnection.connection.getServiceName());
        return msg;
    }

    /**
     * 将字符串数据写入到sd卡
     *
     * @param resultString
     * @param filename
     */
    public static void writeTextToSd(String resultString, String filename) {
        try {
            // Creates the 33kongtiao folder on external storage if needed, then overwrites the
            // named file with the text in the platform default charset; every exception is
            // swallowed, so callers get no sign that the write failed.
            File rootFile = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/33kongtiao");
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            File textFile = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/33kongtiao", filename);
            FileOutputStream outStream = new FileOutputStream(textFile);
            try {
                outStream.write(resultString.getBytes());
                outStream.flush();
            } finally {
                outStream.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects a nickname of exactly five parts joined by "_and_" and returns the first, so
     * "tom_and_a_and_b_and_c_and_d" gives "tom"; split drops trailing empty parts, so
     * "tom_and_a_and_b_and_c_and_" has four parts and returns "".
     */
    protected String getNickname(String nickname) {
        if (StringUtil.isNullOrEmpty(nickname)) {
            return "";
        }
        if (!nickname.contains("_and_")) {
            return "";
        }
        String[] splitArray = nickname.split("_and_");
        if (splitArray != null && splitArray.length == 5) {
            Log.i("IM", "splitArray[0]===" + splitArray[0]);
            return splitArray[0];
        }
        return "";
    }

    /**
     * 是否是数字字符串
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        if (str != null && !"".equals(str)) {
            // matches anchors the pattern, and only ASCII digits are allowed, so "0123" passes
            // while "-1", "1.5" and " 1" fail; null and "" are rejected before this, since
            // "[0-9]*" alone would accept "".
            Pattern pattern = Pattern.compile("[0-9]*");
            return pattern.matcher(str).matches();
        }
        return false;
    }

    /**
     * 获取手机的IMEI和mac拼接成唯一的id号
     */
    public static String getClientId(Context context) {
        TelephonyManager mTelephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String id = "";
        if (mTelephonyManager != null) {
            id = mTelephonyManager.getDeviceId();
        }
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wm.getConnectionInfo();
        String macAddress = connectionInfo.getMacAddress();
        macAddress = macAddress.replace(":", "");
        if (id == null) {
            id = "";
        }
        // Joins the telephony device id and the colon-free Wi-Fi MAC with a hyphen; a missing
        // device id becomes "", so the value then starts with "-".
        return id + "-" + macAddress;
    }

    /**
     * 从from字符串中得到机器 id xmpp用
     */
    public static String getAccountId(String from) {
        String id = null;
        if (StringUtil.isNullOrEmpty(from))
            return id;
        // For "user@host/ckrlvau_123" the part after the first "/" is taken, and when it contains
        // Constants.CKRLVAU every "ckrlvau_" is removed, giving "123"; input with no "/", and null
        // or empty input, return null.
        if (from.contains(SPLIT_STR)) {
            String string = from.split(SPLIT_STR)[1];
            if (string.contains(Constants.CKRLVAU)) {
                string = string.replace("ckrlvau_", "");
            }
            id = string;
        }
        return id;
    }

    /**
     * 获取IM的机器id，去掉“@”及其后面的服务器部分
     */
    public static String getAccountIdAT(String from) {
        if (StringUtil.isNullOrEmpty(from))
            return null;
        // Returns the text before the first "@", so "123@host/res" gives "123"; text without "@"
        // comes back unchanged.
        if (from.contains("@")) {
            return from.split("\\@")[0];
        }
        return from;
    }

    /**
     * Builds seven chart labels for the seven days before today, oldest first: each pass moves the
     * calendar back a day and inserts at index 0, and only the oldest label (i1 == 6) carries
     * month and day, while the rest carry the day alone.
     */
    public static ArrayList<String> initXSevenDay() {
        int dayLen = 7;
        ArrayList<String> xValues = new ArrayList<>();
        Calendar mCalendar = Calendar.getInstance();

        int i = mCalendar.get(Calendar.MONTH) + 1;
        int day_of_month = mCalendar.get(Calendar.DAY_OF_MONTH);
        for (int i1 = 0; i1 < dayLen; i1++) {
            mCalendar.add(Calendar.DATE, -1);

            int month_rear = mCalendar.get(Calendar.MONTH) + 1;
            int day_of_month_front = mCalendar.get(Calendar.DAY_OF_MONTH);
            // If today is the 10th, the loop visits the 9th down to the 3rd, so the list runs from
            // the 3rd with its month up to the 9th as a bare day.
            if (i1 == 6) {
                xValues.add(0, StringUtil.addZreoIfLessThanTen(month_rear) + "/" + StringUtil.addZreoIfLessThanTen(day_of_month_front));//如加一个时间的起始点时间
            } else {
                xValues.add(0, StringUtil.addZreoIfLessThanTen(day_of_month_front));
            }
        }

        return xValues;
    }

    /**
     * 获取七天前的日期 格式yyyyMMdd
     */
    public static String getStartDay() {
        // Calendar.add handles month and year rollover, so seven days back from the 3rd lands in
        // the previous month; month and day go through StringUtil.addZreoIfLessThanTen.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.DATE, -7);

        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        return String.format("%d%s%s", year, StringUtil.addZreoIfLessThanTen(month), StringUtil.addZreoIfLessThanTen(day));
    }

    /**
     * 获取昨天的日期 格式yyyyMMdd
     */
    public static String getYestday() {
        // Same as getStartDay with a one-day offset, so on the 1st of a month it returns the last
        // day of the previous month.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.DATE, -1);

        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        return String.format("%d%s%s", year, StringUtil.addZreoIfLessThanTen(month), StringUtil.addZreoIfLessThanTen(day));
    }


    /**
     * 删除目录
     */
    public static void deleteFile(String pathFile) {
        // Recurses depth first: directories are descended into and plain files are deleted; null,
        // empty and non-existent paths do nothing.
        if (StringUtil.isNullOrEmpty(pathFile))
            return;
        File file = new File(pathFile);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i].getAbsolutePath());
                }
            } else {
                file.delete();
            }
        }
    }

    /**
     * 今日,昨日 设值进度条的进度之前确定数值
     */
    public static float[] getPowerShowProgress(String today, String yestday) {
        // Turns today's and yesterday's totals into two bar fractions in [0, 1]; the larger gets 1
        // and the smaller its ratio to it, and two zeros leave {0, 0}.
        float[] result = new float[2];
        //这里防止有nan的存在，所以把传进来的double 处理一遍在比较
        float todayF = Float.parseFloat(today);
        float yestdayF = Float.parseFloat(yestday);
        // Both values are rounded to two decimals before any comparison, so values equal at that
        // precision count as equal; today "3" with yesterday "4" gives {0.75, 1}, and today "0"
        // with yesterday "5" gives {0, 1}.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.CHINA));//构造方法的字符格式这里如果小数不足2位,会以0补足
        todayF = Float.parseFloat(decimalFormat.format(todayF));//format 返回的是字符串
        yestdayF = Float.parseFloat(decimalFormat.format(yestdayF));

        if (todayF != 0 || yestdayF != 0) {
            if (todayF == 0 && yestdayF != 0) {
                result[1] = 1f;
            } else if (todayF != 0 && yestdayF == 0) {
                result[0] = 1f;
            } else if (todayF != 0 && yestdayF != 0) {
                if (todayF == yestdayF) {
                    result[0] = 1f;
                    result[1] = 1f;
                } else if (todayF > yestdayF) {
                    result[0] = 1f;
                    result[1] = yestdayF / todayF;
                } else {
                    result[0] = todayF / yestdayF;
                    result[1] = 1f;
                }
            }
        }
        LogUtil.log("result : " + result[0]  +" - " + result[1]);

        return result;
    }

    /**
     * 返回的是 昨日与今日的要显示的ui结构问题 UP or DOWN
     */
    public static int getPowerUpOrDown(String today, String yestday) {
        // Returns the day-over-day change in whole percent, truncated toward zero: today 12 and
        // yesterday 10 give (12 − 10) / 10 * 100 = 20; if either value is zero it returns -1
        // without dividing.
        int result = -1;
        float todayF = Float.parseFloat(today);
        float yestdayF = Float.parseFloat(yestday);

        if (todayF == 0 || yestdayF == 0) {
            return result;
        }
        float resultF = (todayF - yestdayF) / yestdayF;

        result = (int) (resultF * 100);
        return result;
    }

    /**
     * 今日实时用电量与24小时的预估 参数:今日实时用电量 返回:[0]计算后的today
     */
    public static float[] getTodayPowerByNow(String todayNow) {
        // Projects today's full-day usage from the usage so far as result[0] = 24 * 1.1 * usage /
        // current hour, and result[1] is the projected remainder; both are rounded to two
        // decimals.
        float[] result = new float[2];
        //处理todayNow的值
        if (StringUtil.isNullOrEmpty(todayNow)) {
            todayNow = "0.00";
        } else if (todayNow.length() > 4) {
            todayNow = String.format(Locale.CHINA, "%.2f", Float.parseFloat(todayNow));
        }

        float todayNowF = Float.parseFloat(todayNow);

        int hour_of_day = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // At hour 0 the divisor becomes 24 instead of zero, so just after midnight the projection
        // equals 1.1 times the reading.
        if (hour_of_day == 0) {
            hour_of_day = HOUR_OF_ALL_DAY;
        }

        // At 10:00 with "5": 24 * 1.1 * 5 / 10 = 13.2, formatted as "13.20" and parsed back to
        // 13.2, so result[1] = 13.2 − 5 = 8.2.
        result[0] = (HOUR_OF_ALL_DAY * ONE_DAY_POWER_COE * todayNowF / hour_of_day);
        //注意这里应该是2位小数 这里是float类型 需要format下
        DecimalFormat decimalFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.CHINA));
        String formatStr = decimalFormat.format(result[0]);

        if (StringUtil.isNullOrEmpty(formatStr)) {
            result[0] = 0f;
        } else {
            result[0] = Float.parseFloat(formatStr);
        }

        result[1] = result[0] - todayNowF;
        //format下
        result[1] = Float.parseFloat(decimalFormat.format(result[1]));
        return result;
    }

    /**
     * 根据自己的规格显示底部的东西
     */
    public static String[] getShowItems(Integer maxThred) {
        // Splits the range up to maxThred into steps of 500, each labelled with the _unit_w
        // string; null or values below 500 yield null.
        if (maxThred == null)
            return null;

        if (maxThred < 500) {
            return null;
        }
        // 这里计算圆点之间单位的基础单元数
        int onePiece = 500;
        String[] ss;
        StringBuilder sb = new StringBuilder();
        int currentThred = 0;
        // The last step is clamped to maxThred, so 1200 gives 500, 1000 and 1200, each followed by
        // the unit text; labels are joined with "-" and then split back into the array.
        while (currentThred < maxThred) {
            currentThred += onePiece;
            if (currentThred > maxThred) {
                currentThred = maxThred;
            }
            // Only the first label, whose value equals onePiece, gets no leading "-", which keeps
            // the split from producing an empty first element.
            if (currentThred == onePiece) {
                sb.append(currentThred
                        + SoftApplication.softApplication.getString(R.string._unit_w));
            } else {
                sb.append("-" + currentThred
                        + SoftApplication.softApplication.getString(R.string._unit_w));
            }
        }
        ss = sb.toString().split("-");

        return ss;
    }

    /**
     * 解析asset文件 将其转为String
     *
     * @param fileName
     */
    public static String getStringFromAsset(String fileName, Context context) {
        // Reads the whole asset in 1 KB chunks and decodes it as UTF-8; value is set only after a
        // full read, so a failed open or read returns "".
        String value = "";
        InputStream open = null;
        try {
            open = context.getAssets().open(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = open.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }

            value = baos.toString("UTF-8");
            baos.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The asset stream is closed in finally whether the read succeeded or not.
            if (open != null) {
                try {
                    open.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * 随机生成5位数字的字符串
     *
     * @return
     */
    public static String getDeviceRandomNum() {
        // nextInt(64533) yields 0 to 64532, so i runs from 1001 to 65533; values below 10000 get
        // one leading zero, so the result is always five digits, as when 1001 becomes "01001".
        Random random = new SecureRandom();
        int i = random.nextInt(64533) + 1001;
        if (i < 10000) {
            return "0" + i;
        }
        return i + "";
    }

    /**
     * 时间转化为x时x分x秒
     *
     * @param timeStr
     * @return
     */
    public static String secondTransToHour(String timeStr, Context context) {
        String time = "";
        if (StringUtil.isNotNull(timeStr)) {
            int timeInt = Integer.parseInt(timeStr);
            // 3725 seconds gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 125%60 = 5 seconds;
            // zero parts are left out, so "0" gives "", and non-integer text throws
            // NumberFormatException.
            int hour = timeInt / 3600;
            int minute = timeInt % 3600 / 60;
            int second = timeInt % 3600 % 60;
            StringBuilder sb = new StringBuilder();
            if (hour > 0) {
                sb.append(hour + context.getString(R.string._hour));
            }

            if (minute > 0) {
                sb.append(minute + context.getString(R.string._minute));
            }

            if (second > 0) {
                sb.append(second + context.getString(R.string._second));
            }
            time = sb.toString();
        }
        return time;
    }

    /**
     * 保存文件
     *
     * @param context
     * @param fileName
     * @param content
     */
    public static void savePrivateFiles(Context context, String fileName, String content) {
        // Stores content as UTF-8 in the jsonCache directory from SDcardUtil, overwriting any file
        // of that name, and getPrivateFile reads that same spot; nothing is written without a card
        // or if the directory cannot be created.
        if (SDcardUtil.isHasSdcard()) {
            FileOutputStream output = null;
            try {
                File dir = new File(SDcardUtil.getFileCacheDirectory("jsonCache"));
                if (!dir.exists()) {
                    boolean mkdirs = dir.mkdirs();
                    if (!mkdirs)
                        return;
                }

                File file = new File(dir, fileName);
                output = new FileOutputStream(file);
                output.write(content.getBytes("UTF-8"));
                output.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 获取文件
     */
    public static String getPrivateFile(Context context, String fileName) {
        // Returns null when there is no card, the directory or file is missing, or reading fails;
        // otherwise it returns the whole file decoded as UTF-8, matching how savePrivateFiles
        // wrote it.
        String result = null;
        InputStream input = null;
        if (SDcardUtil.isHasSdcard()) {
            try {
                File dir = new File(SDcardUtil.getFileCacheDirectory("jsonCache"));
                if (!dir.exists()) {
                    return result;
                }

                File file = new File(dir, fileName);
                if (!file.exists()) {
                    return result;
                }
                input = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buff = new byte[512];
                int len = -1;
                while ((len = input.read(buff)) != -1) {
                    bos.write(buff, 0, len);
                    bos.flush();
                }

                byte[] byteResult = bos.toByteArray();
                result = new String(byteResult, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }


    /**
     * @param map           结果保存在map中
     * @param speechContent recognizer.getResultString()
     */
    public static void parseSpeech(HashMap<String, String> map, String speechContent) {
        // Expects an object with "sn" and a "ws" array whose entries each hold a "cw" array; the
        // first candidate's "w" from each entry is concatenated, so "w" values "ab" and "c" give
        // "abc", stored under sn.
        StringBuffer ret = new StringBuffer();
        try {
            JSONObject parseObject = JSONObject.parseObject(speechContent);
            String sn = parseObject.getString("sn");

            JSONArray words = parseObject.getJSONArray("ws");
            for (int i = 0; i < words.size(); i++) {
                JSONObject jsonObject = words.getJSONObject(i);
                JSONArray jsonArray = jsonObject.getJSONArray("cw");
                JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                ret.append(jsonObject2.getString("w"));
            }
            // The map is written only after every word has been read, so a parse error or a
            // missing field leaves it unchanged.
            map.put(sn, ret.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the URL on first use and returns the cached value afterwards; call setServerAddr
     * after the stored address or port changes, or the old URL stays in use.
     */
    public static String getServerAddr() {
        if (StringUtil.isNullOrEmpty(SERVER_ADDR)) {
            setServerAddr();
        }
        return SERVER_ADDR;
    }

    /**
     * 设置服务器地址
     */
    public static void setServerAddr() {
        SharedPrefHelper sharedp = SharedPrefHelper.getInstance();
        String serverAddress = sharedp.getServerAddress();
        String serverAddressPort = sharedp.getServerAddressPort();
        SERVER_ADDR = String.format("http://%s:%s/pyapp", serverAddress, serverAddressPort);
    }

    /**
     * 判断本地服务器ip和IM服务器ip
     */
    public static boolean serverComplete() {
        SharedPrefHelper sharedp = SharedPrefHelper.getInstance();
        String serverAddress = sharedp.getServerAddress();
        String serverIm = sharedp.getIMAddress();
        // True only when both the server address and the IM address pass StringUtil.isNotNull.
        return (StringUtil.isNotNull(serverAddress) && StringUtil.isNotNull(serverIm));
    }

    /**
     * 绑定核心服务后刷新设备列表
     */
    public static void queryFamily() {
        CoreServiceHandler mCoreServiceHandler = CoreServiceHandler
                .getInstance();
        BinderListener binderListener = new BinderListener() {
            @Override
            public void bindSucceed(IBinder service, String param) {
                ((SmartConditionCoreService.CoreBind) service).refreshDeviceList();
                // The listener removes itself after the first successful bind, so later binds do
                // not trigger another refresh; it is registered before getCoreBind so it is in
                // place when the bind is reported.
                mCoreServiceHandler.unregisterCallBack(this);
            }
        };
        mCoreServiceHandler.registerCallBack(binderListener);
        mCoreServiceHandler.getCoreBind();
    }

    public static String getDate() {
        // Current time in the DateUtil.yyyy_MM_dd_HHmmss format, the same formatter
        // makeMessageHeader uses for message times.
        return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
    }

    /**
     * 计算配对时间时间分钟数
     *
     * @param timeStr
     * @param context
     * @return
     */
    public static int pairMinuteNum(String timeStr, Context context) {
        String time = "0";
        String[] items = context.getResources().getStringArray(
                R.array.delay_time_list);
        // Finds the position of timeStr in the delay_time_list resource and returns the itemsTime
        // entry at the same index, so both arrays must stay in the same order; no match returns 0,
        // and a match past itemsTime's 34 entries throws.
        for (int i = 0; i < items.length; i++) {
            String temp = items[i];
            if (temp.equals(timeStr)) {
                time = itemsTime[i];
                break;
            }
        }
        return Integer.parseInt(time);
    }

    /**
     * 验证执行是否是超过一天
     *
     * @param stime
     * @return
     */
    public static String checkExecuTime(String stime) {
        String exeTime = "";

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        long currentTimeStamp = c.getTime().getTime();

        try {
            // Builds today's date with stime plus ":00", so stime is expected as hours and minutes
            // such as "08:30".
            String time = year + "-" + month + "-" + day + " " + stime + ":00";
            SimpleDateFormat sDateFormat1 = DateUtil.yyyy_MM_dd_HHmmss;
            Date date1 = sDateFormat1.parse(time);
            long sendTimeStamp = date1.getTime();

            // If that moment is at least one second in the past the date moves to tomorrow, with
            // Calendar handling month and year rollover; at 09:00, "08:30" becomes tomorrow at
            // 08:30, while "21:00" stays today.
            if (currentTimeStamp - sendTimeStamp >= 1000) {
                c.add(Calendar.DAY_OF_MONTH, 1);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
                day = c.get(Calendar.DAY_OF_MONTH);
                time = year + "-" + month + "-" + day + " " + stime + ":00";
            }

            exeTime = SimpleUtil.toExecTime(time);
            LogUtil.log("currentTimeStamp : " + currentTimeStamp);
            LogUtil.log("sendTimeStamp : " + sendTimeStamp);
            LogUtil.log("diff : " + (currentTimeStamp - sendTimeStamp));
        } catch (Exception e) {
            // A parse failure leaves exeTime as "", and that is what the caller receives.
            e.printStackTrace();
        }

        return exeTime;
    }

    /**
     * 设置执行设备时间TextView的字体大小
     */
    public static void setSpanExecu(String str, TextView tv, Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        // 设置字体大小
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.font_large));
        // The first three characters use font_large and the rest font_small, so str needs at least
        // three characters or setSpan throws.
        ssb.setSpan(absoluteSizeSpan, 0, 3,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.font_small));
        ssb.setSpan(absoluteSizeSpan1, 3, str.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(ssb);
    }

    public static String mergeString(String... str) {
        StringBuilder sb = new StringBuilder();

        // Appends the arguments in order; a null element adds the text "null".
        for (int i = 0; i < str.length; i++) {
            sb.append(str[i]);
        }
        return sb.toString();
    }

    /**
     * 用电量设备的当前状态 根据剩余的时间计算当前状态
     * 如果当前状态为null或当前状态不等于剩余的状态以剩余的状态为准
     */
    public static String getCurrentState(String state, String area) {
        // A null state becomes "" first, so null with area "A" returns "A".
        if (state == null)
            state = "";

        // If the state does not already end with area, area is appended and only the last three
        // characters are kept: "12" with "3" gives "123", and "123" with "4" gives "234".
        if (!state.endsWith(area)) {
            String result = state + area;
            int length = result.length();
            if (length > 3) {
                result = result.substring(length - 3, length);
            }
            return result;
        }
        return state;
    }

    public static HashMap<String, String> getPrice(Context context) {
        HashMap<String, String> priceMap = new HashMap<>();
        // Copies every top-level key of the stored price JSON into a new map, converting values
        // with getString; an empty setting gives an empty map, and malformed JSON makes fastjson
        // throw.
        String content = SharedPrefHelper.getInstance().getPriceInfo();
        if (StringUtil.isNotNull(content)) {
            JSONObject parseObject = JSONObject.parseObject(content);
            Set<String> keySet = parseObject.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                String price = parseObject.getString(next);
                priceMap.put(next, price);
            }
        }
        return priceMap;
    }

    public static JSONObject getCommonRequest(Context context, String cmd, String devId) {
        WifiUtil instance = WifiUtil.getInstance(context);
        String bssid = instance.getBSSID();            //wifiMAC
        String userId = SharedPrefHelper.getInstance().getUserId();
        JSONObject jb = new JSONObject();
        jb.put("CMD", cmd);
        jb.put("sender", userId);
        jb.put("IMGroup", "");
        jb.put("devID", devId);
        jb.put("userID", userId);
        // wifiMAC is stored before bssid is defaulted, so the field can hold null while seed2
        // receives "" in its place.
        jb.put("wifiMAC", bssid);

        SimpleDateFormat dff = new SimpleDateFormat("yyyyMMddHHmmss");
        // DateTime uses a fixed GMT+08 zone whatever the device time zone is, and the same string
        // feeds seed2.
        dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String dateStr = dff.format(new Date());
        jb.put("DateTime", dateStr);
        String deviceRandomNum = CommonUtil.getDeviceRandomNum();
        jb.put("seed1", deviceRandomNum);

        if (bssid == null) {
            bssid = "";
        }
        // seed2 comes from the native encoder over CMD, DateTime, userID, wifiMAC and seed1, so
        // changing any of them later means recomputing it, as refreshSeed does.
        jb.put("seed2", RequestEncodeJni.encodeStrs(cmd, dateStr, userId, bssid, deviceRandomNum));
        return jb;
    }

    /**
     * Re-parses an existing request body and replaces DateTime, seed1 and seed2 with fresh values.
     * CMD, userID and wifiMAC are read back from the body, and the current time is used.
     */
    public static String refreshSeed(String body) {
        // CMD, userID and wifiMAC must still be present, since seed2 is rebuilt from them; every
        // other field passes through unchanged.
        JSONObject jb = JSONObject.parseObject(body);
        String cmd = jb.getString("CMD");
        String userId = jb.getString("userID");
        String bssid = jb.getString("wifiMAC");
        SimpleDateFormat dff = new SimpleDateFormat("yyyyMMddHHmmss");
        dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String dateStr = dff.format(new Date());
        jb.put("DateTime", dateStr);
        String deviceRandomNum = CommonUtil
                .getDeviceRandomNum();
        jb.put("seed1", deviceRandomNum);

        if (bssid == null) {
            bssid = "";
        }
        jb.put("seed2", RequestEncodeJni.encodeStrs(cmd, dateStr, userId, bssid, deviceRandomNum));
        return jb.toJSONString();
    }

    /**
     * 免打扰时段:
     * 0:00 - 7:00
     * 21:00 - 24:00
     *
     * @return
     */
    public static boolean isDisturb() {
        boolean isDisturbOpen = SharedPrefHelper.getInstance().isDisturb();
        // With the do-not-disturb setting off the method returns false at any hour; with it on,
        // the bounds come from moving today's calendar to 00:00, 07:00 and 21:00, and both ranges
        // include their ends.
        if (isDisturbOpen) {
            long timeNow = System.currentTimeMillis();
            Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCalendar.set(Calendar.MINUTE, 0);//00:00
            long timeZero = mCalendar.getTimeInMillis();
            mCalendar.set(Calendar.HOUR_OF_DAY, 7);
            long timeSeven = mCalendar.getTimeInMillis();//7:00

            if (timeNow <= timeSeven && timeNow >= timeZero) {
                return true;
            }
            mCalendar.set(Calendar.HOUR_OF_DAY, 21);
            long timeTwentyOne = mCalendar.getTimeInMillis();//21:00
            // On the lenient calendar, HOUR_OF_DAY 24 rolls over to the start of the next day,
            // which closes the evening range.
            mCalendar.set(Calendar.HOUR_OF_DAY, 24);
            long timeMidnight = mCalendar.getTimeInMillis();

            if (timeNow >= timeTwentyOne && timeNow <= timeMidnight) {
                return true;
            }
        }
        return false;
    }

    //振动
    public static void makeVibrateDouble(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Waits and pulses alternate, giving two 400 ms pulses within one second.
        long[] pattern = new long[]{100, 400, 100, 400}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1);           // 不重复
    }

    public static void makeVibrateOne(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A single 400 ms pulse after a 100 ms delay.
        long[] pattern = new long[]{100, 400}; // 停止 开启
        vibrator.vibrate(pattern, -1);           // 不重复
    }

    /**
     * 是否为海尔云平台，目前始终返回false
     * @param application
     * @return
     */
    public static boolean isPlatformHaier(SoftApplication application) {
        return false;
    }

    public static boolean isChinese(Context context){
        Class<CommonUtil> clazz = CommonUtil.class;
        // Only the language code is compared, so any Chinese region such as zh-CN or zh-TW counts;
        // the code is logged on every call.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        LogUtil.log(clazz, String.format("language : %s", language));
        return "zh".equals(language);
    }

    public static boolean isDeviceLastUsedChanged(String lastMD5) {
        // Hashes the stored last-used JSON with CrcUtil.MD5 and compares the result with the
        // digest the caller kept, so any change to that setting returns true.
        String s = CrcUtil.MD5(SharedPrefHelper.getInstance().getDeviceLastUsed());
        return !s.equals(lastMD5);
    }

    /**
     * Minute values that pairMinuteNum reads by index alongside the delay_time_list entries; the
     * trailing comma adds no element.
     */
    private static String[] itemsTime = {"5", "10", "15", "20", "25", "30", "35", "40", "45",
            "50", "55", "60", "90", "120", "150", "180", "210", "240", "270",
            "300", "330", "360", "390", "420", "450", "480", "510", "540",
            "570", "600", "630", "660", "690", "720",};

    /**
     * 得到主机的logo ,logo'URL 保存在了设备表中
     * @param devStatus
     * @param logoMap
     * @return
     */
    public static String getLogoPath(String devStatus, HashMap<String, String> logoMap){
        String result = null;
        SharedPrefHelper sharePreHelper = SharedPrefHelper.getInstance();
        String serverAddress = sharePreHelper.getServerAddress();
        String serverPort = sharePreHelper.getServerAddressPort();
        if(logoMap != null){
            // Status A003 maps to "onl", A004 to "act", and A002 or any other status to "off"; the
            // image path is then prefixed with the stored address and port, and a null map or no
            // image for the key returns null.
            String key = "off";
            if("A002".equals(devStatus)){
                key = "off";
            }else if("A003".equals(devStatus)){
                key = "onl";
            }else if("A004".equals(devStatus)){
                key = "act";
            }

            String img = logoMap.get(key);
            if(!StringUtil.isNullOrEmpty(img)){
                result = String.format(Locale.CANADA, "http://%s:%s/%s", serverAddress, serverPort, img);
            }
        }
        return result;
    }

    public static FamilyPanelBean getDeviceLastUsed(SQLiteDatabase db, String devID) {
        SharedPrefHelper spf = SharedPrefHelper.getInstance();
        String deviceLastUsed = spf.getDeviceLastUsed();
        String lastUsed = null;
        // The setting is a JSON object keyed by devID, with values shaped like
        // "devTypeID&infraTypeID"; a missing setting or device falls back to " & ".
        if(StringUtil.isNotNull(deviceLastUsed)){
            JSONObject jb = JSONObject.parseObject(deviceLastUsed);
            lastUsed = jb.getString(devID);
            if(lastUsed == null){
                lastUsed = " & ";
            }
        }else{
            lastUsed = " & ";
        }
        // Splitting " & " gives two single spaces, so both ids become " "; a value without "&", or
        // one like "x&" whose trailing empty part split drops, leaves both ids as "".
        String[] result = lastUsed.split("&");
        String infraTypeID = "";
        String devTypeID = "";
        if(result.length == 2){
            infraTypeID = result[1];
            devTypeID = result[0];
        }

        // The lookup by infraTypeID runs first, and the devTypeID lookup is used only when it
        // finds nothing.
        FamilyPanelBean familyPanelBean = TableUniteDevice.querySingleForLogoByInfraTypeID(db, spf.getUserId(), devID, infraTypeID);
        if (familyPanelBean == null) {
             familyPanelBean = TableUniteDevice.querySingleForLogoByDevTypeID(db, spf.getUserId(), devID, devTypeID);
        }
        return familyPanelBean;
    }


}
