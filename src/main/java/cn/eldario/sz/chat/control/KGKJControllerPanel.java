/*
 * Renders the switch state and the wind buttons of a KGKJ device, and turns taps into commands or
 * navigation requests on the callback kept by the base class. initView inflates the layout and
 * binds the listeners. initDisplay reads each reported instruction and keeps the switch state in
 * isOpen, and onClick reads isOpen to choose between the open and close codes. The wind buttons
 * send fixed instructions whatever the state, and getItemPanels offers the same four instructions
 * for timed tasks.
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
 * 空气净化器（KGKJ）的控制面板：开关、风量加减，另有设备信息、定时与电量入口。
 * 指令以 actionID "6" 发出，风量用 Constants.MAP_INST 中的 F+1/F-1；开关的状态由设备最后一次执行的指令决定。
 */
public class KGKJControllerPanel extends BaseControllerPanel implements View.OnClickListener {

    /**
     * Sent with actionId "6" on the wind-add tap and also listed in getItemPanels, so the tap and
     * the timed option always send the same text.
     */
    public static final String INST_WIND_ADD = "F+1";
    public static final String INST_WIND_CUT = "F-1";

    private ImageView imageSwitch;
    private TextView tvSwitchOn;
    private ImageView imageDeviceName;
    private TextView tvDeviceName;
    private View llHistory;
    /**
     * Holds the last one-character switch instruction seen by initDisplay; it starts false, so
     * until such an instruction arrives the switch tap sends the open code (index 1).
     */
    private boolean isOpen;

    public KGKJControllerPanel(Context context) {
        super(context);
    }

    public KGKJControllerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Inflates into this view (attachToRoot true), so the findViewById calls below search the
        // new layout; the view fields stay null until this runs, and initDisplay, showIcon and
        // setHistoryEnable use them.
        mLayoutInflater.inflate(R.layout.layout_device_kgkj, this, true);
        imageSwitch = (ImageView) findViewById(R.id.image_switch_kgkj);
        tvSwitchOn = (TextView) findViewById(R.id.tv_switch_on_kgkj);
        imageDeviceName = (ImageView) findViewById(R.id.image_device_name_kgkj);
        tvDeviceName = (TextView) findViewById(R.id.tv_device_name_kgkj);
        llHistory = findViewById(R.id.chatdevice_profiles_linear_kgkj);
        findViewById(R.id.chatdevice_onoff_linear_kgkj).setOnClickListener(this);
        findViewById(R.id.ll_wind_add_kgkj).setOnClickListener(this);
        findViewById(R.id.ll_wind_cut_kgkj).setOnClickListener(this);
        findViewById(R.id.ll_middle_kgkj).setOnClickListener(this);
        findViewById(R.id.chatdevice_timing_linear_kgkj).setOnClickListener(this);
        // The history row is kept in a field because setHistoryEnable later changes its
        // background.
        llHistory.setOnClickListener(this);
    }

    @Override
    public void initDisplay(String inst, String actionId, String deviceType) {
        // Reports for any other device type are logged and ignored, leaving isOpen and the switch
        // display unchanged.
        if (!"KGKJ".equals(deviceType)) {
            LogUtil.log("KGKJControllerPanel  --- bigtype error");
            return;
        }
        // 只有一位的开关指令改变开关的显示
        if (StringUtil.isNotNull(inst) && inst.length() == 1) {
            // Only element 1 of CMD_OPEN_OR_CLOSE_KG counts as on; any other single character
            // counts as off. If inst equals element 1, isOpen becomes true, the label turns
            // primary_green and new_switch_on is shown.
            isOpen = AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(inst);
            tvSwitchOn.setTextColor(getResources().getColor(isOpen ? R.color.primary_green : R.color.black));
            imageSwitch.setImageResource(isOpen ? R.drawable.new_switch_on : R.drawable.new_switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        // With no callback registered, every tap is dropped, including the navigation taps.
        if (mCallback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.chatdevice_onoff_linear_kgkj:
                // Sends the opposite of the current state, so while isOpen is true it sends the
                // close code (index 0) with the label "关". isOpen is not changed here; it changes
                // only when initDisplay receives the device's next instruction.
                if (isOpen) {
                    mCallback.callback("6", AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0], "关");
                } else {
                    mCallback.callback("6", AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1], "开");
                }
                break;
            case R.id.ll_wind_add_kgkj:
                mCallback.callback("6", INST_WIND_ADD, getContext().getString(R.string.device_kgkj_wind_add));
                break;
            case R.id.ll_wind_cut_kgkj:
                mCallback.callback("6", INST_WIND_CUT, getContext().getString(R.string.device_kgkj_wind_cut));
                break;
            case R.id.ll_middle_kgkj:
                // Navigation taps send no instruction; they pass "KGKJ" with one of the base
                // class's TURN_TO_* modes.
                mCallback.handleTurn("KGKJ", TURN_TO_DEVICE);
                break;
            case R.id.chatdevice_timing_linear_kgkj:
                mCallback.handleTurn("KGKJ", TURN_TO_TIME);
                break;
            case R.id.chatdevice_profiles_linear_kgkj:
                mCallback.handleTurn("KGKJ", TURN_TO_HISTORY);
                break;
            default:
                break;
        }
    }

    /**
     * 定时可选的指令
     */
    public ArrayList<ControllerPanelBean.ItemPanel> getItemPanels() {
        // Builds a new list on each call in a fixed order: on, off, wind up, wind down. The wind
        // labels come from the same string resources that onClick shows.
        ArrayList<ControllerPanelBean.ItemPanel> items = new ArrayList<ControllerPanelBean.ItemPanel>();
        items.add(new ControllerPanelBean.ItemPanel("开", AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1]));
        items.add(new ControllerPanelBean.ItemPanel("关", AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0]));
        items.add(new ControllerPanelBean.ItemPanel(getContext().getString(R.string.device_kgkj_wind_add), INST_WIND_ADD));
        items.add(new ControllerPanelBean.ItemPanel(getContext().getString(R.string.device_kgkj_wind_cut), INST_WIND_CUT));
        return items;
    }

    @Override
    public void showIcon(String devType) {
        // DeviceTypeUtil picks the icon resource from the context, the fixed code "A003", devType
        // and "KGKJ"; the name label shows devType as given.
        imageDeviceName.setBackgroundResource(DeviceTypeUtil.getDeviceIcon(getContext(), "A003", devType, "KGKJ"));
        tvDeviceName.setText(devType);
    }

    @Override
    public void setHistoryEnable(boolean enable) {
        // true makes the background transparent and false paints _bg_up. The click listener stays
        // attached either way, so a disabled look does not block the tap.
        llHistory.setBackgroundResource(enable ? R.color.transparent : R.color._bg_up);
    }

    @Override
    public void recycle() {
        unregistCallback();
    }
}
