/*
 * Screen for viewing and editing one device's details: type, infrared code type, brand, model,
 * serial, purchase day, frequency mode and four power inputs. On start a background task loads the
 * device type list and the infrared type catalog, reading each from a private cache file unless
 * the cache is stale, then fetches this device's current values. Results and every picker choice
 * come back as messages to SubInterfaceHandler, which fills the form on the UI thread. Saving
 * checks the form, posts it, and on success updates the local friend record and reopens the chat
 * screen.
 */
package cn.eldario.sz.mainc_communicationlist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;
import cn.eldario.sz.action.ActionHelper;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.home.bean.UpdateDeviceInfoResponse;
import cn.eldario.sz.home.parser.UpdateDeviceInfoParser;
import cn.eldario.sz.mainc_communicationlist.been.DeviceInfraTypeBeen;
import cn.eldario.sz.mainc_communicationlist.been.DeviceTypeBeen;
import cn.eldario.sz.mainc_communicationlist.been.SearchDeviceInfraTypeResponse;
import cn.eldario.sz.mainc_communicationlist.been.SearchDeviceTypeResponse;
import cn.eldario.sz.mainc_communicationlist.been.SendDeviceTypeResponse;
import cn.eldario.sz.mainc_communicationlist.parser.SearchDeviceInfraTypeParser;
import cn.eldario.sz.mainc_communicationlist.parser.SearchDeviceTypeParser;
import cn.eldario.sz.mainc_communicationlist.parser.SendDeviceTypeParser;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DialogUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.util.VerifyCheck;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The handler is the static SubInterfaceHandler, which reaches this activity through getActivity()
 * rather than through an implicit outer reference.
 */
@SuppressLint("HandlerLeak")
public class SetDeviceActivity extends BaseActivity {
    /**
     * Model and serial are crossed on both sides: etDeviceModel shows the server's devSerial and
     * is saved as devSerial, and etDeviceSerialNumber shows and saves model, so changing one side
     * means changing the other.
     */
    private EditText etDeviceModel;
    private EditText etDeviceSerialNumber;
    private EditText etDeviceName;// 设备名称

    private TextView tvDeviceType;
    private TextView tvDeviceBrand;
    private TextView tvDeviceTime;
    /**
     * Holds either the raw frequency text from the server or one of the two localized labels;
     * saveDeviceData turns the labels back into "fixed" or "variable".
     */
    @InjectView(R.id.tv_setdevice_frequency)
    TextView tvFrequency;
    private TextView tvDeviceHw;

    @InjectView(R.id.et_setdevice_cooling)
    EditText etCoolingInput;
    @InjectView(R.id.et_setdevice_heating)
    EditText etHeatingInput;
    @InjectView(R.id.et_setdevice_cooling_max)
    EditText etMaxCoolingInput;
    @InjectView(R.id.et_setdevice_heating_max)
    EditText etMaxHeatingInput;

    @InjectView(R.id.rl_setdevice_frequency)
    RelativeLayout rlFrequency; // 变频按钮布局

    /**
     * deviceLinear is visible only for the "KGHW" big type; deviceInfraLinear is visible only when
     * the catalog has infrared types for the current big type.
     */
    private LinearLayout deviceLinear;
    private LinearLayout deviceInfraLinear;// 设备红外类型
    /**
     * Names of the private files that cache the raw server responses for the type list and the
     * infrared catalog.
     */
    private static final String DEVINFO_DEV_TYPE = "dev_type";
    private static final String DEVINFO_INFRA_TYPE = "infra_type";
    /**
     * bigType and devType start from the launch intent and are replaced when the user picks a new
     * type; devType is also sent with the infrared catalog request.
     */
    private String bigType;
    private String typeName;
    private String devType;
    private String friendId;
    /**
     * Stays false until device info loads and its XHBG flag is true; while false the type and
     * infrared pickers only show a toast.
     */
    private boolean canChanged;

