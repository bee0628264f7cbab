/*
 * Renders the switch state of a KGTV device plus volume and channel steps, and turns taps into
 * commands or navigation requests on the callback kept by the base class. initView inflates the
 * layout and binds seven click areas. initDisplay keeps the switch state in isOpen from
 * one-character instructions, and onClick reads isOpen to choose between the open and close codes.
 * Volume and channel taps send fixed instructions whatever the state, and getItemPanels offers the
 * same six instructions for timed tasks. The nested InstCallback names the two calls the panels
 * make: callback and handleTurn.
 */
package cn.eldario.sz.chat.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.AirCmdBuilder;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.chat.bean.ControllerPanelBean;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

import java.util.ArrayList;

/**
 * 电视（KGTV）的控制面板：开关、音量加减、频道加减，另有设备信息、定时与电量入口。
 * 指令以 actionID "6" 发出；开关的状态由设备最后一次执行的指令决定（initDisplay）。
 */
public class KGTVControllerPanel extends BaseControllerPanel implements View.OnClickListener {

    /** 音量、频道的指令 */
    public static final String INST_VOLUME_ADD = "V+1";
    public static final String INST_VOLUME_CUT = "V-1";
    /**
     * Each instruction here is sent by its button in onClick and also listed in getItemPanels, so
     * the tap and the timed option always send the same text.
     */
    public static final String INST_CHANNEL_ADD = "C+1";
    public static final String INST_CHANNEL_CUT = "C-1";

    private ImageView imageSwitch;
    private TextView tvSwitchOn;
    private ImageView imageDeviceName;
    private TextView tvDeviceName;
    private View llHistory;
    /**
     * Starts false, so before initDisplay has seen a switch instruction the first switch tap sends
     * the open code (index 1).
     */
    private boolean isOpen;

    public KGTVControllerPanel(Context context) {
        super(context);
    }

