/*
 * Runs an air-conditioner panel around a six-character state command: characters 0, 1, 2–3, 4 and
 * 5 hold the on/off code, mode, temperature, wind speed and wind direction. showInst splits a
 * command into these parts, keeps each recognised part in a field and updates its view. Every
 * button builds a new command from the stored parts with one part replaced and hands it to the
 * InstCallback with action ID "6". Sending never changes the stored state; only initDisplay
 * receiving the next state does. An optional InfraConfig bounds the temperature and may fix it per
 * mode.
 */
package cn.eldario.sz.chat.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.AirCmdBuilder;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.chat.bean.ControllerPanelBean;
import cn.eldario.sz.chat.bean.InfraConfig;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;

import java.util.ArrayList;

/**
 * 空调（KGHW）的控制面板：开关、模式、温度、风速、风向，另有设备信息、定时与电量入口。
 * <p>
 * 面板显示的是设备最后一次执行的 6 位指令（initDisplay），点击按键时在这个状态上改一项，
 * 通过 InstCallback 以 actionID "6" 发出；设备执行后推送回来的指令再刷新显示。
 */
public class KGHWControllerPanel extends BaseControllerPanel implements View.OnClickListener {

    /** 没有最后一次指令时的显示：关，自动，24℃，自动风速，自动风向 */
    private static final String DEFAULT_INST = "000800";

    private ImageView imageSwitch;
    private TextView tvSwitchOn;
    private ImageView imageMoshi;
    private TextView tvMoshi;
    private TextView tvTemp;
    private ImageView imageWindspeed;
    private TextView tvWindspeed;
    private ImageView imageWindoption;
    private TextView tvWindoption;
    private TextView tvDeviceName;
    private ImageView imageDeviceName;
    private View llHistory;
    /**
     * Keeps at most one popup: showPopWindow closes the previous one before storing the new one,
     * and dismissPopWindow clears this back to null.
     */
    private PopupWindow popupWindow;

    // 下面的状态在 initView 中由 showInst 设置（父类构造时调用），所以不能有初始值
    private boolean isOpen;
    /**
     * Each holds the last recognised code for its part of the state command; sendOpen, the on/off
     * toggle and getItemPanels all rebuild commands from these.
     */
    private String modeInst;
    private String tempInst;
    private String windspeedInst;
    private String winddirectionInst;
    /**
     * Null means no config: limits fall back to 16–32 and every mode allows temperature changes.
     */
    private InfraConfig mInfraConfig;

    public KGHWControllerPanel(Context context) {
        super(context);
    }

