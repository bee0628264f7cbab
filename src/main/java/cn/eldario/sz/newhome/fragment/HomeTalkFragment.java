/*
 * Displays the conversation list of the host HomeFragmentActivity in a ListView inside a
 * SwipeRefreshLayout and opens the matching chat screen on tap. The activity pushes data with
 * refreshList, which may run before the views exist; it then only stores the list, and
 * onActivityCreated replays it once the list view is bound. Item clicks choose device chat, user
 * chat or group chat from the item's friendInfo.
 */
package cn.eldario.sz.newhome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;
import cn.eldario.sz.action.ActionHelper;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.activity.ChatActivity;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.chat.activity.GroupChatActivity;
import cn.eldario.sz.chat.bean.BoxinItem;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.home.adapter.MessageAdapter;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.newhome.view.SwipeListViewOnScrollListener;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.StringUtil;

import java.util.List;

/**
 * 消息
 */
public class HomeTalkFragment extends TabBaseFragment implements AdapterView.OnItemClickListener {

    @InjectView(R.id.home_talk_listview)
    ListView msgListView;
    private MessageAdapter msgAdapter;
    private List<BoxinItem> boxinList;
    private HomeFragmentActivity mActivity;
    @InjectView(R.id.root_swipe_view)
    SwipeRefreshLayout mRefreshLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (HomeFragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_talk, container, false);
        ButterKnife.inject(this, view);
        // progressBar comes from TabBaseFragment; it is set here, before onActivityCreated calls
        // showLoading.
        progressBar = view.findViewById(R.id.progressbar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_empty, null);
        emptyView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) msgListView.getParent()).addView(emptyView);
        msgListView.setEmptyView(emptyView);
        msgListView.setOnItemClickListener(this);
        msgListView.setOnScrollListener(new SwipeListViewOnScrollListener(mRefreshLayout));
        mRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only hides the spinner after 3000 ms, posted on the list view; no data is
                // reloaded here.
                msgListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });
        // Replays whatever refreshList stored earlier; the list may still be null at this point.
        refreshList(boxinList, mActivity);
    }


    /**
     * 数据回调刷新
     */
    public void refreshList(List<BoxinItem> boxinList, HomeFragmentActivity mActivity) {
        this.mActivity = mActivity;
        this.boxinList = boxinList;
        // Without an activity or bound list view the call only stores its arguments, as when data
        // arrives before onCreateView. The first call with a list creates msgAdapter; later calls
        // swap its data, notify, and reattach it if the list holds another adapter.
        if (this.mActivity != null && msgListView != null) {
            if (msgAdapter == null) {
                msgAdapter = new MessageAdapter(mActivity);
                msgAdapter.setDataList(boxinList);
                msgListView.setAdapter(msgAdapter);
            } else {
                msgAdapter.setDataList(boxinList);
                msgAdapter.notifyDataSetChanged();
                if (msgListView.getAdapter() != msgAdapter) {
                    msgListView.setAdapter(msgAdapter);
                }
            }
        }
    }

    public MessageAdapter getAdapter() {
        return msgAdapter;
    }

    public void removeItem(FriendInfo friendInfo) {
        // Precondition: msgAdapter must exist, meaning refreshList has already run with a bound
        // list view.
        msgAdapter.removeItem(friendInfo);
    }

    public void removeItemById(String devId) {
        // Ignored until the adapter exists or when StringUtil.isNotNull rejects devId.
        if (msgAdapter != null && StringUtil.isNotNull(devId)) {
            msgAdapter.removeItem(devId);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CommonUtil.canClickItem()) {
            SoftApplication softApplication = mActivity.softApplication;
            FriendInfo friendInfo = ((BoxinItem) msgAdapter.getItem(position)).friendInfo;
            // A non-null friendInfo means a one-to-one chat: mood "1101" opens device chat, with
            // Devicetype_jump "2" for bigType "KGHW" and "1" for any other, while any other mood
            // opens ChatActivity with the jid as both FRIENDID and user.
            if (friendInfo != null) {
                if ("1101".equals(friendInfo.mood)) {
                    // 跳转到设备聊天
                    if ("KGHW".equals(friendInfo.bigType)) {
                        softApplication.setDevicetype_jump("2");
                    } else {
                        softApplication.setDevicetype_jump("1");
                    }
                    Intent intent = ChatDeviceNewActivity
                            .createIntent(mActivity, friendInfo.friendId);
                    startActivity(intent);
                } else {
                    // 跳转到用户聊天
                    Intent intent = new Intent(softApplication,
                            ChatActivity.class);
                    intent.putExtra("FRIENDID", friendInfo.getJid());
                    intent.putExtra("user", friendInfo.getJid());
                    intent.putExtra("username", friendInfo.getNickname());
                    startActivity(intent);
                }
            } else {
                // 将要跳转到群聊
                ActionHelper.buttonAction("button_groupchat");
                BoxinItem bb = (BoxinItem) msgAdapter.getItem(position);
                softApplication.setGroupNameToOpen(bb.groupName);
                softApplication.setGroupjid(bb.g_jid);
                softApplication.setNaturalname(bb.groupnickname);
                softApplication.setGroupmaxnumbers(bb.gmaxnumber);
                Intent intent = new Intent(mActivity, GroupChatActivity.class);
                startActivity(intent);
            }
        }
    }


}
