/*
 * Shows a device's power statistics. A single Volley request loads the history for the period and
 * fills the used and current totals, two progress bars and the first chart point. It then starts a
 * five-second timer that polls the live power on a background thread, and those results pass
 * through SubInterfaceHandler into addPower, which keeps a sliding window of chart values.
 * onResume and onDestroy report the screen's scene to the server, and onDestroy also stops the
 * timer and cancels tagged requests.
 */
package cn.eldario.sz.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.parser.HistoryPowerParser;
import cn.eldario.sz.chat.response.HistoryPowerResponse;
import cn.eldario.sz.chat.util.LineChartSetting;
import cn.eldario.sz.chat.view.PowerProgressView;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.network.JsonObjectRequest;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class NewHistoryPowerActivity extends BaseActivity {
    private String fid;
    @InjectView(R.id.tv_title_t)
    TextView tvTitleT;
    @InjectView(R.id.tv_title_y)
    TextView tvTitleY;

    @InjectView(R.id.tv_used)
    TextView tvUsed;
    @InjectView(R.id.tv_now)
    TextView tvNow;

    @InjectView(R.id.progress_t)
    PowerProgressView progressT;
    @InjectView(R.id.progress_y)
    PowerProgressView progressY;

    @InjectView(R.id.chart_power)
    LineChart mChartPower;

    private LineChartSetting mChartSettingPower;

    /**
     * Number of chart points: the x axis gets this many empty labels, and addPower trims the value
     * list to this length.
     */
    public static final int POWER_NUM = 9;
    private ArrayList<String> xValuesPower;
    private List<Float> yValuePower;
    private HistoryPowerParser historyPowerParser;

    private String startDay;
    private String endDay;
    /**
     * 请求Tag
     */
    private String requestTag = NewHistoryPowerActivity.class.getSimpleName();

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_history_display_new);
        ButterKnife.inject(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // The device id read here is sent with every request, so it must be set before
        // dealLogicAfterInitView issues the first one.
        fid = getIntent().getStringExtra("fid");
        startDay = CommonUtil.getStartDay();
        endDay = CommonUtil.getYestday();
        // This handler must exist before any poll completes, because getUserPowerInfo posts its
        // results through it.
        mInterfaceHandler = new SubInterfaceHandler(this);
    }

    @Override
    public void initView() {
        setTitle(getBaseContext().getString(R.string.power_statistics));
    }

    @Override
    public void dealLogicAfterInitView() {
        yValuePower = new ArrayList<>();
        xValuesPower = new ArrayList<>();
        // Fills the x axis with POWER_NUM blank labels, so the chart keeps a fixed number of slots
        // while addPower drops the oldest values.
        for (int i = 0; i < POWER_NUM; i++) {
            xValuesPower.add("");
        }
        progressY.showStyle(PowerProgressView.STYLE_YESTERDAY);
        historyPowerParser = new HistoryPowerParser();

        mChartSettingPower = new LineChartSetting(softApplication, mChartPower);
        mChartSettingPower.initShowStyle("0.0");
        // The chart starts with labels only and no values; the first point comes from the history
        // response through addPower.
        mChartSettingPower.setData(xValuesPower, null, LineChartSetting.colors[0],LineChartSetting.colors[1],false);
        getElectricity(startDay, endDay);
    }

    @Override
    public void onClickEvent(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScene("power");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimeTask();
        sendScene("run");
        // Cancelling by requestTag stops a history request that is still pending from delivering
        // its response after the activity is destroyed.
        VolleyHelper.cancelAllRequests(softApplication, requestTag);
    }

    private void sendScene(final String scene) {
        // The scene report runs off the main thread because HttpRequestUtil.requestPost returns
        // the response body directly; an empty result is shown as a network-error toast.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String uid = SharedPrefHelper.getInstance().getUserId();
                JSONObject jb = new JSONObject();
                jb.put("CMD", "A8A0");
                jb.put("sender", uid);
                jb.put("IMGroup", "");
                jb.put("lng", "0.0");
                jb.put("lat", "0.0");
                jb.put("city", "");
                jb.put("area", "");
                jb.put("scene", scene);
                jb.put("devID", fid);

                String response = HttpRequestUtil.requestPost(jb.toJSONString());
                if (StringUtil.isNullOrEmpty(response)) {
                    showToastHandle("网络异常,请检查网络后重新进入");
                } else {
                    JSONObject jo = JSONObject.parseObject(response);
                    String rtn = jo.getString("RTN");
                    if ("A8B0".equals(rtn)) {
                    }
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private class SubInterfaceHandler extends InterfaceHandler {

        public SubInterfaceHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are handled only when canGoNext returns true.
            if (canGoNext()) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HANDLE_SUCCEED_USER_POWER:
                        // Clearing the flag lets the next timer tick send a new poll;
                        // getUserPowerInfo set it before starting the request.
                        isRequesting = false;
                        String resultUserPower = (String) msg.obj;
                        HistoryPowerResponse mHistoryPowerResponse = historyPowerParser.parse(resultUserPower);
                        String p = mHistoryPowerResponse.socketOut_P;
                        addPower(p, mHistoryPowerResponse.upTime);
                        break;
                }
            }
        }
    }

    @OnClick(R.id.tv_common_back)
    public void turnToBack() {
        finish();
    }

    private String lastUptime = "";
    private int uptimeCount = 0;
    /**
     * Appends one reading and drops the oldest once there are more than POWER_NUM values; an empty
     * reading counts as 0.0. A non-empty uptime equal to the previous one raises uptimeCount, so
     * uptimes A, A, A, A give counts 0, 1, 2, 3, and from count 3 on addEntry receives shouldDraw
     * false. An empty uptime leaves the count unchanged.
     */
    private void addPower(String power, String uptime) {
        if (StringUtil.isNullOrEmpty(power)) {
            power = "0.0";
        }
        // Float.parseFloat throws NumberFormatException for a reading that is not numeric.
        yValuePower.add(Float.parseFloat(power));
        if (yValuePower.size() > POWER_NUM) {
            yValuePower.remove(0);
        }
        boolean shouldDraw = true;
        if(StringUtil.isNotNull(uptime)){
            if(lastUptime.equals(uptime)){
                uptimeCount ++;
            }else{
                lastUptime = uptime;
                uptimeCount = 0;
            }
        }
        if(uptimeCount > 2){
            shouldDraw = false;
        }
        mChartSettingPower.addEntry(yValuePower, shouldDraw);
    }

    /**
     * Requests the history from startDay to endDay. With no network it only shows a toast. When
     * the response has no historyPower, nothing is displayed and polling never starts.
     */
    private void getElectricity(String startDay, String endDay) {
        if (NetUtil.isNetDeviceAvailable(softApplication)) {
            JSONObject req = CommonUtil.getCommonRequest(softApplication, "D8A0", fid);
            req.put("return", "historyPower");
            req.put("start", startDay);
            req.put("end", endDay);
            String context = req.toJSONString();
            String url = CommonUtil.getServerAddr();
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, context, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    HistoryPowerParser historyPowerParser = new HistoryPowerParser();
                    HistoryPowerResponse mHistoryPowerResponse = historyPowerParser.parse(response.toJSONString());
                    if (mHistoryPowerResponse.historyPower != null) {
                        String usedText = mHistoryPowerResponse.socketOut_W;
                        // Both totals are rounded to two decimals, for example "3.5" becomes
                        // "3.50", and these same strings are then passed to getPowerShowProgress.
                        String nowText = String.format(Locale.CHINA, "%.2f", Float.valueOf(mHistoryPowerResponse.lastDay));
                        usedText = String.format(Locale.CHINA, "%.2f", Float.parseFloat(usedText));
                        nowText = String.format(Locale.CHINA, "%.2f", Float.parseFloat(nowText));
                        tvUsed.setText(usedText);
                        tvNow.setText(nowText);

                        // Index 0 goes to progressT and index 1 to progressY, which was given
                        // STYLE_YESTERDAY in dealLogicAfterInitView.
                        float[] powerShowProgress = CommonUtil.getPowerShowProgress(usedText, nowText);
                        progressT.setProgress(powerShowProgress[0]);
                        progressY.setProgress(powerShowProgress[1]);
                        addPower(mHistoryPowerResponse.socketOut_P, mHistoryPowerResponse.upTime);
                        // Polling starts only after a successful history response, so live points
                        // are appended after the history point.
                        startTimeTask();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley error shows this same toast.
                    showToastHandle("请求超时");
                }
            });

            VolleyHelper.addRequest(softApplication, jsonRequest, requestTag);
        } else {
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
        }
    }

    /**
     * 每隔5秒去请求实时获取用电器功率
     */
    private Timer timer;
    private TimerTask timerTask;
    private static final int HANDLE_SUCCEED_USER_POWER = 0x2013;
    private static final int TASK_PERIOD = 5 * 1000;
    private volatile boolean isRequesting;

    private void startTimeTask() {
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    getUserPowerInfo();
                }
            };
            timer = new Timer();
            // The first poll runs one TASK_PERIOD after scheduling and then every TASK_PERIOD at a
            // fixed rate on the Timer's own thread. The null check keeps repeated calls from
            // starting a second timer.
            timer.scheduleAtFixedRate(timerTask, TASK_PERIOD, TASK_PERIOD);
        }
    }

    private void stopTimeTask() {
        // Both references are nulled so that startTimeTask can create a new timer; cancelling the
        // timer stops any further runs of the task.
        if (timer != null) {
            timerTask.cancel();
            timerTask = null;
            timer.cancel(); // 不再受理新的任务
            timer = null;
        }
    }

    private void getUserPowerInfo() {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            showToastHandle(R.string.network_is_not_available);
        } else {
            // A tick that arrives while the previous poll is unfinished is skipped. The flag is
            // cleared either in the worker on an empty response or by the handler once it
            // processes the response.
            if (!isRequesting) {
                isRequesting = true;
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jb = new JSONObject();
                        jb.put("CMD", "D8A0");
                        jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                        jb.put("IMGroup", "");
                        jb.put("devID", fid);
                        jb.put("return", "power");// 返回数据格式
                        String response = HttpRequestUtil.requestPost(jb.toJSONString());
                        if (StringUtil.isNullOrEmpty(response)) {
                            isRequesting = false;
                        } else {
                            // The raw response string goes to the handler, which parses it and
                            // calls addPower, so chart updates happen in handleMessage rather than
                            // on this worker thread.
                            mInterfaceHandler
                                    .obtainMessage(HANDLE_SUCCEED_USER_POWER, response)
                                    .sendToTarget();
                        }
                    }
                });
            }
        }
    }

}