    /**
     * Message codes for SubInterfaceHandler; they must differ from each other and from the HANDLE_
     * codes below, because the handler dispatches on msg.what alone.
     */
    private static final int GETDEVICETYPE = 1000;
    private static final int GETDEVICEINFRATYPE = 1001;
    private static final int GETDEVICEBRAND = 1002;
    protected static final int GETTIME = 1003;
    private static final int GET_DEVICE_FREQUENCY = 8214;
    /**
     * Request code for SortInfraActivity, matched in onActivityResult.
     */
    private static final int REQUEST_INFRA_TYPE = 0x2015;

    /**
     * Initial date for the purchase-day picker, set to today in dealLogicBeforeInitView;
     * monthOfYear is zero-based as Calendar returns it.
     */
    private int year, monthOfYear, dayOfMonth;

    /**
     * Replaced wholesale by the parsed server list; the index that comes back from the type dialog
     * points into this list, so the dialog must be built from it in the same order.
     */
    private List<DeviceTypeBeen> deviceTypeList;
    private List<DeviceInfraTypeBeen> addDeviceInfraTypeList;
    /**
     * Its infraMap maps a big type to that type's infrared entries and is read by
     * initByDeviceType.
     */
    private SearchDeviceInfraTypeResponse mSearchDeviceInfraTypeResponse;

