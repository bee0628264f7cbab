/*
 * Runs the device chat's control area. It builds one tab per FamilyPanelBean, shows one
 * BaseControllerPanel for the selected tab in flPanelContainer, and passes panel actions and typed
 * text on to the hosting ChatDeviceNewActivity. panelList and currentIndex are shared by getItem,
 * setLastInst and the callbacks, and the current item is panelList at currentIndex when that index
 * is in range. selectPanel registers this view as the callback of the panel it shows; for GENE and
 * KGHW panels it also fetches an infra config, at most once per infraName, into infraConfigs.
 * recycle must be called when the screen goes away, to cancel requests and release every panel
 * created.
 */
package cn.eldario.sz.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.AirCmdBuilder;
import cn.eldario.sz.aircmd.CmdAction;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.chat.bean.ControllerPanelBean;
import cn.eldario.sz.chat.commodel.activity.CModelActivity;
import cn.eldario.sz.chat.control.BaseControllerPanel;
import cn.eldario.sz.chat.control.BlankControllerPanel;
import cn.eldario.sz.chat.control.CommonControllerPanel;
import cn.eldario.sz.chat.control.KGControllerPanel;
import cn.eldario.sz.chat.control.KGHWControllerPanel;
import cn.eldario.sz.chat.control.KGKJControllerPanel;
import cn.eldario.sz.chat.control.KGTVControllerPanel;
import cn.eldario.sz.chat.deviceface.DeviceFaceRelativeLayout;
import cn.eldario.sz.chat.response.InfraConfigResponse;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.db.table.TableUniteDevice;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.mainc_communicationlist.activity.SetDeviceActivity;
import cn.eldario.sz.network.request.ControlPanelRequest;
import cn.eldario.sz.thirdplatform.xfspeech.SpeechUtil;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：设备聊天界面下方的控制区
 * <p>
 * 上面一排是设备的各个面板（FamilyPanelBean，设备本身及学习的红外设备）的图标，点击切换；
 * 中间是当前面板：插控 KG、空调 KGHW、空净 KGKJ、电视 KGTV、通用面板 GENE，其他类型为空白面板；
 * 下面是输入栏，文字、语音与设备表情都作为文字消息（A7A0）发给设备。
 * <p>
 * 面板上的操作通过 ChatDeviceNewActivity.sendCmd 发出，定时打开 CModelActivity，电量打开电量统计，
 * 设备信息打开 SetDeviceActivity。面板显示的是各面板最后一次执行的指令（setLastInst）。
 */
