/*
 * Screen that lists the signed-in user's devices and sends each row's buttons either to a chat
 * with the factory-service IM account or to a device settings screen. After BaseActivity's fixed
 * onCreate sequence, dealLogicAfterInitView reads the devices from the local database and wraps
 * them in one FamilyInfo. getdevsformfamilyinfo then turns each device into a FriendInfo row in
 * friendInfoList. onResume attaches the adapter, gives it that list and installs the button
 * listener. The listener indexes friendInfoList by the clicked position, so the adapter's data and
 * friendInfoList must remain the same list.
 */
package cn.eldario.sz.facservice.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.facservice.adapter.FacServiceAdapter;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.bean.FamilyInfo;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.mainc_communicationlist.activity.ChatToChaKongEActivity;
import cn.eldario.sz.mainc_communicationlist.activity.SetDeviceActivity;
import cn.eldario.sz.util.ToastUtil;
import cn.eldario.sz.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FactoryService extends BaseActivity {
    /**
     * Request code used when a row's text button opens SetDeviceActivity.
     */
    private static final int REQUEST_CODE_FOR_DEVICE = 0x2011;

    private FacServiceAdapter mAdapter;

    /**
     * Rows shown by the adapter; rebuilt by getdevsformfamilyinfo and read by position in the
     * click listener.
     */
    private List<FriendInfo> friendInfoList;
    private XListView mListView;
    /**
     * Reassigned to each FamilyInfo's device list during conversion, so afterwards it holds the
     * list of the last non-null family, which may be null.
     */
    private List<FamilyInfoDevice> devices;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_factory_service);
    }

    @Override
    public void dealLogicBeforeInitView() {
        friendInfoList = new ArrayList<>();
        devices = new ArrayList<>();
        mAdapter = new FacServiceAdapter(getApplicationContext());
    }

    /**
     * Clears friendInfoList, then appends one device-type FriendInfo for each device of every
     * non-null FamilyInfo; a null list or null entries add no rows. Both name and nickname take
     * devName. seted is true only when brand is non-null and non-empty: for example, brand ""
     * gives false, and the icon click then shows the not-available toast.
     */
    private void getdevsformfamilyinfo(List<FamilyInfo> familyInfos) {
        friendInfoList.clear();
        if (familyInfos != null) {
            for (FamilyInfo fi : familyInfos) {
                if (fi != null) {
                    devices = fi.device;
                    if (devices != null)
                        for (int j = 0; j < devices.size(); j++) {
                            FriendInfo temp = new FriendInfo();
                            temp.type = FriendInfo.FRIEND_TYPE_DEVICE;
                            temp.name = devices.get(j).devName;
                            temp.nickname = devices.get(j).devName;
                            temp.friendId = devices.get(j).devID;
                            // The label comes from one string resource, so every device row shares
                            // the same sort group.
                            temp.sortChar = getBaseContext().getString(R.string.text_device);
                            temp.mood = "1101";
                            temp.devType = devices.get(j).devType;
                            temp.bigType = devices.get(j).bigType;
                            temp.seted = devices.get(j).brand != null && !"".equals(devices.get(j).brand);
                            friendInfoList.add(temp);
                        }
                }
            }
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_common_back).setOnClickListener(this);
        findViewById(R.id.tv_common_comp).setOnClickListener(this);
        mListView = (XListView) findViewById(R.id.listview);
        // Pull-to-load and pull-to-refresh are both off, so the list changes only when
        // friendInfoList is rebuilt and the adapter is notified.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
    }


    @Override
    public void dealLogicAfterInitView() {
        setTitle("厂商服务");
        // A fresh FamilyInfo only carries the database device list, so the list can go through the
        // same conversion as family data.
        FamilyInfo familyInfo = new FamilyInfo();
        // Loads the devices for the user id stored in preferences. This runs once, in onCreate, so
        // coming back from another screen does not reload them.
        familyInfo.device = appDataBaseHelper.getFamilyInfoDevices(db, sharedp.getUserId());
        getdevsformfamilyinfo(Collections.singletonList(familyInfo));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter, its data and the click listener are attached again on every resume.
        mListView.setAdapter(mAdapter);
        if (friendInfoList != null) {
            mAdapter.setDatalist(friendInfoList);
            mAdapter.notifyDataSetChanged();
        }
        // The clicked view's type picks the action: an ImageView opens the factory-service chat
        // when the row has a brand, and a TextView opens settings for that row's device.
        mAdapter.setOnRightButtonClickListener(new FacServiceAdapter.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClicked(View v, int pos) {
                if (v instanceof ImageView) {
                    FriendInfo inf = friendInfoList.get(pos);
                    if (inf.seted) {
                        Intent intent = new Intent(getApplicationContext(), ChatToChaKongEActivity.class);
                        // The chat peer is the factoryservice account at the IM address held in
                        // preferences; for example, host h gives factoryservice@h, which is passed
                        // under both FRIENDID and user.
                        String imAddress = SharedPrefHelper.getInstance().getIMAddress();
                        intent.putExtra("FRIENDID", "factoryservice@" + imAddress);
                        intent.putExtra("user", "factoryservice@" + imAddress);
                        intent.putExtra("username", "厂家服务");
                        intent.putExtra("fromPage", "FACTORY");
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(softApplication, "此品牌暂时未开通服务");
                    }
                } else if (v instanceof TextView) {
                    if (friendInfoList.get(pos) != null) {
                        Intent intent = new Intent(getApplicationContext(), SetDeviceActivity.class);
                        intent.putExtra("friendId", friendInfoList.get(pos).friendId);
                        // Started for a result, but onActivityResult acts on no request code, so
                        // the list is not rebuilt afterwards.
                        startActivityForResult(intent, REQUEST_CODE_FOR_DEVICE);
                    }
                }
            }
        });
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_common_back:
                finish();
                break;
            // The header's complete button opens the online feedback screen.
            case R.id.tv_common_comp:
                Intent intent = new Intent(getApplicationContext(), FeedBack.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results reach the switch, and it has nothing but a default case, so no
        // request code changes any state here.
        if( resultCode == RESULT_OK){
            switch (requestCode) {
                default:
                    break;
            }
        }
    }

}
