/*
 * Shows the home contact list: two fixed header rows, then the friends and devices held by the
 * hosting activity. A family query is started on pull-to-refresh and on resume when the cached
 * family info is over two minutes old. A local broadcast on query failure stops the spinner, while
 * refreshList swaps in new data. A tap on a row opens device chat for devices and the friend info
 * page otherwise.
 */
package cn.eldario.sz.newhome.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.friend.activity.FriendInfoActivity;
import cn.eldario.sz.home.adapter.ContactAdapter;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.newhome.view.HomeNavigationView;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;

import java.util.List;
import java.util.Locale;

public class HomeListFragment extends TabBaseFragment implements AdapterView.OnItemClickListener {

    @InjectView(R.id.home_talk_listview)
    ListView conListView;
    @InjectView(R.id.home_talk_refreshlayout)
    SwipeRefreshLayout mRefreshLayout;

    private HomeFragmentActivity mActivity;

    private ContactAdapter<FriendInfo> conAdapter;

    private ImageView ivNewFriendDot;

    private BroadcastReceiver queryFamilyFailedBroadCast;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the fragment is attached to any activity other than
        // HomeFragmentActivity.
        mActivity = (HomeFragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);
        // Runs the generated injector, which fills conListView and mRefreshLayout.
        ButterKnife.inject(this, view);
        // progressBar is not declared in this class; it is assigned here from the inflated layout.
        progressBar = view.findViewById(R.id.progressbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        LayoutInflater mInflater = LayoutInflater.from(mActivity);

        //群对讲
        View header = mInflater.inflate(R.layout.item_home_contact_header, null);
        TextView tv_name_group_chat = (TextView) header.findViewById(R.id.tv_name);
        tv_name_group_chat.setText(R.string._item_group_chat);
        ImageView iv_image_group_chat = (ImageView) header.findViewById(R.id.iv_header);
        iv_image_group_chat.setImageResource(R.drawable.home_groupchat);
        // Passing false as the selectable flag keeps header rows from being treated as list items.
        conListView.addHeaderView(header, null, false);


        //新的家庭成员
        header = mInflater.inflate(R.layout.item_home_contact_header, null);
        TextView tv_name = (TextView) header.findViewById(R.id.tv_name);
        tv_name.setText(R.string._item_new_family);
        ImageView iv_image = (ImageView) header.findViewById(R.id.iv_header);
        iv_image.setImageResource(R.drawable.homepage_new);
        // The two headers shift adapter positions by two, which ItemDeviceInfo subtracts back out.
        conListView.addHeaderView(header, null, false);

        // Taken from the second header, so showDot marks the new-family-member row.
        ivNewFriendDot = (ImageView) header.findViewById(R.id.tab_new_friend);

        conAdapter = new ContactAdapter<>(mActivity);

        if (mActivity != null)
            conAdapter.setDataList(mActivity.friendInfoList);
        conListView.setAdapter(conAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter filter = new IntentFilter("com.action.query.family.fail");
        queryFamilyFailedBroadCast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopRefresh();
            }
        };
        // Registered here and unregistered in onDestroyView, so the receiver lives only as long as
        // the fragment's view.
        lbManager.registerReceiver(queryFamilyFailedBroadCast, filter);

        mRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once and a toast is shown; no query
                // is sent.
                if (!NetUtil.isNetDeviceAvailable(mActivity.softApplication)) {
                    stopRefresh();
                    mActivity.showToastHandle(R.string.network_is_not_available);
                } else {
                    CommonUtil.queryFamily();
                }
            }
        });

        conListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log(String.format(Locale.CHINA,"diff : %d",(System.currentTimeMillis()-SharedPrefHelper.getInstance().getFamilyInfoLastUpdateTime()) / 1000));

        // Queries again once more than 120000 ms (two minutes) have passed since the last family
        // info update: 150 s since the last update triggers a query, 90 s does not.
        if(System.currentTimeMillis()-SharedPrefHelper.getInstance().getFamilyInfoLastUpdateTime() > 2 * 60 * 1000){
            CommonUtil.queryFamily();
        }
    }

    @Override
    public void onDestroyView() {
        if (queryFamilyFailedBroadCast != null) {
            // Nulling the field after unregistering keeps a second call from unregistering the
            // same receiver again.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(queryFamilyFailedBroadCast);
            queryFamilyFailedBroadCast = null;
        }
        super.onDestroyView();
    }

    /**
     * 显示新的家庭成员提示点
     */
    public void showDot() {
        // Posting to the view's queue runs the update on the UI thread, so callers on other
        // threads can use this.
        ivNewFriendDot.post(new Runnable() {
            @Override
            public void run() {
                ivNewFriendDot.setVisibility(View.VISIBLE);
                HomeNavigationView mHomeNavigationView = mActivity.getHomeNavigationView();
                if (mHomeNavigationView != null) {
                    mHomeNavigationView.showListDot();
                }
            }
        });
    }

    public ContactAdapter<FriendInfo> getAdapter() {
        return conAdapter;
    }

    public void removeFriend(FriendInfo friendInfo) {
        if (conAdapter != null) {
            conAdapter.removeFriendById(friendInfo.friendId);
        }
    }

    public void removeFriendById(String friendId) {
        if (conAdapter != null) {
            conAdapter.removeFriendById(friendId);
        }
    }


    /**
     * Refresh 停止刷新
     */
    public void stopRefresh() {
        dismissLoading();
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    public void refreshList(List<FriendInfo> list, Context activity) {
        // Returns early while there is no activity or list view to show into, such as after the
        // view was destroyed.
        if (activity == null || conListView == null) return;
        if (conAdapter == null) {
            // When no adapter exists yet, one is created here and set on the list; otherwise only
            // its data is replaced and the list redrawn.
            conAdapter = new ContactAdapter<>(activity);
            //用户信息dataList
            conAdapter.setDataList(list);
            conListView.setAdapter(conAdapter);
        } else {
            conAdapter.setDataList(list);
            conAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the item only when CommonUtil.canClickItem() allows it.
        if (CommonUtil.canClickItem()) {
            ItemDeviceInfo(position);
        }
    }

    /**
     * 跳转activity，设备聊天页面或好友信息页面
     *
     * @param position
     */
    private void ItemDeviceInfo(int position) {
        Intent intent;
        // Subtracts the header rows so the list position maps to an adapter index; with two
        // headers, position 2 is adapter item 0.
        FriendInfo friendInfo = (FriendInfo) conAdapter.getItem(position - conListView.getHeaderViewsCount());
        if (friendInfo != null) {

            if (friendInfo.getType() == FriendInfo.FRIEND_TYPE_DEVICE) {
                String friendId = friendInfo.getFriendId();
                // A device without a friend id shows an error toast and does not open the chat.
                if (friendId == null) {
                    mActivity.showToastHandle(mActivity.getString(R.string._n_device_error));
                    return;
                }

                // The value stored in the application depends only on whether bigType is "KGHW".
                if ("KGHW".equals(friendInfo.bigType)) {
                    mActivity.softApplication.setDevicetype_jump("2");
                } else {
                    mActivity.softApplication.setDevicetype_jump("1");
                }

                intent = ChatDeviceNewActivity.createIntent(mActivity, friendId);

                mActivity.startActivity(intent);
            } else {
                intent = new Intent(mActivity.softApplication, FriendInfoActivity.class);
                // The whole FriendInfo is passed under the key "FriendInfo" for FriendInfoActivity
                // to read.
                intent.putExtra("FriendInfo", friendInfo);
                startActivity(intent);
            }
        }
    }
}
