/*
 * A mode selection screen that lets the user pick devices from the local database in a
 * multi-choice dialog. The device type filter comes from the application's jump value, which is
 * read before the views are built. The all-choice button loads the user's devices of that type,
 * adds an all-devices row in front and shows the dialog. Row 0 acts as select-all or clear-all,
 * and on confirm the checked rows are read back from the dialog's ListView and mapped to devices.
 */
package cn.eldario.sz.newhome.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.bean.FamilyInfoDevice;

import java.util.ArrayList;
import java.util.List;

public class ModeDeviceListChoiceActivity extends BaseActivity {


    /**
     * Filled by allChoice and read by the confirm handler, which maps dialog row n to
     * my_devices[n-1].
     */
    private List<FamilyInfoDevice> my_devices;
    /**
     * The dialog's ListView, assigned in showdialog after create() and before show(), so it is set
     * by the time any checkbox or button listener runs.
     */
    private ListView lv;
    /**
     * The type selector read from softApplication in dealLogicBeforeInitView. allChoice compares
     * it with "1" and "2".
     */
    private String jumppage;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_model_choice);
        ButterKnife.inject(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        jumppage = softApplication.getDevicetype_jump();
    }

    @Override
    public void initView() {
        setTitle("模式选择");
    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    public void onClickEvent(View view) {

    }

    @OnClick(R.id.tv_common_back)
    public void turnBack() {
        finish();
    }

    @OnClick(R.id.fb_single_choice)
    public void singleChoice() {

    }

    @OnClick(R.id.fb_all_choice)
    public void allChoice() {
        // Maps the jump value to a device type filter: "2" gives KGHW and "1" gives KG. Any other
        // value leaves the empty string, which is passed on as is.
        String type = "";
        if ("2".equals(jumppage)){
            type = "KGHW";
        }else if ("1".equals(jumppage)){
            type = "KG";
        }

        my_devices = appDataBaseHelper.getFamilyInfoDevices(db,null,SharedPrefHelper.getInstance().getUserId(),type);
        // One extra slot holds the all-devices row at index 0. For example, 3 devices give 4
        // names, with names[i] taken from my_devices[i-1] for i from 1 to 3.
        String[] deviceNames = new String[my_devices.size()+1];
        for (int i=0;i<deviceNames.length;i++) {

                deviceNames[0] = "全部设备";


            if (i>0){
                deviceNames[i] = my_devices.get(i-1).devName;
            }
        }
        // Every box starts unchecked. The click listener writes into this same array as boxes
        // change.
        final boolean[] deviceChecked = new boolean[deviceNames.length];
        for (int i=0;i<deviceChecked.length;i++) {
            deviceChecked[i]=false;}
        showdialog(this, deviceNames, "请选择设备", deviceChecked);
    }

    private void showdialog(Context context,
                            final String[] deviceNames,
                            final String dialogTitle,
                            final boolean[] deviceChecked) {

        Dialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(dialogTitle) // 设置窗口标题
                .setMultiChoiceItems(deviceNames, deviceChecked, // 设置复选框监听事件
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                // Row 0 is the select-all row. Checking it checks every ListView
                                // row, and unchecking it unchecks every row and clears the
                                // ListView's choices. Any other row only records its own state.
                                deviceChecked[which] = isChecked;
                                if (which == 0 && isChecked) {
                                    //选中全选时刷新
                                    for (int i=0; i<deviceNames.length; i++){
                                        lv.setItemChecked(i, true);
                                    }
                                    for (int i=0; i<deviceChecked.length; i++){
                                        deviceChecked[i] = true;
                                        if (i==0){
                                            deviceChecked[0] = false;
                                        }
                                    }

                                } else if (which == 0 && !isChecked) {
                                    //取消全选时刷新
                                    for (int i=0; i<deviceNames.length; i++){
                                        lv.setItemChecked(i, false);
                                    }
                                    for (int i=0; i<deviceChecked.length; i++){
                                        deviceChecked[i] = false;
                                    }
                                    lv.clearChoices();
                                }
                            }
                        }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    // Checked rows are read from the ListView, not from deviceChecked.
                    // SparseBooleanArray can hold false entries, so each value is tested. Row 0 is
                    // skipped and row key maps to my_devices[key-1].
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SparseBooleanArray sparseBooleanArray = lv.getCheckedItemPositions();
                        List<FamilyInfoDevice> mDevices;
                        mDevices = new ArrayList<FamilyInfoDevice>();
                        for (int i = 0; i < sparseBooleanArray.size(); i++) {
                            int key = sparseBooleanArray.keyAt(i);

                            if (key != 0) {
                                boolean value = sparseBooleanArray.get(key, false);
                                if (value) {
                                    mDevices.add(my_devices.get(key-1));
                                }
                            }
                        }
                    }
                // 设置确定按钮
                }).setNegativeButton("取消", // 设置取消按钮
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
        // The ListView exists once create() has run. Taking it here, before show(), lets both
        // listeners use lv.
        lv = ((AlertDialog) alertDialog).getListView();
        alertDialog.show();
    }

}