    /**
     * 获取当前界面的intent
     *
     * @return
     */
    public static Intent createIntent(String devId, String bigType, String devType, String typeName) {
        // The extra keys must match those read in dealLogicBeforeInitView; the device id is stored
        // under "friendId".
        Intent intent = new Intent(SoftApplication.softApplication, SetDeviceActivity.class);
        intent.putExtra("friendId", devId);
        intent.putExtra("bigType", bigType);
        intent.putExtra("devType", devType);
        intent.putExtra("typeName", typeName);
        return intent;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.setdevice);
        // initView calls rlFrequency.setOnClickListener, so this injection must run before
        // initView.
        ButterKnife.inject(this);

    }

    @Override
    public void dealLogicBeforeInitView() {
        Intent intent = getIntent();
        bigType = intent.getStringExtra("bigType");
        devType = intent.getStringExtra("devType");
        typeName = intent.getStringExtra("typeName");
        friendId = intent.getStringExtra("friendId");
        // Starts empty so the type picker shows its failure toast until the background load
        // replaces the list.
        deviceTypeList = new ArrayList<DeviceTypeBeen>();
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR); // 获取当前年份
        monthOfYear = c.get(Calendar.MONTH);// 获取当前月份
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

        // Created before any click or background task can post to it.
        mInterfaceHandler = new SubInterfaceHandler(this);

    }

    @Override
    public void initView() {
        TextView title = (TextView) findViewById(R.id.main_title_title);
        title.setText(R.string._device_info);

        TextView tvNext = (TextView) findViewById(R.id.main_title_next_tv);
        tvNext.setText(R.string._save);
        tvNext.setPadding(20, 10, 20, 10);
        tvNext.setVisibility(View.VISIBLE);

        findViewById(R.id.main_title_back_linear).setOnClickListener(this);
        findViewById(R.id.main_title_back_linear3).setOnClickListener(this);
        findViewById(R.id.setdevice_devicetype_relative).setOnClickListener(this);
        findViewById(R.id.setdevice_devicebrand_relative).setOnClickListener(this);
        findViewById(R.id.setdevice_devicetime_relative).setOnClickListener(this);
        findViewById(R.id.setdevice_devicehongwai_relative).setOnClickListener(this);

        etDeviceName = (EditText) findViewById(R.id.setdevice_devicename_ev);
        etDeviceModel = (EditText) findViewById(R.id.setdevice_devicemodel_ev);
        etDeviceSerialNumber = (EditText) findViewById(R.id.setdevice_deviceserial_number_ev);

        tvDeviceType = (TextView) findViewById(R.id.setdevice_devicetype_tv);
        tvDeviceBrand = (TextView) findViewById(R.id.setdevice_devicebrand_tv);
        tvDeviceTime = (TextView) findViewById(R.id.setdevice_devicetime_tv);
        tvDeviceHw = (TextView) findViewById(R.id.setdevice_devicehongwai_tv);

        deviceLinear = (LinearLayout) findViewById(R.id.setdevice_linear);
        deviceInfraLinear = (LinearLayout) findViewById(R.id.setdevice_devicehongwai_linear);

        rlFrequency.setOnClickListener(this);
    }

    @Override
    public void dealLogicAfterInitView() {
        CommonUtil.hideSoftKey(this);
        // Starts the background load; the form stays empty until HANDLE_REQUEST_SUCC arrives.
        requestDeviceData();
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {

            case R.id.rl_setdevice_frequency:
                // Preselects the entry whose label matches the shown text, else index 0; when the
                // server sent raw text such as "fixed", nothing matches and the first label is
                // preselected.
                final String[] frequencies = {getString(R.string._n_fixed), getString(R.string._n_conversion)};
                String mFrequency = tvFrequency.getText().toString();
                int index = 0;
                for (int i = 0; i < frequencies.length; i++) {
                    if (frequencies[i].equals(mFrequency)) {
                        index = i;
                        break;
                    }
                }
                DialogUtil.showAlertDialog(this, frequencies, getString(R.string._n_select_frequence), index, mInterfaceHandler, GET_DEVICE_FREQUENCY);
                break;
            case R.id.main_title_back_linear:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.setdevice_devicetype_relative:
                // Type changes are blocked until loaded device info has set canChanged.
                if (!canChanged) {
                    showToastHandle(getString(R.string._n_type_change));
                } else {
                    if (deviceTypeList == null || deviceTypeList.size() == 0) {
                        ToastUtil.showToast(softApplication, getString(R.string._n_get_type_failed));
                    } else {
                        String devType = tvDeviceType.getText().toString();
                        String[] deviceTypeList = new String[this.deviceTypeList.size()];
                        int selectedIndex = 0;
                        // The local array shadows the field; selectedIndex ends on the last
                        // matching name and stays 0 when the shown type is not in the list.
                        for (int i = 0; i < this.deviceTypeList.size(); i++) {
                            deviceTypeList[i] = this.deviceTypeList.get(i).getDeviceTypeName();
                            if (devType.equals(deviceTypeList[i])) {
                                selectedIndex = i;
                            }
                        }
                        DialogUtil.showAlertDialog(this, deviceTypeList, getString(R.string._n_select_device_type), selectedIndex, mInterfaceHandler, GETDEVICETYPE);
                    }
                }
                break;
            case R.id.setdevice_devicehongwai_relative:// 请求红外码库
                if (!canChanged) {
                    showToastHandle(getString(R.string._n_infra));
                } else {
                    if (addDeviceInfraTypeList == null || addDeviceInfraTypeList.size() == 0) {
                        ToastUtil.showToast(softApplication, getString(R.string._n_get_infra_failed));
                    } else {
                        // The list is copied into an ArrayList for putParcelableArrayListExtra;
                        // the chosen entry comes back in onActivityResult under "infra".
                        Intent intent = new Intent(softApplication, SortInfraActivity.class);
                        intent.putParcelableArrayListExtra("infra_list", new ArrayList<DeviceInfraTypeBeen>(addDeviceInfraTypeList));
                        startActivityForResult(intent, REQUEST_INFRA_TYPE);
                    }
                }
                break;
            case R.id.setdevice_devicebrand_relative:
                String[] deviceBrandList = getResources().getStringArray(R.array.device_brand_list);
                // The brand picker always preselects the first brand, whatever brand is shown.
                DialogUtil.showAlertDialog(this, deviceBrandList, getString(R.string._n_select_brand), 0, mInterfaceHandler, GETDEVICEBRAND);
                break;
            case R.id.setdevice_devicetime_relative:
                // 日期选择器对话框
                DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1: month index 0 is posted
                        // as "-1-".
                        mInterfaceHandler.obtainMessage(GETTIME, year + "-" + (monthOfYear + 1) + "-" + dayOfMonth).sendToTarget();
                    }
                }, year, monthOfYear, dayOfMonth);
                dateDialog.show();
                break;
            case R.id.main_title_back_linear3:// 保存设备信息
                saveDeviceData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply carrying data is used; the tag keeps the infrared type id, which
        // saveDeviceData sends as infraTypeID, while the text is what it checks for presence.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_INFRA_TYPE:
                    if (data != null) {
                        DeviceInfraTypeBeen infraBean = data.getParcelableExtra("infra");
                        tvDeviceHw.setTag(infraBean.getInfraTypeId());
                        tvDeviceHw.setText(infraBean.getInfraTypeName());
                    }
                    break;
            }
        }
    }

    private void requestDeviceData() {
        // Runs on a worker thread from a new pool; the form is touched only through messages to
        // mInterfaceHandler.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                showProgress("数据加载中...");
                boolean isNeedFlush = false;
                long requestUpdateTime = sharedp.getRequestUpdateTime();
                //5分钟以后才可以刷新
                if (System.currentTimeMillis() - requestUpdateTime > 5 * 60 * 1000) {
                    isNeedFlush = true;
                }
                //请求设备类型接口
                String response = null;
                if (!isNeedFlush) {
                    response = CommonUtil.getPrivateFile(softApplication, DEVINFO_DEV_TYPE);
                }
                //本地缓存为空则从服务器请求
                if (StringUtil.isNullOrEmpty(response)) {
                    JSONObject jb = CommonUtil.getCommonRequest(softApplication, "A9A0", null);
                    jb.put("get", "devType");
                    response = HttpRequestUtil.requestPost(jb.toJSONString());
                }
                //如果拿到的数字还是为空  就提示请求超时
                if (response == null) {
                    showToastHandle(R.string._request_time_out);
                    dismissProgress();
                } else {
                    SearchDeviceTypeParser searchDeviceTypeParser = new SearchDeviceTypeParser();
                    SearchDeviceTypeResponse mSearchDeviceTypeResponse = searchDeviceTypeParser.parse(response);
                    // The type list is replaced and cached only on an "A9B0" reply; any other
                    // reply leaves the earlier list in place.
                    if ("A9B0".equals(mSearchDeviceTypeResponse.RTN)) {
                        deviceTypeList = mSearchDeviceTypeResponse.devicetypelist;
                        CommonUtil.savePrivateFiles(softApplication, DEVINFO_DEV_TYPE, response);
                    }
                    //请求红外类型接口
                    response = null;
                    boolean infraFetched = false;
                    if (!isNeedFlush) {
                        response = CommonUtil.getPrivateFile(softApplication, DEVINFO_INFRA_TYPE);
                    }
                    //本地缓存为空则从服务器请求
                    if (StringUtil.isNullOrEmpty(response)) {
                        JSONObject jb = CommonUtil.getCommonRequest(softApplication, "A9A0", null);
                        // Sends the devType held at load time, taken from the launch intent.
                        jb.put("devType", devType);
                        jb.put("get", "infraType");
                        response = HttpRequestUtil.requestPost(jb.toJSONString());
                        infraFetched = true;
                    }
                    //如果拿到的数字还是为空  就提示请求超时
                    if (response == null) {
                        showToastHandle(R.string._request_time_out);
                        dismissProgress();
                    } else {
                        SearchDeviceInfraTypeParser searchDeviceInfraTypeParser = new SearchDeviceInfraTypeParser();
                        mSearchDeviceInfraTypeResponse = searchDeviceInfraTypeParser.parse(response);
                        if ("A9B0".equals(mSearchDeviceInfraTypeResponse.RTN)) {
                            CommonUtil.savePrivateFiles(softApplication, DEVINFO_INFRA_TYPE, response);
                            // The refresh time is stamped only when the infra-type fetch from the
                            // server succeeds, so a failure there forces a new fetch next time.
                            if (infraFetched) {
                                sharedp.setRequestUpdateTime(System.currentTimeMillis());
                            }
                        }

                        // Comma-separated names of the fields requested for this device; the
                        // handler reads brand, devSerial, model, devName, buyDay, frequency, the
                        // four power values and the XHBG flag from the parsed reply.
                        String myReturn = "devName,devType,model,brand,infraType,buyDay,devSerial,infraName,version,frequency" +
                                ",coolingRatedPowerInput,heatingRatedPowerInput,coolingMaxPower,heatingMaxPowerInput,XHBG";
                        JSONObject jb = CommonUtil.getCommonRequest(softApplication, "D8A0", friendId);
                        jb.put("return", myReturn);
                        response = HttpRequestUtil.requestPost(jb.toJSONString());
                        if (response == null) {
                            showToastHandle(R.string._request_time_out);
                            dismissProgress();
                        } else {
                            UpdateDeviceInfoParser updateDeviceInfoParser = new UpdateDeviceInfoParser();
                            UpdateDeviceInfoResponse mUpdateDeviceInfoResponse = updateDeviceInfoParser.parse(response);
                            // On any reply other than "D8B0" the progress is dismissed with no
                            // message, the form stays unfilled and canChanged stays false.
                            if ("D8B0".equals(mUpdateDeviceInfoResponse.RTN)) {
                                //刷新UI
                                mInterfaceHandler.obtainMessage(HANDLE_REQUEST_SUCC, mUpdateDeviceInfoResponse).sendToTarget();
                            }
                            dismissProgress();
                        }
                    }
                }
            }
        });
    }

    private void saveDeviceData() {
        String devID = friendId;
        // The name goes through VerifyCheck first, then the type and the empty-name check, each
        // returning before any request is built.
        final String devName = etDeviceName.getText().toString().trim();
        if (!VerifyCheck.isDeviceNameVerify(devName)) {
            showToastHandle(getString(R.string._n_device_name));
            return;
        }
        final String devType = tvDeviceType.getText().toString().trim();
        final String infraType = tvDeviceHw.getText().toString().trim();
        // The tag is null when no infrared type was ever chosen or auto-selected, and is sent as
        // it is.
        final String infraTypeId = (String) tvDeviceHw.getTag();
        if (StringUtil.isNullOrEmpty(devType)) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string._n_device_type));
            return;
        }
        if (StringUtil.isNullOrEmpty(devName)) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string._n_device_name_i));
            return;
        }
        String model = "";
        String brand = "";
        String buyDay = "";
        String devSerial = "";
        // 空调
        if ("KGHW".equals(bigType)) {
            model = etDeviceSerialNumber.getText().toString().trim();
            brand = tvDeviceBrand.getText().toString().trim();
            buyDay = tvDeviceTime.getText().toString().trim();
            devSerial = etDeviceModel.getText().toString().trim();
            // 没有选择红外设备
            if (StringUtil.isNullOrEmpty(infraType)) {
                ToastUtil.showToast(getApplicationContext(), getString(R.string._n_select_infra));
                return;
            }
        } else {
            // Other types need an infrared choice only when the catalog offers entries for their
            // big type.
            if (addDeviceInfraTypeList != null && addDeviceInfraTypeList.size() != 0 && StringUtil.isNullOrEmpty(infraType)) {// 没有选择红外设备
                ToastUtil.showToast(getApplicationContext(), getString(R.string._n_select_infra));
                return;
            }
        }
        final JSONObject jb = CommonUtil.getCommonRequest(softApplication, "F0A0", devID);
        jb.put("devName", devName);
        jb.put("devType", devType);
        jb.put("model", model);
        jb.put("brand", brand);
        jb.put("buyDay", buyDay);
        jb.put("devSerial", devSerial);
        jb.put("infraTypeID", infraTypeId);
        String frequency = tvFrequency.getText().toString();
        //如果是“定频”，发送fixed，如果是“变频”，发送variable
        if ("定频".equals(frequency) || getString(R.string._n_fixed).equals(frequency)) {
            frequency = "fixed";
        } else if ("变频".equals(frequency) || getString(R.string._n_conversion).equals(frequency)) {
            frequency = "variable";
        }
        jb.put("frequency", frequency);
        // The power inputs are sent as typed, with no numeric check.
        jb.put("coolingRatedPowerInput", etCoolingInput.getText().toString());
        jb.put("heatingRatedPowerInput", etHeatingInput.getText().toString());
        jb.put("coolingMaxPower", etMaxCoolingInput.getText().toString());
        jb.put("heatingMaxPowerInput", etMaxHeatingInput.getText().toString());
        LogUtil.log(jb.toJSONString());
        ActionHelper.buttonAction("set_device_type");
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {

                showProgress(getString(R.string._n_save_change));
                // 发送保存请求
                String response = HttpRequestUtil.requestPost(jb.toJSONString());
                // 请求超时
                if (response == null) {
                    showToastHandle(R.string._request_time_out);
                    dismissProgress();
                    return;
                }
                // 对返回的数据进行解析
                SendDeviceTypeParser sendDeviceTypeParser = new SendDeviceTypeParser();
                SendDeviceTypeResponse mSendDeviceTypeResponse = sendDeviceTypeParser.parse(response);
                // Only an "F0B0" reply counts as saved; any other reply shows the failure toast
                // and leaves local data as it was.
                if ("F0B0".equals(mSendDeviceTypeResponse.RTN)) {
                    mInterfaceHandler.obtainMessage(HANDLE_SAVE_SUCC).sendToTarget();
                } else {
                    showToastHandle(getString(R.string._n_info_save_failed));
                }
                dismissProgress();
            }
        });
    }

    /**
     * 根据设备类型，初始化界面
     *
     * @param bigType
     */
    private void initByDeviceType(String bigType, String infraName) {
        // A null name leaves the current infrared label, while an empty string clears it, as the
        // type picker does.
        if (infraName != null) {
            tvDeviceHw.setText(infraName);
        }
        deviceLinear.setVisibility(View.GONE);
        if ("KGHW".equals(bigType)) {// 空调
            deviceLinear.setVisibility(View.VISIBLE);
        }
        // Without a loaded catalog the infrared row is hidden and addDeviceInfraTypeList keeps its
        // earlier value.
        if (mSearchDeviceInfraTypeResponse == null || mSearchDeviceInfraTypeResponse.infraMap == null) {
            deviceInfraLinear.setVisibility(View.GONE);
            return;
        }
        // The list found here is what the infrared picker opens with and what saveDeviceData
        // checks for non-KGHW types.
        addDeviceInfraTypeList = mSearchDeviceInfraTypeResponse.infraMap.get(bigType);
        if (addDeviceInfraTypeList == null || addDeviceInfraTypeList.size() <= 0) {
            deviceInfraLinear.setVisibility(View.GONE);
        } else {
            deviceInfraLinear.setVisibility(View.VISIBLE);
            // With exactly one entry it is chosen at once, setting both the id tag and the label,
            // so the user need not open the picker.
            if (addDeviceInfraTypeList.size() == 1) {
                DeviceInfraTypeBeen infraBean = addDeviceInfraTypeList.get(0);
                tvDeviceHw.setTag(infraBean.getInfraTypeId());
                tvDeviceHw.setText(infraBean.getInfraTypeName());
            }
        }
    }

    /**
     * Handler codes for a finished load and a finished save, kept apart from the picker codes
     * above.
     */
    private final static int HANDLE_REQUEST_SUCC = 0x2101;
    private final static int HANDLE_SAVE_SUCC = 0x2102;

    private static class SubInterfaceHandler extends InterfaceHandler {

        public SubInterfaceHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are handled only when canGoNext() returns true, and the base handling runs
            // before this switch.
            if (canGoNext()) {
                super.handleMessage(msg);
                SetDeviceActivity activity = (SetDeviceActivity) getActivity();
                switch (msg.what) {

                    case GET_DEVICE_FREQUENCY://带弹窗的变频显示
                        String deviceFrequency = (String) msg.obj;
                        if (deviceFrequency != null) {
                            // Picker results arrive as text whose part before the first underscore
                            // is the shown label.
                            String[] sp = deviceFrequency.split("_");
                            activity.tvFrequency.setText(sp[0]);
                        }
                        break;
                    case GETDEVICETYPE:
                        String type = (String) msg.obj;
                        if (type != null) {
                            String[] sp = type.split("_");
                            activity.tvDeviceType.setText(sp[0]);
                            // The second part is the list index: "Name_2" shows "Name" and takes
                            // entry 2 of deviceTypeList, whose big type and name then replace
                            // bigType and devType.
                            int index = Integer.parseInt(sp[1]);
                            DeviceTypeBeen deviceTypeBeen = activity.deviceTypeList.get(index);
                            activity.bigType = deviceTypeBeen.getBigType();
                            activity.devType = deviceTypeBeen.getDeviceTypeName();
                            // An empty infrared name clears the old label, since the new big type
                            // may offer different infrared entries.
                            activity.initByDeviceType(activity.bigType, "");
                        }
                        break;
                    case GETDEVICEINFRATYPE:
                        String typeinfra = (String) msg.obj;
                        if (typeinfra != null) {
                            String[] sp = typeinfra.split("_");
                            activity.tvDeviceHw.setText(sp[0]);
                        }
                        break;
                    case GETTIME:
                        String time = (String) msg.obj;
                        activity.tvDeviceTime.setText(time);
                        break;

                    case GETDEVICEBRAND:
                        String devicebrand = (String) msg.obj;
                        if (devicebrand != null) {
                            String[] sp = devicebrand.split("_");
                            activity.tvDeviceBrand.setText(sp[0]);
                        }
                        break;

                    case HANDLE_REQUEST_SUCC:
                        // 刷新界面
                        UpdateDeviceInfoResponse mUpdateDeviceInfoResponse = (UpdateDeviceInfoResponse) msg.obj;

                        // Note the crossed fill: devSerial goes to etDeviceModel and model to
                        // etDeviceSerialNumber, matching saveDeviceData.
                        activity.tvDeviceBrand.setText(mUpdateDeviceInfoResponse.brand);
                        activity.etDeviceModel.setText(mUpdateDeviceInfoResponse.devSerial);
                        activity.etDeviceSerialNumber.setText(mUpdateDeviceInfoResponse.model);
                        activity.etDeviceName.setText(mUpdateDeviceInfoResponse.devName);
                        String buyDay = mUpdateDeviceInfoResponse.buyDay;
                        // An empty purchase day shows the select-time prompt instead.
                        activity.tvDeviceTime.setText(StringUtil.isNullOrEmpty(buyDay) ? activity.getString(R.string._n_select_time) : buyDay);
                        // typeName from the intent is passed as the infrared label, and the
                        // visibility of both rows follows the intent's bigType.
                        activity.initByDeviceType(activity.bigType, activity.typeName);
                        activity.tvDeviceType.setText(activity.devType);
                        activity.tvFrequency.setText(mUpdateDeviceInfoResponse.frequency);

                        activity.etCoolingInput.setText(mUpdateDeviceInfoResponse.coolingRatedPowerInput);
                        activity.etHeatingInput.setText(mUpdateDeviceInfoResponse.heatingRatedPowerInput);
                        activity.etMaxCoolingInput.setText(mUpdateDeviceInfoResponse.coolingMaxPower);
                        activity.etMaxHeatingInput.setText(mUpdateDeviceInfoResponse.heatingMaxPowerInput);
                        // Enables the type and infrared pickers only after the rest of the form is
                        // filled.
                        activity.canChanged = mUpdateDeviceInfoResponse.isXHBG();
                        break;
                    case HANDLE_SAVE_SUCC://编辑成功后保存数据

                        // 刷新联系人
                        CommonUtil.queryFamily();
                        String devType = activity.tvDeviceType.getText().toString().trim();
                        // The big type stored locally is derived from the shown type name, not
                        // taken from the bigType field.
                        String bigType = DeviceTypeUtil.getBigTypeByTypeName(devType);
                        // 更新数据库类型
                        String devID = activity.friendId;
                        // Stores the saved type and its derived big type in the local friend
                        // record for this device id.
                        activity.appDataBaseHelper.updateFriendInfo(activity.db, devID, devType, bigType, activity.softApplication.getOpenFireUid());
                        // 刷新聊天界面，重新进入到聊天界面
                        String devName = activity.etDeviceName.getText().toString().trim();
                        Intent intent = ChatDeviceNewActivity.createIntent(activity, 1);
                        // FLAG_ACTIVITY_CLEAR_TOP makes the chat screen open again with the saved
                        // name passed in the "devName" extra.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("devName", devName);
                        activity.startActivity(intent);
                        break;
                }
            }
        }
    }

}
