/*
 * Shows a generic device panel whose buttons come from a ControllerPanelBean. initDisplay stores
 * the bean, device ID and name and hands the button list to an internal grid adapter, and tapping
 * a button sends that button's command. Taps go one of two ways: through the InstCallback when one
 * is registered, or else straight to the activity given by setActivity. With neither, most taps do
 * nothing. recycle drops both links.
 */
package cn.eldario.sz.chat.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.chat.activity.ChatDeviceActivity;
import cn.eldario.sz.chat.bean.ControllerPanelBean;
import cn.eldario.sz.chat.commodel.activity.CModelActivity;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;

import java.util.ArrayList;

/**
 * 通用控制面板（panelType 为 GENE）：按 ControllerPanelBean 的按键列表显示按键，点击按键发送它的指令
 * （actionID "6"）。另有设备信息、定时与电量入口。
 * <p>
 * 注册了 InstCallback 时通过回调发送与跳转；没有回调时，由 setActivity 设置的 ChatDeviceActivity
 * 直接发送，定时打开 CModelActivity。
 */
public class CommonControllerPanel extends BaseControllerPanel implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private GridView gvItems;
    private ImageView imageDeviceName;
    private TextView tvDeviceName;
    private View llHistory;
    private ItemAdapter itemAdapter;

    private Activity mActivity;
    private ControllerPanelBean mControllerPanelBean;
    private String devId;
    private String infraName;

    public CommonControllerPanel(Context context) {
        super(context);
    }

    public CommonControllerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Inflates into this view itself (attach true), so the findViewById calls below search the
        // new layout.
        mLayoutInflater.inflate(R.layout.layout_device_common, this, true);
        gvItems = (GridView) findViewById(R.id.gv_items_common);
        imageDeviceName = (ImageView) findViewById(R.id.image_device_name_common);
        tvDeviceName = (TextView) findViewById(R.id.tv_device_name_common);
        llHistory = findViewById(R.id.chatdevice_profiles_linear_common);
        findViewById(R.id.ll_middle_common).setOnClickListener(this);
        findViewById(R.id.chatdevice_timing_linear_common).setOnClickListener(this);
        llHistory.setOnClickListener(this);
        itemAdapter = new ItemAdapter();
        gvItems.setAdapter(itemAdapter);
        gvItems.setOnItemClickListener(this);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 显示面板的按键
     *
     * @param bean      面板配置
     * @param devId     设备ID
     * @param infraName 红外类型名称，显示为设备名称
     */
    public void initDisplay(ControllerPanelBean bean, String devId, String infraName) {
        // Kept for the timing screen, which needs the bean's buttons, panel ID and icons together
        // with devId and infraName.
        this.mControllerPanelBean = bean;
        this.devId = devId;
        this.infraName = infraName;
        tvDeviceName.setText(infraName);
        imageDeviceName.setBackgroundResource(DeviceTypeUtil.getDeviceIcon(getContext(), "A003", infraName, null));
        // A null bean or a null button list leaves the adapter list null, which getCount reports
        // as 0, so the grid simply shows nothing.
        itemAdapter.setItems(bean == null ? null : bean.getItemPanels());
    }

    /**
     * 通用面板没有状态可以显示
     */
    @Override
    public void initDisplay(String inst, String actionId, String deviceType) {
    }

    public ControllerPanelBean getControllerPanelBean() {
        return mControllerPanelBean;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ControllerPanelBean.ItemPanel item = (ControllerPanelBean.ItemPanel) itemAdapter.getItem(position);
        if (mCallback != null) {
            // The callback gets action ID "6", the button's command and its label, and decides
            // itself how to show and send them.
            mCallback.callback("6", item.getInst(), item.getText());
        } else if (mActivity instanceof ChatDeviceActivity) {
            ChatDeviceActivity activity = (ChatDeviceActivity) mActivity;
            // Without a callback the label goes to the chat screen first, then the command is sent
            // with action ID "6".
            activity.addStrToScreen(item.getText());
            activity.sendCmd("6", item.getInst());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_middle_common:
                if (mCallback != null) {
                    // This entry works only through the callback; with no callback registered the
                    // tap is ignored.
                    mCallback.handleTurn("GENE", TURN_TO_DEVICE);
                }
                break;
            case R.id.chatdevice_timing_linear_common:
                if (mCallback != null) {
                    mCallback.handleTurn("GENE", TURN_TO_TIME);
                } else if (mActivity != null && mControllerPanelBean != null) {
                    // The icon path is chosen from the bean's state icons under "A003", then
                    // passed with the buttons, device and panel IDs and name so the timing screen
                    // can offer the same commands.
                    String iconUrl = CommonUtil.getLogoPath("A003", mControllerPanelBean.getLogoSet());
                    Intent intent = CModelActivity.createIntent(mActivity, mControllerPanelBean.getItemPanels(), devId,
                            mControllerPanelBean.getPanelId(), iconUrl, infraName, "GENE", null);
                    mActivity.startActivity(intent);
                }
                break;
            case R.id.chatdevice_profiles_linear_common:
                if (mCallback != null) {
                    mCallback.handleTurn("GENE", TURN_TO_HISTORY);
                } else if (mActivity instanceof ChatDeviceActivity) {
                    ((ChatDeviceActivity) mActivity).turnToMeter();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showIcon(String devType) {
        // Unlike initDisplay, this uses devType as both the icon key and the shown name, leaving
        // the stored infraName unchanged.
        imageDeviceName.setBackgroundResource(DeviceTypeUtil.getDeviceIcon(getContext(), "A003", devType, null));
        tvDeviceName.setText(devType);
    }

    @Override
    public void setHistoryEnable(boolean enable) {
        // When enabled the entry has a transparent background, and when disabled the _bg_up
        // colour. Only the look changes, since the click listener stays attached.
        llHistory.setBackgroundResource(enable ? R.color.transparent : R.color._bg_up);
    }

    @Override
    public void recycle() {
        // After this, later taps reach neither the callback nor the activity, and the panel no
        // longer holds the activity.
        unregistCallback();
        mActivity = null;
    }

    private class ItemAdapter extends BaseAdapter {
        private ArrayList<ControllerPanelBean.ItemPanel> items;

        void setItems(ArrayList<ControllerPanelBean.ItemPanel> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // The grid only asks for positions below getCount, so the list is non-null whenever
            // this is called.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows are the TextViews created below, so the cast holds. Padding, gravity,
            // background and colour are set once at creation, and only the text changes on reuse.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(getContext());
                int padding = DensityUtil.dip2px(getContext(), 8);
                tv.setPadding(padding, padding, padding, padding);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.btn_bg_gray);
                tv.setTextColor(getResources().getColor(R.color.text_color_black));
            }
            tv.setText(items.get(position).getText());
            return tv;
        }
    }
}