    public KGTVControllerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // The view fields stay null until this inflation runs, and initDisplay, showIcon and
        // setHistoryEnable dereference them.
        mLayoutInflater.inflate(R.layout.layout_device_kgtv, this, true);
        imageSwitch = (ImageView) findViewById(R.id.image_switch_kgtv);
        tvSwitchOn = (TextView) findViewById(R.id.tv_switch_on_kgtv);
        imageDeviceName = (ImageView) findViewById(R.id.image_device_name_kgtv);
        tvDeviceName = (TextView) findViewById(R.id.tv_device_name_kgtv);
        // The history row is kept in a field because setHistoryEnable later repaints its
        // background.
        llHistory = findViewById(R.id.chatdevice_profiles_linear_kgtv);
        findViewById(R.id.chatdevice_onoff_linear_kgtv).setOnClickListener(this);
        findViewById(R.id.ll_vol_add_kgtv).setOnClickListener(this);
        findViewById(R.id.ll_vol_cut_kgtv).setOnClickListener(this);
        findViewById(R.id.ll_ch_add_kgtv).setOnClickListener(this);
        findViewById(R.id.ll_ch_cut_kgtv).setOnClickListener(this);
        findViewById(R.id.ll_middle_kgtv).setOnClickListener(this);
        findViewById(R.id.chatdevice_timing_linear_kgtv).setOnClickListener(this);
        llHistory.setOnClickListener(this);
    }

    @Override
    public void initDisplay(String inst, String actionId, String deviceType) {
        // Reports for other device types are only logged; isOpen and the display keep their
        // previous values.
        if (!"KGTV".equals(deviceType)) {
            LogUtil.log("KGTVControllerPanel  --- bigtype error");
            return;
        }
        // 只有一位的开关指令改变开关的显示
        if (StringUtil.isNotNull(inst) && inst.length() == 1) {
            // Only element 1 of CMD_OPEN_OR_CLOSE_KG counts as on; any other single-character
            // instruction, element 0 included, shows the switch as off in black. Longer
            // instructions such as "V+1" fail the length check and leave the switch alone.
            isOpen = AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(inst);
            tvSwitchOn.setTextColor(getResources().getColor(isOpen ? R.color.primary_green : R.color.black));
            imageSwitch.setImageResource(isOpen ? R.drawable.new_switch_on : R.drawable.new_switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap, including the navigation taps, is ignored while no callback is registered.
        if (mCallback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.chatdevice_onoff_linear_kgtv:
                // Sends the opposite of isOpen, so while the TV shows as on the tap sends element
                // 0 with the label "关". isOpen itself is changed only by a later initDisplay.
                if (isOpen) {
                    mCallback.callback("6", AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0], "关");
                } else {
                    mCallback.callback("6", AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1], "开");
                }
                break;
            case R.id.ll_vol_add_kgtv:
                mCallback.callback("6", INST_VOLUME_ADD, getContext().getString(R.string.device_kgtv_volume_add));
                break;
            case R.id.ll_vol_cut_kgtv:
                mCallback.callback("6", INST_VOLUME_CUT, getContext().getString(R.string.device_kgtv_volume_cut));
                break;
            case R.id.ll_ch_add_kgtv:
                mCallback.callback("6", INST_CHANNEL_ADD, getContext().getString(R.string.device_kgtv_channel_add));
                break;
            case R.id.ll_ch_cut_kgtv:
                mCallback.callback("6", INST_CHANNEL_CUT, getContext().getString(R.string.device_kgtv_channel_cut));
                break;
            case R.id.ll_middle_kgtv:
                // Navigation taps pass the type "KGTV" and one of the base class's TURN_TO_* modes
                // instead of an instruction.
                mCallback.handleTurn("KGTV", TURN_TO_DEVICE);
                break;
            case R.id.chatdevice_timing_linear_kgtv:
                mCallback.handleTurn("KGTV", TURN_TO_TIME);
                break;
            case R.id.chatdevice_profiles_linear_kgtv:
                mCallback.handleTurn("KGTV", TURN_TO_HISTORY);
                break;
            default:
                break;
        }
    }

    /**
     * 定时可选的指令
     */
    public ArrayList<ControllerPanelBean.ItemPanel> getItemPanels() {
        // Returns a new list on each call in a fixed order: on, off, volume up, volume down,
        // channel up, channel down.
        ArrayList<ControllerPanelBean.ItemPanel> items = new ArrayList<ControllerPanelBean.ItemPanel>();
        items.add(new ControllerPanelBean.ItemPanel("开", AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1]));
        items.add(new ControllerPanelBean.ItemPanel("关", AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0]));
        items.add(new ControllerPanelBean.ItemPanel(getContext().getString(R.string.device_kgtv_volume_add), INST_VOLUME_ADD));
        items.add(new ControllerPanelBean.ItemPanel(getContext().getString(R.string.device_kgtv_volume_cut), INST_VOLUME_CUT));
        items.add(new ControllerPanelBean.ItemPanel(getContext().getString(R.string.device_kgtv_channel_add), INST_CHANNEL_ADD));
        items.add(new ControllerPanelBean.ItemPanel(getContext().getString(R.string.device_kgtv_channel_cut), INST_CHANNEL_CUT));
        return items;
    }

    @Override
    public void showIcon(String devType) {
        // The icon is chosen by DeviceTypeUtil from the fixed code "A003", devType and "KGTV"; the
        // label shows devType unchanged.
        imageDeviceName.setBackgroundResource(DeviceTypeUtil.getDeviceIcon(getContext(), "A003", devType, "KGTV"));
        tvDeviceName.setText(devType);
    }

    @Override
    public void setHistoryEnable(boolean enable) {
        // Only the background changes: transparent when enabled, _bg_up when not. The click
        // listener stays attached, so taps still reach onClick.
        llHistory.setBackgroundResource(enable ? R.color.transparent : R.color._bg_up);
    }

    @Override
    public void recycle() {
        // Delegates to the base class's unregistCallback.
        unregistCallback();
    }

    /**
     * 面板的回调：callback 发送一条指令（show 为聊天中显示的文字），handleTurn 打开设备信息、定时或电量
     * （model 为 BaseControllerPanel 的 TURN_TO_* 之一）。
     */
    public interface InstCallback {
        /**
         * In this file actionId is always "6", and inst is one of the panel's instructions.
         */
        void callback(String actionId, String inst, String show);

        /**
         * bigType is the panel's own type string, and model is the mode of the tapped navigation
         * area.
         */
        void handleTurn(String bigType, int model);
    }
}
