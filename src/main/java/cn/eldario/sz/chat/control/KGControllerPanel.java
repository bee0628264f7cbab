/*
 * Switch panel for "KG" devices, kept as one lazily created instance until recycle clears it.
 * Construction inflates and sizes the layout, then injects its views; initDisplay shows on or off
 * from a one-character instruction, onSwitch sends the opposite command through the callback, and
 * other clicks request navigation.
 */
package cn.eldario.sz.chat.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.AirCmdBuilder;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

public class KGControllerPanel extends BaseControllerPanel {

    protected static BaseControllerPanel mControllerPanel = null;

    @InjectView(R.id.image_switch1)
    ImageView image_switch1;
    @InjectView(R.id.tv_switch_off1)
    TextView tv_switch_off1;
    @InjectView(R.id.tv_switch_on1)
    TextView tv_switch_on1;
    @InjectView(R.id.image_device_name1)
    ImageView image_device_name;
    @InjectView(R.id.tv_device_name1)
    TextView tv_device_name1;
    @InjectView(R.id.chatdevice_profiles_linear1)
    LinearLayout ll_history;
    /**
     * Last state shown by initDisplay; onSwitch reads but never changes it, so the switch flips
     * only after initDisplay is called again.
     */
    private boolean isOpen = false;

    public synchronized static BaseControllerPanel createControllerPanel(Context context) {
        if (mControllerPanel == null) {
            mControllerPanel = new KGControllerPanel(context);
        }
        return mControllerPanel;
    }

    private KGControllerPanel(Context context) {
        super(context);
        LogUtil.log("---------------- KGControllerPanel -----------------");
    }

    @Override
    protected void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns the root, so contentView is this panel and the
        // layout params below size the panel itself.
        View contentView = layoutInflater.inflate(R.layout.layout_device_kg, this, true);
        // 设置大小
        int screenWidth = DensityUtil.getWidth(getContext());
        int screenHeight = DensityUtil.getHeight(getContext());
        // Integer arithmetic: a 1080x1920 screen gives 1080x384.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight * 1 / 5);
        contentView.setLayoutParams(layoutParams);

        // Must follow the inflate, because injection looks up the ids among the newly added
        // children.
        ButterKnife.inject(this);
    }

    @Override
    public void initDisplay(String inst, String actionId, String deviceType) {
        // Any other type leaves the views and isOpen untouched.
        if (!"KG".equals(deviceType)) {
            LogUtil.log("KGControllerPanel  --- bigtype error");
            return;
        }
        if (StringUtil.isNullOrEmpty(inst)) {
            inst = "2";
        }
        // Instructions longer than one character change nothing; a one-character value other than
        // element 1 of the command array shows the off state.
        if (inst.length() == 1) {
            if (AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(inst)) {
                // The label for the new state is recoloured. Turning off also resets the 'on'
                // label.
                tv_switch_on1.setTextColor(getResources().getColor(R.color.primary_green));
                image_switch1.setImageResource(R.drawable.new_switch_on);
                isOpen = true;
            } else {
                tv_switch_on1.setTextColor(getResources().getColor(R.color.black));
                tv_switch_off1.setTextColor(getResources().getColor(R.color.black));
                image_switch1.setImageResource(R.drawable.new_switch_off);
                isOpen = false;
            }
        }
    }

    @Override
    public void recycle() {
        mControllerPanel = null;
    }

    @OnClick(R.id.chatdevice_onoff_linear1)
    public void onSwitch(View v) {
        if (mCallback != null) {
            String turnOnOff = "";
            // Sends "0" to turn off or element 1 of the command array to turn on, with an empty
            // second argument and a label meaning off or on.
            if (isOpen) {
                turnOnOff = "0";
                mCallback.callback(turnOnOff, "", "关");
            } else {
                turnOnOff = AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1];
                mCallback.callback(turnOnOff, "", "开");
            }
        }
    }

    /**
     * All three navigation clicks pass null with a TURN_TO code; without a callback they do
     * nothing.
     */
    @OnClick(R.id.ll_middle1)
    public void onCenter(View view) {
        if (mCallback != null) {
            mCallback.handleTurn(null, TURN_TO_DEVICE);
        }
    }

    @OnClick(R.id.chatdevice_timing_linear1)
    public void onTime(View view) {
        if (mCallback != null) {
            mCallback.handleTurn(null, TURN_TO_TIME);
        }
    }

    @OnClick(R.id.chatdevice_profiles_linear1)
    public void onHistory(View view) {
        if (mCallback != null) {
            mCallback.handleTurn(null, TURN_TO_HISTORY);
        }
    }

    @Override
    public void showIcon(String bigType) {
        // The icon lookup uses fixed "A003" and "KG" arguments, and the label shows bigType as
        // given.
        int drawableId = DeviceTypeUtil.getDeviceIcon(getContext(), "A003", bigType, "KG");
        image_device_name.setBackgroundResource(drawableId);
        tv_device_name1.setText(bigType);
    }

    @Override
    public void setHistoryEnable(boolean enable) {
        // Only the background changes; a disabled history view still forwards clicks to onHistory.
        ll_history.setBackgroundResource(enable ? R.color.transparent : R.color._bg_up);
    }
}
