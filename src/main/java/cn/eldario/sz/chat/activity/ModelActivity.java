/*
 * Runs a three-tab screen for one device's timing entries, saved scenes and pending timed orders.
 * Timing entries come from the local database into ModeAdapter, where the checked ones can be sent
 * as timed commands (AEA0) or saved as a scene (ADA0). Scenes and pending orders are fetched from
 * the server through Volley and shown in include_right and viewTimeOrder. HTTP commands run on
 * background threads and post their outcome as message codes to SubInterfaceHandler, which updates
 * the views. When the starting intent carries a non-empty selectedList, scene-open and timing
 * commands go to every listed device, and a send dialog tracks each device's result with a retry
 * for the failed ones.
 */
package cn.eldario.sz.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.anim.ViewExpandAnimation;
import cn.eldario.sz.anim.ViewExpandAnimationT;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.adapter.ModeAdapter;
import cn.eldario.sz.chat.adapter.ModeSceneAdapter;
import cn.eldario.sz.chat.bean.GetModeResponse;
import cn.eldario.sz.chat.bean.InstBean;
import cn.eldario.sz.chat.bean.Model2Been;
import cn.eldario.sz.chat.bean.TimingBean;
import cn.eldario.sz.chat.parser.GetAddModeParser;
import cn.eldario.sz.chat.parser.GetExecuteCmdParser;
import cn.eldario.sz.chat.parser.GetExecuteModelParser;
import cn.eldario.sz.chat.parser.GetModeParser;
import cn.eldario.sz.chat.view.SceneView;
import cn.eldario.sz.chat.view.SceneWeekSetting;
import cn.eldario.sz.chat.view.TimingOrderView;
import cn.eldario.sz.chat.view.ViewEditDialog;
import cn.eldario.sz.chat.view.ViewSceneSaveDialog;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.parser.SubBaseParser;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.login.parser.TimingOrderParser;
import cn.eldario.sz.login.response.TimingOrderResponse;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.network.JsonObjectRequest;
import cn.eldario.sz.service.SmartConditionCoreService;
import cn.eldario.sz.service.util.CoreServiceHandler;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.SimpleUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.CustomDialog;
import cn.eldario.sz.widget.swaplistview.SwipeMenu;
import cn.eldario.sz.widget.swaplistview.SwipeMenuCreator;
import cn.eldario.sz.widget.swaplistview.SwipeMenuItem;
import cn.eldario.sz.widget.swaplistview.SwipeMenuListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The constants below are mostly message codes for SubInterfaceHandler; the *_DEVID ones carry a
 * device id string as msg.obj, the scene ones carry the list position.
 */