public class ControllerPanelView extends RelativeLayout implements KGTVControllerPanel.InstCallback,
        View.OnClickListener {

    /**
     * Every Volley request this view adds carries this tag, so recycle can cancel them together.
     */
    private static final String REQUEST_TAG = ControllerPanelView.class.getSimpleName();

    private View hsvPanelTabs;
    private LinearLayout llPanelTabs;
    private View llControl;
    private FrameLayout flPanelContainer;
    private DeviceFaceRelativeLayout faceLayout;
    private EditText etSendmessage;

    private FamilyInfoDevice deviceInfo;
    private List<FamilyPanelBean> panelList = new ArrayList<FamilyPanelBean>();
    /**
     * May point beyond panelList, since setDeviceLastUsed stores an index before the list is long
     * enough; getItem returns null in that case.
     */
    private int currentIndex = 0;
    /**
     * The panel now in the container, and the one whose callback is registered.
     */
    private BaseControllerPanel currentPanel;

    /**
     * These four panels are built once and reused on each selection; KG and blank panels come from
     * their createControllerPanel factories instead.
     */
    private KGHWControllerPanel kghwPanel;
    private KGKJControllerPanel kgkjPanel;
    private KGTVControllerPanel kgtvPanel;
    private CommonControllerPanel commonPanel;
    /**
     * Each panel getPanel has handed out, listed once, so recycle can release all of them.
     */
    private final List<BaseControllerPanel> createdPanels = new ArrayList<BaseControllerPanel>();

    /** 已经取到的红外类型配置，key 为红外类型名称 */
    private final HashMap<String, InfraConfigResponse> infraConfigs = new HashMap<String, InfraConfigResponse>();

    public ControllerPanelView(Context context) {
        super(context);
        initView();
    }

    public ControllerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_controller_panel, this);
        hsvPanelTabs = findViewById(R.id.hsv_panel_tabs);
        llPanelTabs = (LinearLayout) findViewById(R.id.ll_panel_tabs);
        llControl = findViewById(R.id.ll_control);
        flPanelContainer = (FrameLayout) findViewById(R.id.fl_panel_container);
        faceLayout = (DeviceFaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        etSendmessage = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_voice).setOnClickListener(this);
        // Tapping a device face sends its text as a message. The other callback hides the soft
        // keyboard, but only when the host is an Activity.
        faceLayout.setHandlerClickListener(new FaceRelativeLayout.OnFaceClickListener() {
            @Override
            public void sendText(String showText, String content) {
                ControllerPanelView.this.sendText(showText);
            }

            @Override
            public void HandleClickListener(boolean fromFaceView) {
                if (getContext() instanceof Activity) {
                    CommonUtil.hideSoftKey((Activity) getContext());
                }
            }
        });
    }

    /**
     * Returns null in any other host, and each caller checks for null before using it.
     */
    private ChatDeviceNewActivity getActivity() {
        return getContext() instanceof ChatDeviceNewActivity ? (ChatDeviceNewActivity) getContext() : null;
    }

    private String getDevId() {
        return deviceInfo == null ? null : deviceInfo.devID;
    }

    /**
     * 设置设备，显示它的面板（上次选择的面板，见 setDeviceLastUsed）
     */
    public void setDeviceInfo(FamilyInfoDevice deviceInfo) {
        this.deviceInfo = deviceInfo;
        // deviceInfo must not be null, because its unite list is read right away.
        setPanelList(deviceInfo.getUniteList());
    }

    /**
     * 更新面板列表，尽量保持当前选择的面板
     */
    public void setPanelList(List<FamilyPanelBean> list) {
        // The selection is read before panelList is replaced, so it can be found again in the new
        // list.
        FamilyPanelBean old = getItem();
        if (list == null || list.isEmpty()) {
            // A null or empty list falls back to the device's own unite list, or to an empty list
            // when no device has been set.
            list = deviceInfo != null ? deviceInfo.getUniteList() : new ArrayList<FamilyPanelBean>();
        }
        panelList = list;
        // Starts from the stored index and moves to wherever the old panel now sits. For example,
        // a KGHW panel at index 2 that reappears at index 1 is selected at 1.
        int index = currentIndex;
        if (old != null) {
            for (int i = 0; i < panelList.size(); i++) {
                if (isSamePanel(old, panelList.get(i))) {
                    index = i;
                    break;
                }
            }
        }
        buildTabs();
        if (!panelList.isEmpty()) {
            // An index outside the new list falls back to the first panel.
            selectPanel(index >= 0 && index < panelList.size() ? index : 0);
        }
    }

    /**
     * Only a's fields pick the key: its infraTypeID if set, otherwise its devTypeID, otherwise its
     * bigType, and in that last case b must have no infraTypeID.
     */
    private static boolean isSamePanel(FamilyPanelBean a, FamilyPanelBean b) {
        if (StringUtil.isNotNull(a.getInfraTypeID())) {
            return a.getInfraTypeID().equals(b.getInfraTypeID());
        }
        if (StringUtil.isNotNull(a.getDevTypeID())) {
            return a.getDevTypeID().equals(b.getDevTypeID());
        }
        return a.getBigType() != null && a.getBigType().equals(b.getBigType()) && StringUtil.isNullOrEmpty(b.getInfraTypeID());
    }

    /**
     * 选择上次使用的面板，index 为 -1 时不变
     */
    public void setDeviceLastUsed(int index) {
        if (index < 0) {
            return;
        }
        // The index is kept even when out of range, so a later setPanelList selects it once the
        // list is long enough.
        currentIndex = index;
        if (index < panelList.size()) {
            selectPanel(index);
        }
    }

    /**
     * 当前面板，格式为 "devTypeID&infraTypeID"；还没有面板时为 null
     */
    public String getDeviceLastUsed() {
        FamilyPanelBean item = getItem();
        if (item == null) {
            return null;
        }
        // Missing parts become empty strings. For example, a devTypeID "X" with no infraTypeID
        // gives "X&".
        return (item.getDevTypeID() == null ? "" : item.getDevTypeID()) + "&"
                + (item.getInfraTypeID() == null ? "" : item.getInfraTypeID());
    }

    /**
     * 当前选择的面板，还没有设备信息时为 null
     */
    public FamilyPanelBean getItem() {
        if (currentIndex >= 0 && currentIndex < panelList.size()) {
            return panelList.get(currentIndex);
        }
        return null;
    }

    /**
     * 设备执行了指令（或同步了最后一次指令）：记下对应面板的最后一次指令，是当前面板时刷新显示。
     * 有 infraTypeID 时按它找面板，否则按 bigType 找没有 infraTypeID 的面板。
     */
    public void setLastInst(String actionId, String inst, String bigType, String infraTypeID) {
        String lastInst = CmdAction.setInfra(inst, actionId);
        // Nothing is recorded when CmdAction.setInfra yields an empty instruction.
        if (StringUtil.isNullOrEmpty(lastInst)) {
            return;
        }
        for (int i = 0; i < panelList.size(); i++) {
            FamilyPanelBean item = panelList.get(i);
            boolean match;
            // An infrared command matches on infraTypeID. Otherwise it goes to the device's own
            // panel of that bigType, the one without an infraTypeID. Every matching panel is
            // updated, not just the first.
            if (StringUtil.isNotNull(infraTypeID)) {
                match = infraTypeID.equals(item.getInfraTypeID());
            } else {
                match = bigType != null && bigType.equals(item.getBigType())
                        && StringUtil.isNullOrEmpty(item.getInfraTypeID());
            }
            if (!match) {
                continue;
            }
            item.setLastInst(lastInst);
            // Only instructions for infrared panels are written to TableUniteDevice, keyed by
            // user, device and infraTypeID.
            if (StringUtil.isNotNull(infraTypeID) && getDevId() != null) {
                SQLiteDatabase db = AppDataBaseHelper.getInstance(getContext()).getWritableDatabase();
                TableUniteDevice.updateLastInst(db, SharedPrefHelper.getInstance().getUserId(), getDevId(),
                        infraTypeID, lastInst);
            }
            // Only the visible panel is redrawn now; the others show the new value when
            // selectPanel next displays them.
            if (i == currentIndex && currentPanel != null) {
                currentPanel.initDisplay(lastInst, actionId, getPanelType(item));
            }
        }
    }

    /** 键盘弹出时收起面板 */
    public void hidePanel() {
        if (llControl.getVisibility() != View.GONE) {
            llControl.setVisibility(View.GONE);
        }
    }

    /** 键盘收起时显示面板 */
    public void showPanel() {
        if (llControl.getVisibility() != View.VISIBLE) {
            llControl.setVisibility(View.VISIBLE);
        }
    }

    public void hideFaceLayout() {
        faceLayout.hideFaceView();
    }

    /**
     * 表情面板打开时把它收起并返回 true（返回键被这次收起用掉），否则返回 false
     */
    public boolean isFaceLayoutHide() {
        // hideFaceView's return value tells the caller whether a face panel was open and has now
        // been closed.
        return faceLayout.hideFaceView();
    }

    /**
     * 界面销毁时调用：取消请求，释放各面板
     */
    public void recycle() {
        // Cancels config queries that are still pending for this view, so their listeners do not
        // run after the panels are released.
        VolleyHelper.cancelAllRequests(getContext(), REQUEST_TAG);
        flPanelContainer.removeAllViews();
        // Each panel has its callback removed and is released. Clearing the list and currentPanel
        // lets the next selectPanel attach a panel again.
        for (BaseControllerPanel panel : createdPanels) {
            panel.unregistCallback();
            panel.recycle();
        }
        createdPanels.clear();
        currentPanel = null;
    }

    private void buildTabs() {
        llPanelTabs.removeAllViews();
        // The tabs are 40dp squares with 5dp margin and padding on each side.
        int size = DensityUtil.dip2px(getContext(), 40);
        int margin = DensityUtil.dip2px(getContext(), 5);
        for (int i = 0; i < panelList.size(); i++) {
            FamilyPanelBean item = panelList.get(i);
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            iv.setLayoutParams(params);
            iv.setPadding(margin, margin, margin, margin);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int icon = DeviceTypeUtil.getDeviceIcon(getContext(), "A003", item.getDevType(), item.getBigType());
            String logoPath = CommonUtil.getLogoPath("A003", item.getLogoMap());
            // A logo path, when present, is loaded by Picasso with the type icon as placeholder
            // and error image. KGHW tabs always show the built-in icon.
            if (StringUtil.isNotNull(logoPath) && !"KGHW".equals(item.getBigType())) {
                Picasso.with(getContext()).load(logoPath).placeholder(icon).error(icon).into(iv);
            } else {
                iv.setImageResource(icon);
            }
            iv.setContentDescription(StringUtil.isNotNull(item.getInfraName()) ? item.getInfraName() : item.getDevType());
            // The listener needs a final copy of the loop index.
            final int index = i;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPanel(index);
                }
            });
            llPanelTabs.addView(iv);
        }
        // 只有一个面板时不显示切换
        hsvPanelTabs.setVisibility(panelList.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 面板的类型：通用面板为 GENE，其余为设备大类
     */
    private static String getPanelType(FamilyPanelBean item) {
        // Panels marked GENE all share the common panel, whatever their bigType; other panels are
        // chosen by bigType.
        return "GENE".equals(item.getPanelType()) ? "GENE" : item.getBigType();
    }

    private void selectPanel(int index) {
        currentIndex = index;
        FamilyPanelBean item = panelList.get(index);
        // Highlights the selected tab and clears the background of the others.
        for (int i = 0; i < llPanelTabs.getChildCount(); i++) {
            llPanelTabs.getChildAt(i).setBackgroundResource(i == index ? R.color._bg_up : R.color.transparent);
        }
        String panelType = getPanelType(item);
        BaseControllerPanel panel = getPanel(panelType);
        // Swaps views only when a different panel is needed. The panel is detached from any old
        // parent first, because Android throws when adding a view that already has a parent. The
        // previous panel's callback is then removed.
        if (panel != currentPanel) {
            flPanelContainer.removeAllViews();
            ViewGroup parent = (ViewGroup) panel.getParent();
            if (parent != null) {
                parent.removeView(panel);
            }
            flPanelContainer.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (currentPanel != null) {
                currentPanel.unregistCallback();
            }
            currentPanel = panel;
        }
        // These steps run even when the panel is unchanged, because one panel object is shared by
        // every tab of its type and must be refilled for the item just selected.
        panel.registCallback(this);
        panel.showIcon(StringUtil.isNotNull(item.getDevType()) ? item.getDevType() : item.getInfraName());
        // History stays enabled unless a device is set and its DevStatus is "A002".
        panel.setHistoryEnable(deviceInfo == null || !"A002".equals(deviceInfo.DevStatus));
        panel.initDisplay(getLastInst(item), null, panelType);
        faceLayout.setBigType(item.getBigType());
        ChatDeviceNewActivity activity = getActivity();
        if (activity != null) {
            activity.setDeviceIconInfo(null, item.getLogoMap(), item.getBigType(), item.getDevType());
        }
        // Only GENE and KGHW panels depend on an infra config.
        if ("GENE".equals(panelType) || "KGHW".equals(panelType)) {
            loadInfraConfig(item);
        }
    }

    /**
     * 面板的最后一次指令；设备本身的面板没有记录时用设备的最后一次指令
     */
    private String getLastInst(FamilyPanelBean item) {
        String lastInst = item.getLastInst();
        // The device's own last instruction is used only for its own panel: one with no
        // infraTypeID and the same bigType as the device, and only when the panel has no record of
        // its own.
        if (StringUtil.isNullOrEmpty(lastInst) && deviceInfo != null && deviceInfo.lastInst != null
                && StringUtil.isNullOrEmpty(item.getInfraTypeID()) && item.getBigType() != null
                && item.getBigType().equals(deviceInfo.bigType)) {
            lastInst = CmdAction.getCmdAction(deviceInfo.lastInst.inst);
        }
        return lastInst;
    }

    private BaseControllerPanel getPanel(String panelType) {
        BaseControllerPanel panel;
        if ("GENE".equals(panelType)) {
            if (commonPanel == null) {
                commonPanel = new CommonControllerPanel(getContext());
                commonPanel.setActivity(getActivity());
            }
            panel = commonPanel;
        } else if ("KG".equals(panelType)) {
            panel = KGControllerPanel.createControllerPanel(getContext());
        } else if ("KGHW".equals(panelType)) {
            if (kghwPanel == null) {
                kghwPanel = new KGHWControllerPanel(getContext());
            }
            panel = kghwPanel;
        } else if ("KGKJ".equals(panelType)) {
            if (kgkjPanel == null) {
                kgkjPanel = new KGKJControllerPanel(getContext());
            }
            panel = kgkjPanel;
        } else if ("KGTV".equals(panelType)) {
            if (kgtvPanel == null) {
                kgtvPanel = new KGTVControllerPanel(getContext());
            }
            panel = kgtvPanel;
        } else {
            // Unknown types are logged and shown as a blank panel rather than failing.
            LogUtil.log(getClass(), "unknown panel type : " + panelType);
            panel = BlankControllerPanel.createControllerPanel(getContext());
        }
        if (!createdPanels.contains(panel)) {
            createdPanels.add(panel);
        }
        return panel;
    }

    /**
     * 取红外类型的配置（A9A0 infraTypeConfig）：通用面板的按键，空调的温度配置
     */
    private void loadInfraConfig(final FamilyPanelBean item) {
        final String infraName = item.getInfraName();
        // A panel without an infraName cannot be queried, so it keeps whatever the panel shows
        // already.
        if (StringUtil.isNullOrEmpty(infraName)) {
            return;
        }
        InfraConfigResponse cached = infraConfigs.get(infraName);
        // A config already fetched is applied at once, with no new request.
        if (cached != null) {
            applyInfraConfig(item, cached);
            return;
        }
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest(getContext(), "A9A0", getDevId());
        commonRequest.put("get", "infraTypeConfig");
        commonRequest.put("infraName", infraName);
        Response.Listener<InfraConfigResponse> listener = new Response.Listener<InfraConfigResponse>() {
            @Override
            public void onResponse(InfraConfigResponse response) {
                // The response is cached even if the user has switched tabs. It is applied only
                // when the same item object is still selected.
                infraConfigs.put(infraName, response);
                if (item == getItem()) {
                    applyInfraConfig(item, response);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.log(ControllerPanelView.class, "控制面板查询失败 : " + infraName);
            }
        };
        ControlPanelRequest request = new ControlPanelRequest(url, commonRequest.toJSONString(), listener, errorListener);
        request.setDescription("控制面板查询");
        request.setCacheTime(300);
        request.setShouldCache(true);
        // The request is added under REQUEST_TAG, so recycle can cancel it.
        VolleyHelper.addRequest(getContext(), request, REQUEST_TAG);
    }

    private void applyInfraConfig(FamilyPanelBean item, InfraConfigResponse response) {
        String panelType = getPanelType(item);
        // KGHW panels take the temperature config. GENE panels take the panel definition, and its
        // icon set also updates the activity's device icon.
        if ("KGHW".equals(panelType) && kghwPanel != null) {
            kghwPanel.setInfraConfig(response.mInfraConfig);
        } else if ("GENE".equals(panelType) && commonPanel != null) {
            ControllerPanelBean bean = response.mControllerPanelBean;
            commonPanel.initDisplay(bean, getDevId(), item.getInfraName());
            ChatDeviceNewActivity activity = getActivity();
            if (activity != null && bean != null) {
                activity.setDeviceIconInfo(bean.getDirURL(), bean.getLogoSet(), item.getBigType(), item.getDevType());
            }
        }
    }

    /**
     * 定时中可选的指令
     */
    private ArrayList<ControllerPanelBean.ItemPanel> getItemPanels(FamilyPanelBean item) {
        String panelType = getPanelType(item);
        // Lists the commands a timer can offer. GENE uses the cached config's items; KG uses a
        // fixed pair, open from index 1 and close from index 0 of CMD_OPEN_OR_CLOSE_KG; the rest
        // ask their own panel. Any other case, such as GENE before its config arrives, gives an
        // empty list.
        if ("GENE".equals(panelType)) {
            InfraConfigResponse response = infraConfigs.get(item.getInfraName());
            if (response != null && response.mControllerPanelBean != null
                    && response.mControllerPanelBean.getItemPanels() != null) {
                return response.mControllerPanelBean.getItemPanels();
            }
        } else if ("KG".equals(panelType)) {
            ArrayList<ControllerPanelBean.ItemPanel> items = new ArrayList<ControllerPanelBean.ItemPanel>();
            items.add(new ControllerPanelBean.ItemPanel("开", AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1]));
            items.add(new ControllerPanelBean.ItemPanel("关", AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0]));
            return items;
        } else if ("KGHW".equals(panelType) && kghwPanel != null) {
            return kghwPanel.getItemPanels();
        } else if ("KGKJ".equals(panelType) && kgkjPanel != null) {
            return kgkjPanel.getItemPanels();
        } else if ("KGTV".equals(panelType) && kgtvPanel != null) {
            return kgtvPanel.getItemPanels();
        }
        return new ArrayList<ControllerPanelBean.ItemPanel>();
    }

    /**
     * 面板在定时中的ID：通用面板用面板ID，其余用红外类型ID或设备类型ID，都没有时用大类
     */
    private String getPanelId(FamilyPanelBean item) {
        // Order of choice: the GENE config's panel ID, then infraTypeID, then devTypeID, then
        // bigType.
        if ("GENE".equals(getPanelType(item))) {
            InfraConfigResponse response = infraConfigs.get(item.getInfraName());
            if (response != null && response.mControllerPanelBean != null
                    && StringUtil.isNotNull(response.mControllerPanelBean.getPanelId())) {
                return response.mControllerPanelBean.getPanelId();
            }
        }
        if (StringUtil.isNotNull(item.getInfraTypeID())) {
            return item.getInfraTypeID();
        }
        if (StringUtil.isNotNull(item.getDevTypeID())) {
            return item.getDevTypeID();
        }
        return item.getBigType();
    }

    @Override
    public void callback(String actionId, String inst, String show) {
        ChatDeviceNewActivity activity = getActivity();
        FamilyPanelBean item = getItem();
        if (activity == null || item == null) {
            return;
        }
        activity.displayMimeText(show);
        activity.sendCmd(actionId, inst, item.getInfraTypeID(), item.getDevTypeID());
    }

    @Override
    public void handleTurn(String bigType, int model) {
        ChatDeviceNewActivity activity = getActivity();
        FamilyPanelBean item = getItem();
        // Each destination needs the activity, the current item and the device, so nothing happens
        // when any of them is missing.
        if (activity == null || item == null || deviceInfo == null) {
            return;
        }
        switch (model) {
            case BaseControllerPanel.TURN_TO_DEVICE:
                Intent intent = SetDeviceActivity.createIntent(deviceInfo.devID, deviceInfo.bigType, deviceInfo.devType,
                        item.getInfraName());
                activity.startActivity(intent);
                break;
            case BaseControllerPanel.TURN_TO_TIME:
                String iconUrl = CommonUtil.getLogoPath("A003", item.getLogoMap());
                // Panels without their own devType use the device's devType.
                String devType = StringUtil.isNotNull(item.getDevType()) ? item.getDevType() : deviceInfo.devType;
                Intent timeIntent = CModelActivity.createIntent(activity, getItemPanels(item), deviceInfo.devID,
                        getPanelId(item), iconUrl, devType, item.getBigType(), item.getInfraTypeID());
                activity.startActivity(timeIntent);
                break;
            case BaseControllerPanel.TURN_TO_HISTORY:
                activity.turnToMeter();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Surrounding spaces are trimmed first, and blank input only shows a toast. The
                // box is cleared only after a send.
                String text = etSendmessage.getText().toString().trim();
                if (StringUtil.isNullOrEmpty(text)) {
                    ToastUtil.showToast(getContext(), R.string.device_send_empty);
                } else {
                    sendText(text);
                    etSendmessage.setText("");
                }
                break;
            case R.id.btn_voice:
                // 识别结果由 ChatDeviceNewActivity 注册的监听发出
                SpeechUtil.getInstance().startSpeech();
                break;
            default:
                break;
        }
    }

    /**
     * 文字消息（A7A0）发给当前面板
     */
    private void sendText(String text) {
        ChatDeviceNewActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FamilyPanelBean item = getItem();
        activity.displayMimeText(text);
        // Sent as MSG_TYPE_TEXT with an empty actionId; with no panel selected, both type IDs are
        // null.
        activity.sendCmd("", text, item == null ? null : item.getInfraTypeID(), ChatDeviceNewActivity.MSG_TYPE_TEXT,
                item == null ? null : item.getDevTypeID());
    }
}