    public KGHWControllerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mLayoutInflater.inflate(R.layout.layout_device_kghw, this, true);
        imageSwitch = (ImageView) findViewById(R.id.image_switch);
        tvSwitchOn = (TextView) findViewById(R.id.tv_switch_on);
        imageMoshi = (ImageView) findViewById(R.id.image_moshi);
        tvMoshi = (TextView) findViewById(R.id.tv_moshi);
        tvTemp = (TextView) findViewById(R.id.tv_temp);
        imageWindspeed = (ImageView) findViewById(R.id.image_windspeed);
        tvWindspeed = (TextView) findViewById(R.id.tv_windspeed);
        imageWindoption = (ImageView) findViewById(R.id.image_windoption);
        tvWindoption = (TextView) findViewById(R.id.tv_windoption);
        tvDeviceName = (TextView) findViewById(R.id.tv_device_name);
        imageDeviceName = (ImageView) findViewById(R.id.image_device_name);
        llHistory = findViewById(R.id.chatdevice_profiles_linear);
        findViewById(R.id.chatdevice_onoff_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_mode_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_temp_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_windspeed_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_windoption_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_timing_linear).setOnClickListener(this);
        findViewById(R.id.ll_middle).setOnClickListener(this);
        llHistory.setOnClickListener(this);
        // Starting from the default state gives every part field a value before any command
        // arrives and before the first tap.
        showInst(DEFAULT_INST);
    }

    /**
     * 空调的温度上下限与固定温度，没有配置时为 null（16 到 32 度）
     */
    public void setInfraConfig(InfraConfig infraConfig) {
        mInfraConfig = infraConfig;
    }

    @Override
    public void initDisplay(String inst, String actionId, String deviceType) {
        // A state for another device type is only logged and ignored, leaving the panel unchanged.
        if (!"KGHW".equals(deviceType)) {
            LogUtil.log("KGHWControllerPanel  --- bigtype error");
            return;
        }
        if (StringUtil.isNullOrEmpty(inst)) {
            // A null or empty state is replaced by the default, so the panel falls back to its
            // initial display.
            inst = DEFAULT_INST;
        }
        // 只有 6 位的指令表示空调的状态
        if (inst.length() == 6) {
            showInst(inst);
        }
    }

    private void showInst(String inst) {
        String code = inst.substring(0, 1);
        // Only the codes at indexes 0 and 2 of CMD_OPEN_OR_CLOSE count as off; any other first
        // character, including one not in the table, shows the unit as on.
        isOpen = !(AirCmdBuilder.CMD_OPEN_OR_CLOSE[0].equals(code) || AirCmdBuilder.CMD_OPEN_OR_CLOSE[2].equals(code));
        tvSwitchOn.setTextColor(getResources().getColor(isOpen ? R.color.primary_green : R.color.black));
        imageSwitch.setImageResource(isOpen ? R.drawable.new_switch_on : R.drawable.new_switch_off);

        code = inst.substring(1, 2);
        int index = indexOf(AirCmdBuilder.CMD_MODEL, code);
        // An unknown mode code leaves modeInst and its view as they were. The temperature, wind
        // speed and direction checks below work the same way, so a partly unknown command updates
        // only the parts that are recognised.
        if (index >= 0) {
            modeInst = code;
            tvMoshi.setText(AirCmdBuilder.STR_CMD_MODEL[index]);
            imageMoshi.setBackgroundResource(AirCmdBuilder.DRAWABLE_CMD_MODEL[index]);
        }
        code = inst.substring(2, 4);
        // The two-character temperature code is accepted only if AirCmdBuilder has a display value
        // for it; that value plus ℃ is also the shown temperature.
        if (StringUtil.isNotNull(AirCmdBuilder.getStrCode(AirCmdBuilder.PART_TEMP, code))) {
            tempInst = code;
            tvTemp.setText(getTempStr(tempInst));
        }
        code = inst.substring(4, 5);
        index = indexOf(AirCmdBuilder.CMD_WIND, code);
        if (index >= 0) {
            windspeedInst = code;
            tvWindspeed.setText(AirCmdBuilder.STR_CMD_WIND[index]);
            imageWindspeed.setBackgroundResource(AirCmdBuilder.DRAWABLE_CMD_WIND[index]);
        }
        code = inst.substring(5, 6);
        index = indexOf(AirCmdBuilder.CMD_WIND_OREN, code);
        if (index >= 0) {
            winddirectionInst = code;
            tvWindoption.setText(AirCmdBuilder.STR_CMD_WIND_OREN[index]);
            imageWindoption.setBackgroundResource(AirCmdBuilder.DRAWABLE_CMD_WIND_OREN[index]);
        }
    }

    /**
     * Linear search by equals; returns -1 when the code is absent, which showInst treats as
     * unknown.
     */
    private static int indexOf(String[] codes, String code) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private static String getTempStr(String tempInst) {
        return AirCmdBuilder.getStrCode(AirCmdBuilder.PART_TEMP, tempInst) + "℃";
    }

    /**
     * 按当前状态改一项后发出开机指令
     */
    private void sendOpen(String mode, String temp, String wind, String dir) {
        if (mCallback == null) {
            return;
        }
        // Always begins with the on code, so any mode, temperature or wind choice also turns the
        // unit on. Example: with mode "1" and temperature "08" stored and wind set to CMD_WIND[2],
        // the command is CMD_OPEN_OR_CLOSE[1] + "1" + "08" + CMD_WIND[2] + the stored direction.
        String inst = AirCmdBuilder.CMD_OPEN_OR_CLOSE[1] + mode + temp + wind + dir;
        // The label joins 开 with the readable name of each part, separated by underscores, and is
        // sent along as the message text.
        String show = "开_" + AirCmdBuilder.getStrCode(AirCmdBuilder.PART_MODEL, mode) + "_" + getTempStr(temp) + "_"
                + AirCmdBuilder.getStrCode(AirCmdBuilder.PART_WIND, wind) + "_"
                + AirCmdBuilder.getStrCode(AirCmdBuilder.PART_WIND_OREN, dir);
        mCallback.callback("6", inst, show);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatdevice_onoff_linear:
                // The toggle decides from the last shown state, not from what was last sent;
                // turning off keeps the current parts after the off code.
                if (isOpen) {
                    if (mCallback != null) {
                        mCallback.callback("6", AirCmdBuilder.CMD_OPEN_OR_CLOSE[0] + modeInst + tempInst + windspeedInst
                                + winddirectionInst, "关");
                    }
                } else {
                    sendOpen(modeInst, tempInst, windspeedInst, winddirectionInst);
                }
                break;
            case R.id.chatdevice_mode_linear:
                // Each popup is inflated fresh and its items route back to this onClick, where the
                // cases below handle them.
                View popModle = mLayoutInflater.inflate(R.layout.pop_chat_modle, null);
                int[] modeIds = {R.id.ll_chat_modle_01, R.id.ll_chat_modle_02, R.id.ll_chat_modle_03,
                        R.id.ll_chat_modle_04, R.id.ll_chat_modle_05};
                for (int id : modeIds) {
                    popModle.findViewById(id).setOnClickListener(this);
                }
                // 256, 136 and 216 are each popup's height in dp, used to lift it above the tapped
                // button.
                showPopWindow(popModle, v, 256);
                break;
            case R.id.chatdevice_temp_linear:
                // When the current mode has a fixed temperature, the tap does nothing and no popup
                // opens.
                if (canTempTouch()) {
                    View popTemp = mLayoutInflater.inflate(R.layout.pop_chat_temp, null);
                    popTemp.findViewById(R.id.ll_temp_add).setOnClickListener(this);
                    popTemp.findViewById(R.id.ll_temp_cut).setOnClickListener(this);
                    showPopWindow(popTemp, v, 136);
                }
                break;
            case R.id.chatdevice_windspeed_linear:
                View popWindspeed = mLayoutInflater.inflate(R.layout.pop_chat_windspeed, null);
                popWindspeed.findViewById(R.id.ll_wind_auto).setOnClickListener(this);
                popWindspeed.findViewById(R.id.ll_wind_small).setOnClickListener(this);
                popWindspeed.findViewById(R.id.ll_wind_middle).setOnClickListener(this);
                popWindspeed.findViewById(R.id.ll_wind_big).setOnClickListener(this);
                showPopWindow(popWindspeed, v, 216);
                break;
            case R.id.chatdevice_windoption_linear:
                View popWindoption = mLayoutInflater.inflate(R.layout.pop_chat_windoption, null);
                popWindoption.findViewById(R.id.ll_windoption_auto).setOnClickListener(this);
                popWindoption.findViewById(R.id.ll_windoption_low).setOnClickListener(this);
                popWindoption.findViewById(R.id.ll_windoption_middle).setOnClickListener(this);
                popWindoption.findViewById(R.id.ll_windoption_high).setOnClickListener(this);
                showPopWindow(popWindoption, v, 216);
                break;
            case R.id.ll_chat_modle_01:
            case R.id.ll_chat_modle_02:
            case R.id.ll_chat_modle_03:
            case R.id.ll_chat_modle_04:
            case R.id.ll_chat_modle_05:
                // Each popup choice first closes the popup and then sends; the display waits for
                // the device's reply.
                dismissPopWindow();
                onModeSelected(v.getId());
                break;
            case R.id.ll_temp_add:
            case R.id.ll_temp_cut:
                dismissPopWindow();
                // The add button steps by +1 degree and the cut button by −1.
                onTempChanged(v.getId() == R.id.ll_temp_add ? 1 : -1);
                break;
            case R.id.ll_wind_auto:
                dismissPopWindow();
                sendOpen(modeInst, tempInst, AirCmdBuilder.CMD_WIND[0], winddirectionInst);
                break;
            case R.id.ll_wind_small:
                dismissPopWindow();
                sendOpen(modeInst, tempInst, AirCmdBuilder.CMD_WIND[1], winddirectionInst);
                break;
            case R.id.ll_wind_middle:
                dismissPopWindow();
                sendOpen(modeInst, tempInst, AirCmdBuilder.CMD_WIND[2], winddirectionInst);
                break;
            case R.id.ll_wind_big:
                dismissPopWindow();
                sendOpen(modeInst, tempInst, AirCmdBuilder.CMD_WIND[3], winddirectionInst);
                break;
            case R.id.ll_windoption_auto:
                dismissPopWindow();
                sendOpen(modeInst, tempInst, windspeedInst, AirCmdBuilder.CMD_WIND_OREN[0]);
                break;
            case R.id.ll_windoption_low:
                dismissPopWindow();
                sendOpen(modeInst, tempInst, windspeedInst, AirCmdBuilder.CMD_WIND_OREN[1]);
                break;
            case R.id.ll_windoption_middle:
                dismissPopWindow();
                sendOpen(modeInst, tempInst, windspeedInst, AirCmdBuilder.CMD_WIND_OREN[2]);
                break;
            case R.id.ll_windoption_high:
                dismissPopWindow();
                sendOpen(modeInst, tempInst, windspeedInst, AirCmdBuilder.CMD_WIND_OREN[3]);
                break;
            case R.id.ll_middle:
                if (mCallback != null) {
                    mCallback.handleTurn("KGHW", TURN_TO_DEVICE);
                }
                break;
            case R.id.chatdevice_timing_linear:
                if (mCallback != null) {
                    mCallback.handleTurn("KGHW", TURN_TO_TIME);
                }
                break;
            case R.id.chatdevice_profiles_linear:
                if (mCallback != null) {
                    mCallback.handleTurn("KGHW", TURN_TO_HISTORY);
                }
                break;
            default:
                break;
        }
    }

    private void onModeSelected(int id) {
        int index;
        if (id == R.id.ll_chat_modle_02) {
            index = 1;
        } else if (id == R.id.ll_chat_modle_03) {
            index = 2;
        } else if (id == R.id.ll_chat_modle_04) {
            index = 3;
        } else if (id == R.id.ll_chat_modle_05) {
            index = 4;
        } else {
            // ll_chat_modle_01, or any other id, maps to index 0.
            index = 0;
        }
        String mode = AirCmdBuilder.CMD_MODEL[index];
        String temp = tempInst;
        // 自动、除湿、送风模式有固定温度时用固定温度
        if (mInfraConfig != null) {
            int autoTemp = InfraConfig.NO_FIXED;
            // Mode "0" uses autoTemp, "3" waterTemp and "4" fanTemp; other modes stay NO_FIXED and
            // keep the current temperature.
            if ("0".equals(mode)) {
                autoTemp = mInfraConfig.getAutoTemp();
            } else if ("3".equals(mode)) {
                autoTemp = mInfraConfig.getWaterTemp();
            } else if ("4".equals(mode)) {
                autoTemp = mInfraConfig.getFanTemp();
            }
            // Example: waterTemp 26 and mode "3" give the code for "26", which replaces tempInst
            // in the sent command; if no code exists for 26, the current temperature is kept.
            if (autoTemp != InfraConfig.NO_FIXED && autoTemp != InfraConfig.NO_CONFIG) {
                String code = AirCmdBuilder.getCmdCode(AirCmdBuilder.PART_TEMP, String.valueOf(autoTemp));
                if (StringUtil.isNotNull(code)) {
                    temp = code;
                }
            }
        }
        sendOpen(mode, temp, windspeedInst, winddirectionInst);
    }

    private void onTempChanged(int step) {
        int maxTemp = mInfraConfig == null ? 32 : mInfraConfig.getMaxTemp();
        int minTemp = mInfraConfig == null ? 16 : mInfraConfig.getMinTemp();
        // Steps from the shown temperature, so repeated taps before a reply all start from the
        // same value.
        int temp = Integer.parseInt(AirCmdBuilder.getStrCode(AirCmdBuilder.PART_TEMP, tempInst)) + step;
        // Bounds are inclusive. Example: at 32 with no config, +1 gives 33, which is above 32, so
        // a toast shows and nothing is sent; at 31 it sends 32.
        if (temp > maxTemp) {
            ToastUtil.showToast(getContext(), R.string.device_max_temp);
            return;
        }
        if (temp < minTemp) {
            ToastUtil.showToast(getContext(), R.string.device_min_temp);
            return;
        }
        // A step with no command code sends nothing and shows nothing.
        String code = AirCmdBuilder.getCmdCode(AirCmdBuilder.PART_TEMP, String.valueOf(temp));
        if (StringUtil.isNotNull(code)) {
            sendOpen(modeInst, code, windspeedInst, winddirectionInst);
        }
    }

    /**
     * 自动、除湿、送风模式配置了固定温度时不能调温度
     */
    private boolean canTempTouch() {
        if (mInfraConfig == null) {
            return true;
        }
        // Starts as NO_FIXED, so modes other than "0", "3" and "4" always allow temperature
        // changes.
        int temp = InfraConfig.NO_FIXED;
        if ("0".equals(modeInst)) {
            temp = mInfraConfig.getAutoTemp();
        } else if ("3".equals(modeInst)) {
            temp = mInfraConfig.getWaterTemp();
        } else if ("4".equals(modeInst)) {
            temp = mInfraConfig.getFanTemp();
        }
        return temp == InfraConfig.NO_FIXED || temp == InfraConfig.NO_CONFIG;
    }

    /**
     * 在按键上方弹出选择框，heightDp 为弹出框的高度
     */
    private void showPopWindow(View content, View anchor, int heightDp) {
        // Closing first keeps only one popup open and leaves no stale one on screen.
        dismissPopWindow();
        popupWindow = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable set together with outside-touchable lets a tap outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_drawable));
        // The offset moves the popup 3dp right and heightDp up, so a popup of that height sits
        // over the button instead of below it.
        popupWindow.showAsDropDown(anchor, DensityUtil.dip2px(getContext(), 3),
                -DensityUtil.dip2px(getContext(), heightDp));
    }

    private void dismissPopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 定时可选的指令：按当前设置开机，关机
     */
    public ArrayList<ControllerPanelBean.ItemPanel> getItemPanels() {
        ArrayList<ControllerPanelBean.ItemPanel> items = new ArrayList<ControllerPanelBean.ItemPanel>();
        // The on entry copies the stored parts, so the timing screen sends exactly what the panel
        // shows.
        String open = AirCmdBuilder.CMD_OPEN_OR_CLOSE[1] + modeInst + tempInst + windspeedInst + winddirectionInst;
        String show = "开_" + AirCmdBuilder.getStrCode(AirCmdBuilder.PART_MODEL, modeInst) + "_" + getTempStr(tempInst)
                + "_" + AirCmdBuilder.getStrCode(AirCmdBuilder.PART_WIND, windspeedInst) + "_"
                + AirCmdBuilder.getStrCode(AirCmdBuilder.PART_WIND_OREN, winddirectionInst);
        items.add(new ControllerPanelBean.ItemPanel(show, open));
        // The off entry pads with five "F" characters, keeping the six-character length of a state
        // command.
        items.add(new ControllerPanelBean.ItemPanel("关", AirCmdBuilder.CMD_OPEN_OR_CLOSE[0] + "FFFFF"));
        return items;
    }

    @Override
    public void showIcon(String devType) {
        // Unlike CommonControllerPanel, passes "KGHW" as the last argument of the icon lookup; the
        // shown name is devType.
        imageDeviceName.setBackgroundResource(DeviceTypeUtil.getDeviceIcon(getContext(), "A003", devType, "KGHW"));
        tvDeviceName.setText(devType);
    }

    @Override
    public void setHistoryEnable(boolean enable) {
        // Only the background changes; the history entry still responds to taps either way.
        llHistory.setBackgroundResource(enable ? R.color.transparent : R.color._bg_up);
    }

    @Override
    public void recycle() {
        // Closes any open popup before dropping the callback, so no popup choice arrives after
        // recycle.
        dismissPopWindow();
        unregistCallback();
    }
}