@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class ModelActivity extends BaseActivity {
    // Request code for SetTimeActivity, both when adding and when editing a timing entry;
    // onActivityResult reloads the list from the database for it.
    public static final int REQUEST_TIMING = 0x1210;
    private static final int CANCEL_ALL = 0x1207;
    // Possible values of whenSaveSucceedDo; after a successful save both lead to showScene.
    private static final int SAVE_SUCCEED_ORDER = 1;
    private static final int SAVE_SUCCEED_SCENE = 2;
    private static final int SEND_TIME = 0x1205;
    public static final int SAVE_MODEL = 0x1204;
    public static final int OPEN_SCENE_SUCCEED = 0x1208;
    public static final int DELETE_MODEL = 0x1203;
    public static final int OPEN_SCENE_FAILED = 0x1211;
    public static final int CLOSE_SCENE_SUCCEED = 0x1209;
    public static final int CLOSE_SCENE_FAIL = 0x1212;
    public static final int OPEN_SCENE = 0x1213;
    public static final int CLOSE_SCENE = 0x1214;
    // Value paired with STR_JUMP_PAGE_UPDATE when an existing entry is edited; adding passes "1".
    public static final String JUMP_PAGE_UPDATE = "2";
    public static final String STR_JUMP_PAGE_UPDATE = "jump_page_update";
    public static final int OPEN_SCENE_FAIL_DEVID = 0x2016;
    public static final int OPEN_SCENE_SUCCEED_DEVID = 0X2015;
    private static final int SEND_TIME_SUCCEED_DEVID = 0X2017;
    private static final int SEND_TIME_FAIL_DEVID = 0X2018;
    private String bigType;
    private String devType;
    private String devID;
    private String infraTypeID;
    // The timing entry last sent to multiple devices, kept so the send dialog's retry (tag -1) can
    // resend it to the failed ones.
    private TimingBean tempBB;

    // Created on first edit and reused; dismissEditDialog drops it so the next edit builds a new
    // one.
    private ViewEditDialog editDialog;
    // Cycle list chosen in the edit dialog, held until the open-scene reply arrives, then applied
    // on success or dropped on failure.
    private List<Integer> pendingCycleList;
    private ModeSceneAdapter adapterScene;
    private ModeAdapter adapter;
    // Timing entries read from the local database for devType; the same list is handed to adapter,
    // so position indexes match its rows.
    private List<TimingBean> t_list;
    @InjectView(R.id.modelxml_lv)
    SwipeMenuListView modelxml_lv;
    @InjectView(R.id.include_left)
    View include_left;
    @InjectView(R.id.include_right)
    SceneView include_right;
    @InjectView(R.id.view_timing_order)
    TimingOrderView viewTimeOrder;
    @InjectView(R.id.model_checkbox)
    CheckBox model_checkbox;
    @InjectView(R.id.rl_checkbox)
    RelativeLayout rl_checkbox;
    @InjectView(R.id.tv_time)
    TextView tvTime;
    @InjectView(R.id.iv_time)
    ImageView ivTime;
    @InjectView(R.id.tv_sence)
    TextView tvScene;
    @InjectView(R.id.iv_sence)
    ImageView ivScene;
    @InjectView(R.id.tv_todo)
    TextView tvTodo;
    @InjectView(R.id.iv_todo)
    ImageView ivTodo;
    @InjectView(R.id.ll_todo)
    LinearLayout llTodo;
    // Scene list from the server (ACA0); getModeCmd passes this same list to adapterScene, so
    // positions here match the scene rows.
    private List<Model2Been> model2list;
    @InjectView(R.id.modelxml_delete01)
    Button btnDelete;
    @InjectView(R.id.modelxml_add)
    Button btnAdd;
    @InjectView(R.id.modelxml_yes)
    Button btnExecute;
    @InjectView(R.id.modelxml_save)
    Button btnSave;
    @InjectView(R.id.tv_clear)
    TextView tvClear;
    // Snapshot of the checked timing entries, taken when Save is pressed and read by the save
    // dialogs.
    private List<TimingBean> selectedlist;
    // Tag shared by every Volley request here so onDestroy can cancel them all at once.
    private String requestTag = ModelActivity.class.getSimpleName();
    private int whenSaveSucceedDo = SAVE_SUCCEED_SCENE;
    // Scene-delete confirmation dialog, kept only while shown.
    private CustomDialog mCustomDialog;
    // Stop-all confirmation dialog, kept only while shown.
    private CustomDialog customDialog;
    // Target devices from the intent's selectedList; null or empty means commands go only to
    // devID.
    private List<FamilyInfoDevice> mDevices;
    private SendAdapter sendAdapter;
    private CustomDialog customDialogSend;
    private Button btnContinue;
    // Cycle list of the last multi-device scene open, reused with selectedPosition when failed
    // devices are retried.
    private Object mResult;
    private int selectedPosition = -1;
    private ViewSceneSaveDialog mSceneSaveDialog;

    // Builds the intent for a single device; it sets no selectedList, so a screen opened this way
    // never uses the multi-device send path.
    public static Intent createIntent(Context context, String devType, String devID, String bigType, String
            infraTypeID) {
        Intent intent = new Intent(context, ModelActivity.class);
        intent.putExtra("devType", devType);
        intent.putExtra("devID", devID);
        intent.putExtra("bigType", bigType);
        intent.putExtra("infraTypeID", infraTypeID);
        return intent;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.modelxml);
        ButterKnife.inject(this);
    }

    // Reads the intent extras and creates the handler and both adapters; the adapter listener set
    // up here keeps the bottom buttons in step with how many timing rows are checked.
    @Override
    public void dealLogicBeforeInitView() {
        Intent intent = getIntent();
        // The unchecked cast relies on the caller having stored a serializable list of
        // FamilyInfoDevice under this key; a missing extra leaves mDevices null.
        mDevices = (List<FamilyInfoDevice>) getIntent().getSerializableExtra("selectedList");
        devType = intent.getStringExtra("devType");
        devID = intent.getStringExtra("devID");
        bigType = intent.getStringExtra("bigType");
        infraTypeID = intent.getStringExtra("infraTypeID");
        mInterfaceHandler = new SubInterfaceHandler(this);
        t_list = new ArrayList();
        adapter = new ModeAdapter(softApplication);
        selectedlist = new ArrayList<TimingBean>();
        adapter.setOnItemNumChangeListener(new ModeAdapter.OnItemNumChangeListener() {

            @Override
            public void onNumChanged(int totalNum) {
                if (totalNum <= 0) {
                    tvClear.setVisibility(View.INVISIBLE);
                    btnDelete.setVisibility(View.INVISIBLE);
                    btnAdd.setVisibility(View.VISIBLE);
                    btnExecute.setVisibility(View.GONE);
                    btnSave.setVisibility(View.GONE);
                } else if (totalNum == 1) {
                    tvClear.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.GONE);
                    btnExecute.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.GONE);
                } else {
                    tvClear.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.GONE);
                    btnExecute.setVisibility(View.GONE);
                    btnSave.setVisibility(View.VISIBLE);
                    // Gives the label with the count appended, for example the save-scene string
                    // followed by "(3)" when three rows are checked.
                    String text = String.format("%s(%d)", getResources().getString(R.string._saveScene), totalNum);
                    btnSave.setText(text);
                }

                // The select-all box is ticked only when every row is checked; with no rows at all
                // totalNum is 0 and it stays unticked.
                if (totalNum == 0) {
                    model_checkbox.setChecked(false);
                } else if (totalNum == adapter.getCount()) {
                    model_checkbox.setChecked(true);
                } else {
                    model_checkbox.setChecked(false);
                }

            }
        });
        model2list = new ArrayList<Model2Been>();
        adapterScene = new ModeSceneAdapter(softApplication, softApplication.getUserInfo().user_id);
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_common_back).setOnClickListener(this);
        viewTimeOrder.findViewById(R.id.stopAll).setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnExecute.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        viewTimeOrder.registerReloadListener(this);
    }

    // Wires the scene tab: an empty view for the scene list, tap-to-expand rows, and the adapter's
    // delete, cycle, switch and edit callbacks. Then it sets up the timing list and starts both
    // server loads.
    @Override
    public void dealLogicAfterInitView() {
        rl_checkbox.setOnClickListener(this);
        // The empty view is added to the list's parent because setEmptyView only toggles
        // visibility and does not put the view in the layout.
        RelativeLayout emptyView = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_empty, null);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT));
        ListView sceneListView = include_right.getListView();
        ((ViewGroup) sceneListView.getParent()).addView(emptyView);
        sceneListView.setEmptyView(emptyView);
        sceneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                View footerView = view.findViewById(R.id.item_footer);
                ViewExpandAnimation viewExpandAnimation = new ViewExpandAnimation(footerView, 300);
                view.startAnimation(viewExpandAnimation);
                // For the last row the list scrolls to it after the same 300 ms the animation is
                // given, so the expanded footer is not left below the visible area.
                if (position == parent.getCount() - 1) {
                    include_right.getListView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            include_right.getListView().setSelection(position);
                        }
                    }, 300);
                }
            }
        });
        adapterScene.setOnButtonClickListener(new ModeSceneAdapter.OnButtonClickListener() {

            @Override
            public void onDeleteClicked(int position) {
                showRemoveModeDialog(position);
            }

            @Override
            public void onRecycleClicked(TextView viewFrom, View viewTo, int from) {
                if (viewTo.getMeasuredHeight() == 0) {
                    CommonUtil.measureHeight(viewTo);
                }
                // When the cycle panel is hidden, its bottom margin is set to minus its own height
                // before animating and the arrow turns down; when shown, the arrow turns right.
                if (!viewTo.isShown()) {
                    RelativeLayout.LayoutParams mViewLayoutParams = (RelativeLayout.LayoutParams) viewTo
                            .getLayoutParams();
                    mViewLayoutParams.bottomMargin = -viewTo.getMeasuredHeight();
                    Drawable right = getResources().getDrawable(R.drawable.arrows_todown);
                    right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                    viewFrom.setCompoundDrawables(null, null, right, null);
                } else {
                    Drawable right = getResources().getDrawable(R.drawable.arrows_toright);
                    right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                    viewFrom.setCompoundDrawables(null, null, right, null);
                }
                AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new
                        AccelerateDecelerateInterpolator();
                ViewExpandAnimationT viewExpandAnimation = new ViewExpandAnimationT(viewTo, 300);
                viewExpandAnimation.setInterpolator(accelerateDecelerateInterpolator);
                viewTo.startAnimation(viewExpandAnimation);
            }

            @Override
            public void onSwitchClicked(SceneWeekSetting view, View iv_switch, int position) {
                iv_switch.setSelected(!iv_switch.isSelected());
                Model2Been bb = model2list.get(position);
                String operGroup = bb.getOperGroup();
                String startTime = "";
                // Turning on sends an open command (AFA0) with a cycle list. If the row has a
                // week-setting view, its result is used; otherwise the stored cycle list is
                // copied, or [7] when it is null or empty. For example a stored [1, 3] is sent as
                // [1, 3].
                if (iv_switch.isSelected()) {
                    if (view != null) {
                        if (mDevices == null || mDevices.isEmpty()) {
                            sendExecuteModelCMD(devID, operGroup, startTime, view.getResult(), OPEN_SCENE, position);
                        } else {
                            // In multi-device mode the position and cycle list are kept so the
                            // retry button can resend the same command to the devices that failed.
                            showSendDialog(2);
                            selectedPosition = position;
                            mResult = view.getResult();
                            handleDevicesMode(operGroup, startTime, position, view.getResult());
                        }
                    } else {
                        JSONArray ja = new JSONArray();
                        List<Integer> cycleList = bb.getCycleList();
                        if (cycleList == null || cycleList.isEmpty()) {
                            ja.add(7);
                        } else {
                            for (int i = 0; i < cycleList.size(); i++) {
                                Integer value = cycleList.get(i);
                                ja.add(value);
                            }
                        }
                        if (mDevices == null || mDevices.isEmpty()) {
                            sendExecuteModelCMD(devID, operGroup, startTime, ja, OPEN_SCENE, position);
                        } else {
                            showSendDialog(2);
                            selectedPosition = position;
                            mResult = ja;
                            handleDevicesMode(operGroup, startTime, position, ja);
                        }
                    }
                } else {
                    // Turning off sends an empty cycle list with CLOSE_SCENE to devID only, even
                    // when several devices are selected.
                    JSONArray jsonArray = new JSONArray();
                    sendExecuteModelCMD(devID, operGroup, startTime, jsonArray, CLOSE_SCENE, position);
                }
            }

            @Override
            public void onEditClicked(int position) {
                Model2Been item = (Model2Been) adapterScene.getItem(position);
                showEditDialogT(position, item.getCycleList());
            }
        });
        // The swipe list gets its adapter before the data arrives; the timing entries are then
        // read from the database ("all" for this devType) and shown.
        initSwapListView();
        getModeCmd();
        getTimeOrderList();
        t_list = appDataBaseHelper.getTimingList(db, "all", devType);
        adapter.setDataList(t_list);
        adapter.notifyDataSetChanged();
    }

    // Hands the current scene list and devID to the core service binder; nothing happens when the
    // service is not bound.
    private void handleScene() {
        SmartConditionCoreService.CoreBind coreBind = CoreServiceHandler.getInstance().getCoreBind();
        if (coreBind != null) {
            coreBind.sendSence(model2list, devID);
        }
    }

    // Sets up the timing list with its own empty view and a two-item swipe menu. Item index 0
    // edits the row and index 1 deletes it, matching the order the items are added in create.
    private void initSwapListView() {
        RelativeLayout emptyView = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_empty, null);
        ((TextView) emptyView.getChildAt(0)).setText(R.string._n_none_scene);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT));
        ((ViewGroup) modelxml_lv.getParent()).addView(emptyView);
        modelxml_lv.setEmptyView(emptyView);
        modelxml_lv.setAdapter(adapter);
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
                // set item width
                openItem.setWidth(DensityUtil.dip2px(getApplicationContext(), 90));
                // set item title
                openItem.setTitle(getString(R.string._change));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(softApplication, 90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        modelxml_lv.setMenuCreator(swipeMenuCreator);
        modelxml_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the position of the tapped item within the swipe menu, in the order the
                // items were added.
                switch (index) {
                    case 0:
                        // Only CERT, DELAY and IMME entries open SetTimeActivity for editing; any
                        // other time2 shows a toast, and the break leaves the switch without
                        // starting anything.
                        if (t_list != null && t_list.size() != 0) {
                            TimingBean bb = t_list.get(position);
                            String time2 = bb.getTime2();
                            Intent intent;
                            if ("CERT".equals(time2)) {
                                intent = new Intent(ModelActivity.this, SetTimeActivity.class);
                            } else if ("DELAY".equals(time2)) {
                                intent = new Intent(ModelActivity.this, SetTimeActivity.class);
                            } else if ("IMME".equals(time2)) {
                                intent = new Intent(ModelActivity.this, SetTimeActivity.class);
                            } else {
                                showToastHandle(getString(R.string._n_can_not_change));
                                break;
                            }
                            Bundle extras = new Bundle();
                            extras.putString("t_id", bb.getT_id());
                            extras.putString("time1", bb.getTime1());
                            // time2 is passed with that literal suffix removed.
                            extras.putString("time2", bb.getTime2().replace("分钟", ""));
                            extras.putString("code", bb.getCode());
                            extras.putString("mode", bb.getMode());
                            extras.putString("tem", bb.getTemperature());
                            extras.putString("wind_direction", bb.getWind_direction());
                            extras.putString("wind_speed", bb.getWind_speed());
                            intent.putExtras(extras);
                            // Edit mode; the entry's fields travel in the extras bundle, and the
                            // device and type go as separate extras.
                            intent.putExtra(STR_JUMP_PAGE_UPDATE, "2");
                            intent.putExtra("friendId", devID);
                            intent.putExtra("bigType", bigType);
                            intent.putExtra("devType", devType);
                            startActivityForResult(intent, REQUEST_TIMING);
                        }
                        break;
                    case 1:
                        // The id is read from the adapter's own list, then the adapter removes the
                        // row by id and position.
                        String t_id = adapter.getDataList().get(position).getT_id();
                        adapter.deleteItem(t_id, position);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Each tab method acts only when its panel is hidden. It shows that panel, hides the other
    // two, and moves the green underline and text colour to its tab.
    @OnClick(R.id.ll_time)
    public void showTime() {
        if (!include_left.isShown()) {
            include_left.setVisibility(View.VISIBLE);
            include_right.setVisibility(View.GONE);
            viewTimeOrder.setVisibility(View.GONE);
            ivTime.setBackgroundResource(R.drawable.line_mode_green);
            ivScene.setBackgroundResource(R.drawable.line_mode_transparent);
            ivTodo.setBackgroundResource(R.drawable.line_mode_transparent);
            tvTime.setTextColor(getResources().getColor(R.color.primary_green));
            tvScene.setTextColor(getResources().getColor(R.color.white));
            tvTodo.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @OnClick(R.id.ll_sence)
    public void showScene() {
        if (!include_right.isShown()) {
            include_left.setVisibility(View.GONE);
            include_right.setVisibility(View.VISIBLE);
            viewTimeOrder.setVisibility(View.GONE);
            ivTime.setBackgroundResource(R.drawable.line_mode_transparent);
            ivScene.setBackgroundResource(R.drawable.line_mode_green);
            ivTodo.setBackgroundResource(R.drawable.line_mode_transparent);
            tvTime.setTextColor(getResources().getColor(R.color.white));
            tvScene.setTextColor(getResources().getColor(R.color.primary_green));
            tvTodo.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @OnClick(R.id.ll_todo)
    public void showTodo() {
        if (!viewTimeOrder.isShown()) {
            include_left.setVisibility(View.GONE);
            include_right.setVisibility(View.GONE);
            viewTimeOrder.setVisibility(View.VISIBLE);
            ivTime.setBackgroundResource(R.drawable.line_mode_transparent);
            ivScene.setBackgroundResource(R.drawable.line_mode_transparent);
            ivTodo.setBackgroundResource(R.drawable.line_mode_green);
            tvTime.setTextColor(getResources().getColor(R.color.white));
            tvScene.setTextColor(getResources().getColor(R.color.white));
            tvTodo.setTextColor(getResources().getColor(R.color.primary_green));
        }
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_common_back:
                this.finish();
                break;
            case R.id.btn_continue:
                // The continue button's tag comes from checkAllStatus, which enables the button
                // only once it has set one. Tag 1 closes the dialog, 0 resends the scene open and
                // -1 resends the timing entry, both only to failed devices.
                if (customDialogSend != null) {
                    int tag = (int) btnContinue.getTag();
                    if (tag == 1) {
                        customDialogSend.dismiss();
                    } else if (tag == 0) {
                        Model2Been bb = model2list.get(selectedPosition);
                        String operGroup = bb.getOperGroup();
                        String startTime = "";
                        handleDevicesMode(operGroup, startTime, selectedPosition, mResult, 0);
                    } else if (tag == -1) {
                        handleDevicesTime(tempBB, 0);
                    }
                }
                break;
            case R.id.stopAll:
                // 全部停止
                showDialog();
                break;
            // Confirm in the stop-all dialog cancels the orders currently selected in
            // viewTimeOrder.
            case R.id.tv_yes:
                dismissDialog();
                cancelTimingOrder(viewTimeOrder.getSelectSection());
                break;
            case R.id.tv_false:
                dismissDialog();
                break;
            case R.id.rl_checkbox:
                // Select-all and clear do nothing when there are no timing rows; otherwise the box
                // state is pushed to every row, which fires onNumChanged.
                if (t_list == null || t_list.size() == 0) {
                    return;
                } else {
                    model_checkbox.setChecked(!model_checkbox.isChecked());
                    adapter.isCheckAll(model_checkbox.isChecked());
                }
                break;
            case R.id.tv_clear:
                if (t_list == null || t_list.size() == 0) {
                    return;
                } else {
                    model_checkbox.setChecked(false);
                    adapter.isCheckAll(model_checkbox.isChecked());
                }
                break;
            case R.id.modelxml_delete01:
                // With no arguments the adapter deletes its checked rows.
                adapter.deleteItem();
                break;
            case R.id.modelxml_add:
                // CommonUtil.canClickItem guards against opening SetTimeActivity twice from rapid
                // taps.
                if (CommonUtil.canClickItem()) {
                    Intent intent = new Intent(ModelActivity.this, SetTimeActivity.class);
                    // Add mode passes "1" under the same key as the edit path, which passes "2".
                    intent.putExtra(STR_JUMP_PAGE_UPDATE, "1");
                    intent.putExtra("bigType", bigType);
                    intent.putExtra("devType", devType);
                    startActivityForResult(intent, REQUEST_TIMING);
                }

                break;
            case R.id.modelxml_yes:
                sendTime();
                break;
            case R.id.modelxml_save:
                // The checked entries are copied into selectedlist before the dialog opens, so the
                // save uses the selection as it stood when Save was pressed.
                ArrayList<TimingBean> indexArray = adapter.getIndexArray();
                selectedlist.clear();
                for (int i = 0; i < indexArray.size(); i++) {
                    TimingBean bb = indexArray.get(i);
                    selectedlist.add(bb);
                }
                showSaveSceneDialog();
                break;
            default:
                break;
        }
    }

    // Nulling the field makes the next showDialog build a fresh dialog.
    private void dismissDialog() {
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }
    }

    private void showDialog() {
        if (customDialog == null) {
            // The dialog is 6/7 of the screen width in integer pixels, e.g. 1080 px gives 925 px.
            int width = DensityUtil.getWidth(softApplication) * 6 / 7;
            customDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
            customDialog.setCanceledOnTouchOutside(false);
            ((TextView) customDialog.findViewById(R.id.tv_content)).setText(R.string._n_sure_delete_timing);
            TextView tv_yes = (TextView) customDialog.findViewById(R.id.tv_yes);
            tv_yes.setOnClickListener(this);
            tv_yes.setText(R.string._d_sure);
            TextView tv_false = (TextView) customDialog.findViewById(R.id.tv_false);
            tv_false.setOnClickListener(this);
            tv_false.setText(R.string._n_cancel);
        }
        customDialog.show();
    }

    // The dialog and its listener are built once; reset clears its previous input before each
    // show.
    private void showSaveSceneDialog() {
        if (mSceneSaveDialog == null) {
            mSceneSaveDialog = new ViewSceneSaveDialog(this, R.style.dialog);
            mSceneSaveDialog.setEditDialogButtonClickListener(new ViewSceneSaveDialog.OnEditDialogButtonClickListener() {
                @Override
                public void onConfirmClicked(List<Integer> result, Object ja, int position,
                                             String name, String info) {
                    // A cycle list is sent only when the user picked at least one day; otherwise
                    // the scene is saved without one.
                    if (result != null && result.size() > 0) {
                        saveModelToService(name, info, selectedlist, ja);
                    } else {
                        saveModelToService(name, info, selectedlist, null);
                    }
                    mSceneSaveDialog.dismiss();
                }
            });
        }
        mSceneSaveDialog.reset();
        mSceneSaveDialog.show();
    }

    // Builds a fresh dialog on each call and saves the entered name and note with no cycle list.
    private void showFillinDialog(String string) {
        View m_view = LayoutInflater.from(this).inflate(R.layout.model_ev, null);
        final EditText model_ev_name = (EditText) m_view.findViewById(R.id.model_ev_name);
        final EditText model_ev_info = (EditText) m_view.findViewById(R.id.model_ev_info);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(string).setView(m_view).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        String name = model_ev_name.getText().toString().trim();
                        String info = model_ev_info.getText().toString().trim();
                        saveModelToService(name, info, selectedlist, null);
                    }
                }).create();
        dialog.show();
    }

    // Builds and posts an ADA0 save request on ExecutorHelper's executor; a null selection sends
    // nothing. The reply is parsed and posted as SAVE_MODEL, and an empty reply only toasts a
    // time-out.
    protected void saveModelToService(final String name, final String info, final List<TimingBean> selected, final
    Object ja) {
        if (selected != null) {
            ExecutorHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "ADA0");
                    jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("IMGroup", "");
                    jb.put("devType", devType);
                    jb.put("groupName", name);
                    jb.put("note", info);
                    jb.put("infraTypeID", infraTypeID);

                    // The devID and cycle list are added only together; without a cycle list the
                    // request carries no devID. Both branches set SAVE_SUCCEED_ORDER.
                    if (ja != null) {
                        whenSaveSucceedDo = SAVE_SUCCEED_ORDER;
                        jb.put("cycleList", ja);
                        jb.put("devID", devID);
                    } else {
                        whenSaveSucceedDo = SAVE_SUCCEED_ORDER;
                    }
                    JSONArray array = new JSONArray();
                    try {
                        for (int i = 0; i < selected.size(); i++) {
                            TimingBean bb = selected.get(i);
                            String hoursandmin = bb.getTime1();
                            String inst = "0";
                            String duration = bb.getTime2();
                            if ("CERT".equals(bb.getTime2())) {
                                JSONObject ob = new JSONObject();
                                ob.put("inst", bb.getCode());
                                // toSceneTime can throw ParseException. That skips the
                                // remaining entries, but the request is still sent with the
                                // elements already added.
                                ob.put("exeTime", SimpleUtil.toSceneTime(bb.getTime1
                                        ()));
                                array.add(ob);
                            } else if ("DELAY".equals(bb.getTime2())) {
                                JSONObject ob = new JSONObject();
                                ob.put("inst", bb.getCode());
                                ob.put("exeTime", "");
                                ob.put("duration", Integer.valueOf(CommonUtil
                                        .pairMinuteNum(bb.getTime1(), getApplicationContext()) * 60).toString());
                                array.add(ob);
                            } else if ("IMME".equals(bb.getTime2())) {
                                JSONObject ob = new JSONObject();
                                ob.put("inst", bb.getCode());
                                ob.put("exeTime", "");
                                ob.put("duration", "0");
                                array.add(ob);
                            } else {
                                String time2 = "";
                                JSONObject ob = new JSONObject();
                                ob.put("inst", bb.getCode());
                                ob.put("exeTime", SimpleUtil.toSceneTime(bb
                                        .getTime1()));
                                array.add(ob);
                                // The end time is time2 with colons removed when it holds one,
                                // e.g. "18:30" gives "1830". Otherwise time2 is added as minutes
                                // to time1: "23:50" plus "20" gives minute 70, so hour 24 wraps to
                                // 0 and minute 10, sent zero-padded as "0010".
                                if (duration.contains(":")) {
                                    time2 = duration.replace(":", "");
                                } else if (hoursandmin != null && !"".equals(hoursandmin)) {
                                    String[] ss = hoursandmin.split(":");
                                    int hourss = Integer.parseInt(ss[0]);
                                    int seconds = Integer.parseInt(ss[1]) + Integer.parseInt(bb.getTime2());
                                    if (seconds > 59) {
                                        hourss += seconds / 60;
                                        if (hourss >= 24) {
                                            hourss = hourss - 24;
                                        }
                                        seconds = seconds % 60;
                                    }
                                    time2 = StringUtil.addZreoIfLessThanTen(hourss) + StringUtil
                                            .addZreoIfLessThanTen(seconds);
                                }

                                JSONObject ob1 = new JSONObject();
                                ob1.put("inst", inst);
                                ob1.put("exeTime", time2);
                                array.add(ob1);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    jb.put("instList", array);
                    // The progress dialog is shown from the worker thread; it is dismissed here on
                    // an empty reply or by the SAVE_MODEL handler.
                    showProgress(getString(R.string._save_scene));
                    String requestPost = HttpRequestUtil.requestPost(jb.toJSONString());
                    if (StringUtil.isNullOrEmpty(requestPost)) {
                        dismissProgress();
                        showToastHandle(R.string._request_time_out);
                    } else {
                        GetAddModeParser parser = new GetAddModeParser();
                        SubBaseResponse response = parser.parse(requestPost);
                        mInterfaceHandler.obtainMessage(SAVE_MODEL, response).sendToTarget();
                    }
                }
            });
        }
    }

    // Sends one timing entry to one device as AEA0 commands. For bigtype KG the code is sent as
    // actionID with an empty inst; otherwise actionID is "6" and the code goes in inst.
    private void sendTime(TimingBean bb, String devID1) {
        if (bb != null) {
            String sender = softApplication.getUserInfo().user_id;
            String duration = bb.getTime2();
            String inst = bb.getCode();
            String actionId = "6";
            if ("KG".equals(bb.getBigtype())) {
                actionId = inst;
                inst = "";
            }
            // CERT sends once at the checked time, DELAY sends with a duration in seconds, and
            // IMME sends with duration 0.
            if ("CERT".equals(duration)) {
                String exeTime = CommonUtil.checkExecuTime(bb.getTime1());
                sendExecuteCMD(devID1, actionId, inst, exeTime, sender);
            } else if ("DELAY".equals(duration)) {
                sendExecuteCMD(devID1, actionId, inst, "", sender, Integer.valueOf(CommonUtil
                        .pairMinuteNum(bb.getTime1(), getApplicationContext()) * 60));
            } else if ("IMME".equals(duration)) {
                sendExecuteCMD(devID1, actionId, inst, "", sender, Integer.valueOf(0));
            } else {
                String exeTime = CommonUtil.checkExecuTime(bb.getTime1());
                sendExecuteCMD(devID1, actionId, inst, exeTime, sender);
                inst = "0";
                String time;
                if (duration.contains(":")) {
                    time = bb.getTime2();
                } else {
                    String hoursandmin = bb.getTime1();
                    int hourss = 0;
                    int seconds = 0;
                    if (hoursandmin != null && !"".equals(hoursandmin)) {
                        String[] ss = hoursandmin.split(":");
                        hourss = Integer.parseInt(ss[0]);
                        seconds = Integer.parseInt(ss[1]) + Integer.parseInt(duration);
                        if (seconds > 59) {
                            hourss += seconds / 60;
                            seconds = seconds % 60;
                        }
                    }
                    time = String.format("%d:%d", hourss, seconds);
                }
                exeTime = CommonUtil.checkExecuTime(time);
                sendExecuteCMD(devID1, actionId, inst, exeTime, sender);
            }
        }
    }

    // Sends each checked entry. In multi-device mode each one reopens the send dialog, which
    // clears the statuses, and tempBB ends up holding the last checked entry, the one a retry
    // resends.
    private void sendTime() {
        ArrayList<TimingBean> indexArray = adapter.getIndexArray();
        if (indexArray != null && indexArray.size() != 0) {
            TimingBean bb;
            for (int i = 0; i < indexArray.size(); i++) {
                bb = indexArray.get(i);
                if (mDevices == null || mDevices.isEmpty()) {
                    sendTime(bb, devID);
                } else {
                    tempBB = bb;
                    showSendDialog(1);
                    handleDevicesTime(bb);
                }
            }
        } else {
            ToastUtil.showToast(softApplication, getString(R.string._n_select_one));
        }
    }

    // Without a delay the request carries a null duration.
    private void sendExecuteCMD(String devID, String actionId, String inst, String exeTime, String sender) {
        sendExecuteCMD(devID, actionId, inst, exeTime, sender, null);
    }

    private void sendExecuteCMD(final String devID, final String actionId, final String inst, final String exeTime,
                                final String sender, final Integer delay) {
        // A fresh cached pool is created per call. An empty reply toasts and marks the device
        // failed. An AEB0 reply marks the device complete in the send dialog, any other reply
        // marks it failed.
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                JSONObject jb = new JSONObject();
                jb.put("CMD", "AEA0");
                jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                jb.put("IMGroup", "");
                jb.put("devID", devID);
                jb.put("exeTime", exeTime);
                jb.put("actionID", actionId);
                jb.put("inst", inst);
                jb.put("infraTypeID", infraTypeID);
                // duration is null when no delay was given, otherwise its decimal text, e.g.
                // "1800".
                jb.put("duration", delay == null ? delay : delay.toString());
                showProgress(getString(R.string._send_timing));
                String requestPost = HttpRequestUtil.requestPost(jb.toJSONString());
                if (StringUtil.isNullOrEmpty(requestPost)) {
                    dismissProgress();
                    showToastHandle(getString(R.string._send_timing_failed));
                    mInterfaceHandler.obtainMessage(SEND_TIME_FAIL_DEVID, devID).sendToTarget();
                } else {
                    GetExecuteCmdParser parser = new GetExecuteCmdParser();
                    SubBaseResponse response = parser.parse(requestPost);
                    // Every reply posts both SEND_TIME, which toasts and on success clears the
                    // checks, and a per-device status message for the send dialog.
                    mInterfaceHandler.obtainMessage(SEND_TIME, response).sendToTarget();
                    mInterfaceHandler.obtainMessage("AEB0".equals(response.RTN) ? SEND_TIME_SUCCEED_DEVID
                            : SEND_TIME_FAIL_DEVID, devID).sendToTarget();
                }
            }
        });
    }

    // Any OK result from SetTimeActivity reloads the timing list from the database, since that
    // screen writes the entry there.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TIMING:
                    t_list = appDataBaseHelper.getTimingList(db, "all", devType);
                    adapter.setDataList(t_list);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    // Sends an AFA0 scene open or close for one device and position. The outcome is reported by
    // position (OPEN_SCENE_SUCCEED/FAILED, CLOSE_SCENE_SUCCEED/FAIL), and for opens also by device
    // id for the send dialog; closes never report per device.
    private void sendExecuteModelCMD(final String devID, final String operGroup, final String startTime, final Object
            cycleList, final int what, final int position) {
        // Without network the failure messages are posted at once, so the switch and send dialog
        // are updated just as for a failed reply.
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            showToastHandle(R.string.network_is_not_available);
            if (what == OPEN_SCENE) {
                mInterfaceHandler.obtainMessage(OPEN_SCENE_FAILED, position).sendToTarget();
                mInterfaceHandler.obtainMessage(OPEN_SCENE_FAIL_DEVID, devID).sendToTarget();
            } else {
                mInterfaceHandler.obtainMessage(CLOSE_SCENE_FAIL, position).sendToTarget();
            }
        } else {
            Executors.newCachedThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    if (what == OPEN_SCENE) {
                        showProgress(getString(R.string._n_open_ing));
                    } else {
                        showProgress(getString(R.string._n_close_ing));
                    }
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "AFA0");
                    jb.put("sender", sharedp.getUserId());
                    jb.put("IMGroup", "");
                    jb.put("devID", devID);
                    jb.put("operGroup", operGroup);
                    jb.put("startTime", startTime);
                    jb.put("cycleList", cycleList);
                    jb.put("infraTypeID", infraTypeID);
                    String requestPost = HttpRequestUtil.requestPost(jb.toJSONString());
                    // The progress dialog is dismissed before the reply is checked, so it closes
                    // on every outcome.
                    dismissProgress();
                    if (StringUtil.isNullOrEmpty(requestPost)) {
                        showToastHandle(R.string._request_time_out);
                        if (what == OPEN_SCENE) {
                            mInterfaceHandler.obtainMessage(OPEN_SCENE_FAILED, position).sendToTarget();
                            mInterfaceHandler.obtainMessage(OPEN_SCENE_FAIL_DEVID, devID).sendToTarget();
                        } else {
                            mInterfaceHandler.obtainMessage(CLOSE_SCENE_FAIL, position).sendToTarget();
                        }
                    } else {
                        GetExecuteModelParser parser = new GetExecuteModelParser();
                        SubBaseResponse response = parser.parse(requestPost);
                        // AFB0 is the only reply counted as success; any other code is treated
                        // like a failure.
                        if ("AFB0".equals(response.RTN)) {
                            if (what == OPEN_SCENE) {
                                showToastHandle(getString(R.string._n_open_scene_succeed));
                                mInterfaceHandler.obtainMessage(OPEN_SCENE_SUCCEED, position).sendToTarget();
                                mInterfaceHandler.obtainMessage(OPEN_SCENE_SUCCEED_DEVID, devID).sendToTarget();
                            } else {
                                showToastHandle(getString(R.string._n_close_scene_succeed));
                                mInterfaceHandler.obtainMessage(CLOSE_SCENE_SUCCEED, position).sendToTarget();
                            }
                        } else if (what == OPEN_SCENE) {
                            mInterfaceHandler.obtainMessage(OPEN_SCENE_FAILED, position).sendToTarget();
                            mInterfaceHandler.obtainMessage(OPEN_SCENE_FAIL_DEVID, devID).sendToTarget();
                        } else {
                            mInterfaceHandler.obtainMessage(CLOSE_SCENE_FAIL, position).sendToTarget();
                        }
                    }
                }
            });
        }
    }

    // Asks the server to delete a scene by operGroup (AHA0). Only an AHB0 reply posts
    // DELETE_MODEL, and the handler removes the row by operGroup rather than by position.
    public void deleteModel(final String operGroup, final String devType) {
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                JSONObject jb = new JSONObject();
                jb.put("CMD", "AHA0");
                jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                jb.put("IMGroup", "");
                jb.put("operGroup", operGroup);
                jb.put("devType", devType);
                String requestPost = HttpRequestUtil.requestPost(jb.toJSONString());
                if (StringUtil.isNullOrEmpty(requestPost)) {
                    showToastHandle(R.string._request_time_out);
                } else {
                    SubBaseParser parser = new SubBaseParser();
                    SubBaseResponse response = parser.parse(requestPost);
                    if ("AHB0".equals(response.RTN)) {
                        mInterfaceHandler.obtainMessage(DELETE_MODEL, operGroup).sendToTarget();
                    } else {
                        showToastHandle(getString(R.string._n_delete_failed));
                    }
                }
            }
        });
    }

    // Cancels the pending orders between the selected entries' times (ABA0); the list must not be
    // empty. The last entry's exeTime goes in beforeTime and the first entry's in afterTime.
    private void cancelTimingOrder(final ArrayList<InstBean> selectedOrder) {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            showToastHandle(R.string.network_is_not_available);
        } else {
            Executors.newCachedThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    showProgress(getString(R.string._n_cancel_ing), false);
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "ABA0");
                    jb.put("devID", devID);
                    jb.put("beforeTime", selectedOrder.get(selectedOrder.size() - 1).getExeTime());
                    jb.put("afterTime", selectedOrder.get(0).getExeTime());
                    jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("userID", softApplication.getUserInfo().user_id);
                    jb.put("IMGroup", "");
                    String requestPost = HttpRequestUtil.requestPost(jb.toJSONString());
                    if (StringUtil.isNullOrEmpty(requestPost)) {
                        dismissProgress();
                        showToastHandle(R.string._request_time_out);
                    } else {
                        TimingOrderParser parser = new TimingOrderParser();
                        TimingOrderResponse response = parser.parse(requestPost);
                        mInterfaceHandler.obtainMessage(CANCEL_ALL, response).sendToTarget();
                    }
                }
            });
        }
    }

    // Reloads the order list and switches to its tab; performClick goes through the injected
    // debounced listener to showTodo.
    private void showTimeOrder() {
        getTimeOrderList();
        llTodo.performClick();
    }

    private void dismissEditDialog() {
        if (editDialog != null) {
            editDialog.dismiss();
            editDialog = null;
        }
    }

    // The listener is attached only once, so it uses the position the dialog hands back rather
    // than this method's argument; setPosition updates that value on every call.
    private void showEditDialogT(int position, List<Integer> list) {
        if (editDialog == null) {
            editDialog = new ViewEditDialog(this, R.style.dialog);
            editDialog.setEditDialogButtonClickListener(new ViewSceneSaveDialog.OnEditDialogButtonClickListener() {
                @Override
                public void onConfirmClicked(List<Integer> result, Object ja, int position, String name, String
                        info) {
                    Model2Been bb = (Model2Been) adapterScene.getItem(position);
                    String operGroup = bb.getOperGroup();
                    String startTime = "";
                    // The new cycle list is kept until the reply; the handler sets it on success
                    // and reports the outcome to the dialog through showSucceed or showFail.
                    pendingCycleList = result;
                    // Edits go out as an open command to devID only, even when several devices are
                    // selected.
                    sendExecuteModelCMD(devID, operGroup, startTime, ja, OPEN_SCENE, position);
                    ModelActivity.this.editDialog.showProgress();
                }
            });
        }
        editDialog.setPosition(position);
        editDialog.initDisplay(list);
        editDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the tagged Volley requests stops their listeners from touching this screen's
        // views after destroy.
        super.onDestroy();
        dismissDialog();
        dismissEditDialog();
        VolleyHelper.cancelAllRequests(softApplication, requestTag);
    }

    // Applies background results to the views. Messages are handled only when canGoNext() allows,
    // and the base handler sees each message first.
    protected class SubInterfaceHandler extends InterfaceHandler {

        public SubInterfaceHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (canGoNext()) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case DELETE_MODEL:
                        String operGroup = (String) msg.obj;
                        adapterScene.removeItem(operGroup);
                        break;
                    case OPEN_SCENE_SUCCEED_DEVID:
                    case SEND_TIME_SUCCEED_DEVID:
                        String devId = (String) msg.obj;
                        if (sendAdapter != null) {
                            sendAdapter.showCompleteDevice(devId);
                        }
                        break;
                    case OPEN_SCENE_FAIL_DEVID:
                    case SEND_TIME_FAIL_DEVID:
                        devId = (String) msg.obj;
                        if (sendAdapter != null) {
                            sendAdapter.showFailedDevice(devId);
                        }
                        break;
                    case SAVE_MODEL:
                        dismissProgress();
                        SubBaseResponse response = (SubBaseResponse) msg.obj;
                        // ADB0 means saved: the checks are cleared, scenes and orders reload, and
                        // the scene tab is shown for both whenSaveSucceedDo values.
                        if ("ADB0".equals(response.RTN)) {
                            ToastUtil.showToast(getApplicationContext(), R.string._n_save_succeed);
                            adapter.clearIndexArray();
                            getModeCmd();
                            getTimeOrderList();
                            if (whenSaveSucceedDo == SAVE_SUCCEED_SCENE) {
                                showScene();
                            } else if (whenSaveSucceedDo == SAVE_SUCCEED_ORDER) {
                                showScene();
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string._n_save_failed));
                        }
                        break;
                    // In multi-device mode this runs once for each device that succeeded, so the
                    // analytics event, order reload and pendingCycleList handling can repeat. The
                    // event name is "S_" plus the scene's operGroup.
                    case OPEN_SCENE_SUCCEED:
                        int position = (int) msg.obj;
                        MobclickAgent.onEvent(softApplication, "S_" + ((Model2Been) adapterScene.getItem
                                (position)).getOperGroup());
                        showTimeOrder();
                        if (editDialog != null) {
                            editDialog.showSucceed();
                        }
                        adapterScene.setItemState(position, true);
                        // The edited cycle list is stored on the scene only after the server
                        // accepted it, then cleared so a later plain open does not reuse it.
                        if (pendingCycleList != null) {
                            ((Model2Been) adapterScene.getItem(position)).setCycleList(pendingCycleList);
                            pendingCycleList = null;
                            adapterScene.notifyDataSetChanged();
                        }
                        break;
                    case OPEN_SCENE_FAILED:
                        position = (int) msg.obj;
                        // A failed open drops the pending edit and redraws the rows from the
                        // adapter's state.
                        pendingCycleList = null;
                        if (editDialog != null) {
                            editDialog.showFail();
                        }
                        adapterScene.notifyDataSetChanged();
                        break;
                    case CLOSE_SCENE_SUCCEED:
                        position = (int) msg.obj;
                        adapterScene.setItemState(position, false);
                        break;
                    case CLOSE_SCENE_FAIL:
                        position = (int) msg.obj;
                        if (editDialog != null) {
                            editDialog.showFail();
                        }
                        adapterScene.notifyDataSetChanged();
                        break;
                    case SEND_TIME:
                        dismissProgress();
                        SubBaseResponse sendResult = (SubBaseResponse) msg.obj;
                        // AEB0 means the order was accepted; otherwise the server's Content text
                        // is shown as is.
                        if ("AEB0".equals(sendResult.RTN)) {
                            ToastUtil.showToast(softApplication, getString(R.string._timing_send_succeed));
                            adapter.clearIndexArray();
                            showTimeOrder();
                        } else {
                            ToastUtil.showToast(softApplication, sendResult.Content);
                        }
                        break;
                    case CANCEL_ALL:
                        dismissProgress();
                        TimingOrderResponse timingOrderResponse = (TimingOrderResponse) msg.obj;
                        // ABB0 means the cancel succeeded; viewTimeOrder then removes the
                        // cancelled entries itself.
                        if ("ABB0".equals(timingOrderResponse.RTN)) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string._n_cancel_succeed));
                            viewTimeOrder.cancelSucceed();
                        } else {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string._n_cancel_failed));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void handleDevicesTime(TimingBean bb) {
        handleDevicesTime(bb, -1);
    }

    // Type 0 resends only to the devices currently listed as failed, used by the retry button; any
    // other type sends to every device in mDevices.
    public void handleDevicesTime(TimingBean bb, int type) {
        if (type == 0) {
            for (int i = 0; i < sendAdapter.failedDevices.size(); i++) {
                String devID = sendAdapter.failedDevices.get(i);
                sendTime(bb, devID);
            }
        } else {
            for (int i = 0; i < mDevices.size(); i++) {
                FamilyInfoDevice familyInfoDevice = mDevices.get(i);
                sendTime(bb, familyInfoDevice.devID);
            }
        }
    }

    public void handleDevicesMode(String operGroup, String startTime, int position, Object result) {
        handleDevicesMode(operGroup, startTime, position, result, -1);
    }

    // Same split as handleDevicesTime: type 0 retries the failed devices, any other value opens
    // the scene on all of mDevices.
    public void handleDevicesMode(String operGroup, String startTime, int position, Object result, int type) {
        if (type == 0) {
            for (int i = 0; i < sendAdapter.failedDevices.size(); i++) {
                String devID = sendAdapter.failedDevices.get(i);
                sendExecuteModelCMD(devID, operGroup, startTime, result, OPEN_SCENE, position);
            }
        } else {
            for (int i = 0; i < mDevices.size(); i++) {
                FamilyInfoDevice familyInfoDevice = mDevices.get(i);
                sendExecuteModelCMD(familyInfoDevice.devID, operGroup, startTime, result, OPEN_SCENE, position);
            }
        }
    }

    // The dialog and adapter are built on first use and then reused. Only the type changes (1 for
    // timing, 2 for scene), and it decides the retry tag in checkAllStatus. The completed and
    // failed lists are cleared on each show.
    private void showSendDialog(int type) {
        // The dialog is 6/7 wide like the others only by its layout; here its list, adapter and
        // continue button are wired once and kept.
        if (customDialogSend == null) {
            customDialogSend = new CustomDialog(this, R.layout.activity_setmode, R.style.dialog);
            customDialogSend.setCanceledOnTouchOutside(false);
            ListView mListView = (ListView) customDialogSend.findViewById(R.id.listview);
            sendAdapter = new SendAdapter();
            mListView.setAdapter(sendAdapter);
            btnContinue = (Button) customDialogSend.findViewById(R.id.btn_continue);
            btnContinue.setOnClickListener(this);
        }
        sendAdapter.setType(type);
        sendAdapter.completedDevices.clear();
        sendAdapter.failedDevices.clear();
        sendAdapter.notifyDataSetChanged();
        // With nothing reported yet, checkAllStatus disables the button and shows the sending
        // label, unless mDevices is empty.
        sendAdapter.checkAllStatus();
        customDialogSend.show();
    }

    // Loads the scene list (ACA0) through Volley and fills include_right; without network it only
    // shows the error state.
    public void getModeCmd() {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            showToastHandle(R.string.network_is_not_available);
            include_right.showError();
        } else {
            include_right.showLoading();
            String url = CommonUtil.getServerAddr();
            JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "ACA0", devID);
            commonRequest.put("devType", devType);
            String body = commonRequest.toJSONString();

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    include_right.showContent();
                    GetModeParser mModeParser = new GetModeParser();
                    GetModeResponse result = mModeParser.parse(response.toString());
                    // Only an ACB0 reply replaces model2list; otherwise the previous list is kept,
                    // but the adapter is still reset on the list view.
                    if ("ACB0".equals(result.RTN)) {
                        model2list = result.model2list;
                    }
                    adapterScene.setModel2list(model2list);
                    include_right.getListView().setAdapter(adapterScene);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    include_right.showError();
                }
            };
            JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
            request.setDescription("获取情景模式");
            VolleyHelper.addRequest(softApplication, request, requestTag);
        }
    }

    // Loads the pending timed orders (D8A0, asking for the command list) and fills viewTimeOrder;
    // only a D8B0 reply updates its content.
    public void getTimeOrderList() {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            showToastHandle(R.string.network_is_not_available);
            viewTimeOrder.showError();
        } else {
            viewTimeOrder.showLoading();
            String url = CommonUtil.getServerAddr();
            JSONObject commonRequest = CommonUtil.getCommonRequest(softApplication, "D8A0", devID);
            commonRequest.put("return", "CMDList");
            commonRequest.put("infraTypeID", infraTypeID);
            String body = commonRequest.toJSONString();

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    viewTimeOrder.showContent();
                    TimingOrderParser parser = new TimingOrderParser();
                    TimingOrderResponse timeOrderResult = parser.parse(response.toJSONString());
                    if ("D8B0".equals(timeOrderResult.RTN)) {
                        viewTimeOrder.setAdapter(timeOrderResult, devType);
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    viewTimeOrder.showError();
                }
            };
            JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
            request.setDescription("获取定时列表");
            VolleyHelper.addRequest(softApplication, request, requestTag);
        }
    }

    // Lists one row per entry in mDevices and shows each device's status from two id lists.
    // checkAllStatus turns those lists into the state of the continue button.
    class SendAdapter extends BaseAdapter {
        private ArrayList<String> completedDevices = new ArrayList<>();
        private ArrayList<String> failedDevices = new ArrayList<>();
        private int type;

        @Override
        public int getCount() {
            return mDevices == null ? 0 : mDevices.size();
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from mDevices in getView, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_send_model, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FamilyInfoDevice familyInfoDevice = mDevices.get(position);
            holder.tvName.setText(familyInfoDevice.devName);
            // A device counts as complete, failed or still sending by its id; with no entry in
            // either list it shows the sending text.
            if (completedDevices.contains(familyInfoDevice.devID)) {
                holder.tvStatus.setText(getString(R.string._complete));
            } else if (failedDevices.contains(familyInfoDevice.devID)) {
                holder.tvStatus.setText(R.string._failed);
            } else {
                holder.tvStatus.setText(R.string._n_send_ing);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView tvName;
            TextView tvStatus;
        }

        public void showCompleteDevice(String deviceId) {
            // The id is removed from the other list first, so a device is never counted twice; a
            // later success after a failed try moves it to complete.
            failedDevices.remove(deviceId);
            if (!completedDevices.contains(deviceId)) {
                completedDevices.add(deviceId);
            }
            notifyDataSetChanged();
            checkAllStatus();
        }

        public void showFailedDevice(String deviceId) {
            completedDevices.remove(deviceId);
            if (!failedDevices.contains(deviceId)) {
                failedDevices.add(deviceId);
            }
            notifyDataSetChanged();
            checkAllStatus();
        }

        public void checkAllStatus() {
            // The button is enabled only when every device has reported. For example, 3 devices
            // with 2 complete and 1 failed give the continue-sending label, with tag 0 for scenes
            // and -1 for timing. If none failed, the tag is 1 and the button reads complete.
            if (failedDevices.size() + completedDevices.size() == mDevices.size()) {
                btnContinue.setEnabled(true);
                if (failedDevices.size() == 0) {
                    btnContinue.setText(getString(R.string._complete));
                    btnContinue.setTag(1);
                } else {
                    btnContinue.setText(R.string._go_on_send);
                    if (type == 2) {
                        btnContinue.setTag(0);
                    } else {
                        btnContinue.setTag(-1);
                    }
                }
            } else {
                btnContinue.setEnabled(false);
                btnContinue.setText(getString(R.string._n_send_ing));
            }
        }
    }

    // The dialog is built on first show and dropped by either button or by cancelling, so its captured position and
    // message belong to the row that opened it. If a dialog already exists, it is shown as is.
    private void showRemoveModeDialog(final int position) {
        if (mCustomDialog == null) {
            Model2Been bb = model2list.get(position);
            int width = DensityUtil.getWidth(softApplication) * 6 / 7;
            mCustomDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
            mCustomDialog.setCanceledOnTouchOutside(false);
            mCustomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mCustomDialog = null;
                }
            });
            ((TextView) mCustomDialog.findViewById(R.id.tv_content)).setText(String.format(getString(R.string
                    ._n_delete_scene), bb.getGroupName()));
            mCustomDialog.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The scene is looked up again when confirm is tapped, using the position
                    // captured when the dialog was built.
                    Model2Been bb = model2list.get(position);
                    String operGroup = bb.getOperGroup();
                    deleteModel(operGroup, devType);
                    mCustomDialog.dismiss();
                    mCustomDialog = null;
                }
            });
            mCustomDialog.findViewById(R.id.tv_false).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mCustomDialog.dismiss();
                    mCustomDialog = null;
                }
            });
        }

        // A dialog that is already showing is left as it is.
        if (!mCustomDialog.isShowing()) {
            mCustomDialog.show();
        }
    }

}
