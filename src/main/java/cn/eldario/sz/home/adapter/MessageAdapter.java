package cn.eldario.sz.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.AirCmdBuilder;
import cn.eldario.sz.aircmd.CmdAction;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.bean.BoxinItem;
import cn.eldario.sz.chat.deviceface.FaceConversionUtilForDevice;
import cn.eldario.sz.chat.util.FaceConversionUtil;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.contant.Constants;
import cn.eldario.sz.framework.cacheimage2.NetWorkImageView2;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registers itself as the click listener for every device row's switch area, so click handling has
 * to recover the row from the clicked view's tag, not from a per-row listener.
 */
@SuppressWarnings("rawtypes")
public class MessageAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The three status values only need to be distinct; REQUESTING is the only one compared by
     * value, to show the progress bar and to ignore repeat taps.
     */
    private static final int STATUES_REQUESTING = 2015;
    private static final int STATUES_REQUEST_SUCCEED = 2016;
    private static final int STATUES_REQUEST_FAIL = 2017;
    private Context context;
    /**
     * 存放数据的集合
     */
    private List<BoxinItem> dataList;

    /**
     * Maps a friend id to the latest STATUES_* value for that device. The worker thread in sendCmd
     * has REQUESTING replaced with SUCCEED or FAIL on the main thread.
     */
    private HashMap<String, Integer> requestRecode;

    private LayoutInflater mInflater;

    private AppDataBaseHelper appData;

    /**
     * Opened once in the constructor and shared by the main thread and by the worker threads
     * started in sendCmd and getLastUsedInfraLogoMap.
     */
    private SQLiteDatabase db;

    /**
     * 30dp converted to pixels, passed as the size argument to the expression converter for group
     * and ordinary friend rows.
     */
    private int dip_30;

    @SuppressWarnings("unchecked")
    public MessageAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        dataList = new ArrayList();
        requestRecode = new HashMap<>();
        appData = AppDataBaseHelper.getInstance(context);
        db = appData.getWritableDatabase();
        dip_30 = DensityUtil.dip2px(context, 30);
    }

    /* 设置adapter集合 */
    public void setDataList(List<BoxinItem> dataList) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list
        // are not seen. A null argument leaves the old data in place. No notifyDataSetChanged is
        // called here, so the caller must refresh.
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are identified by position only.
        return 0;
    }

    // 删除联系人的时候刷新list
    public void removeItem(FriendInfo friendInfo) {
        // Removes only the first row whose friendId matches and returns right after, so removing
        // inside the index loop never skips an element. Group rows without friendInfo are passed
        // over.
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                FriendInfo fri = dataList.get(i).friendInfo;
                if (fri != null && fri.friendId.equals(friendInfo.friendId)) {
                    dataList.remove(i);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Same first-match removal as the FriendInfo overload, keyed directly by the id string.
     */
    public void removeItem(String friendId) {
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                FriendInfo fri = dataList.get(i).friendInfo;
                if (fri != null && fri.friendId.equals(friendId)) {
                    dataList.remove(i);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Binds one row in three ways: group chats get a fixed group icon and the group unread count,
     * device rows get the switch area, progress state and an async icon lookup, and other friends
     * get their avatar by friendId. Name, time and unread count are shared by both friend kinds.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_message, parent,
                    false);
            holder = new ViewHolder();
            holder.iv_header = (NetWorkImageView2) convertView
                    .findViewById(R.id.iv_header);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);

            holder.tv_unread_msg_count = (TextView) convertView
                    .findViewById(R.id.tv_unread_msg_count);
            holder.ll_switch = (LinearLayout) convertView
                    .findViewById(R.id.ll_switch);
            holder.progress = (ProgressBar) convertView
                    .findViewById(R.id.progress);
            holder.ivSwitch = (ImageView) convertView
                    .findViewById(R.id.iv_switch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on every bind because views are recycled; doOpenOrClose reads this to find
        // which dataList entry was tapped.
        holder.position = position;
        // Clears state a recycled view may carry from a device row, so group and ordinary rows
        // never show a stale switch or spinner.
        holder.ivSwitch.setVisibility(View.GONE);
        holder.ll_switch.setVisibility(View.GONE);
        holder.progress.setVisibility(View.GONE);
        // -1 matches no position, so an icon lookup still pending for the view's previous row is
        // dropped in getLastUsedInfraLogoMap's onNext.
        holder.iv_header.setTag(-1);

        BoxinItem boxinItem = dataList.get(position);
        if (boxinItem != null) {
            if (boxinItem.isGroupChat) {// 群聊
                holder.iv_header.loadBitmap("", R.drawable.icon_group, true);
                String gnickname = boxinItem.groupnickname;
                // Keeps only the text before the first "_and_"; for example "room_and_x" is shown
                // as "room". Names without the separator are shown as stored.
                if (StringUtil.isNotNull(gnickname)
                        && gnickname.contains("_and_")) {
                    gnickname = gnickname.split("_and_")[0];
                }
                holder.tv_name.setText(gnickname);
                holder.tv_time.setText(boxinItem.date);
                // 此时SpannableString要的是文本内容,
                SpannableString spannableString = FaceConversionUtil
                        .getInstace()
                        .getExpressionString(context, boxinItem.lastMsg, dip_30);

                holder.tv_msg.setText(spannableString);
                // 有未读的群消息时显示未读数
                if (boxinItem.groupUnReadMsgCount > 0) {
                    holder.tv_unread_msg_count
                            .setText(String.valueOf(boxinItem.groupUnReadMsgCount));

                    holder.tv_unread_msg_count.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_unread_msg_count.setVisibility(View.GONE);
                }
            } else {
                if (boxinItem.friendInfo != null) {
                    // Only rows whose mood equals "1101" are treated as devices with a switch;
                    // every other friend row is shown as a chat.
                    if ("1101".equals(boxinItem.friendInfo.mood)) {
                        holder.ll_switch.setVisibility(View.VISIBLE);

                        /* 设置用于存储的holder */
                        holder.ll_switch.setTag(holder);
                        // The same adapter instance handles every row's click; the holder stored
                        // in the tag above is what tells rows apart.
                        holder.ll_switch.setOnClickListener(this);
                        holder.ivSwitch.setVisibility(View.GONE);

                        // Shows the spinner only while this device's entry is REQUESTING; SUCCEED,
                        // FAIL or no entry all hide it. postRequestStatus does not refresh the
                        // list itself, so the spinner changes on the next bind.
                        Integer requestStatus = requestRecode.get(boxinItem.friendInfo.getFriendId());
                        if (requestStatus != null
                                && requestStatus == STATUES_REQUESTING) {
                            holder.progress.setVisibility(View.VISIBLE);
                        } else {
                            holder.progress.setVisibility(View.GONE);
                        }

                        // The lookup result arrives later on the main thread, after the tag below
                        // has been set, so the position check in onNext compares against this
                        // row's position.
                        getLastUsedInfraLogoMap(position, holder.iv_header,
                                holder.tv_msg, boxinItem.friendInfo.friendId,
                                boxinItem.friendInfo.devStatusID);

                        holder.iv_header.setTag(position);

                        String chatMsgStr = boxinItem.lastMsg;

                        // Device messages go through the device expression converter, which takes
                        // no size argument.
                        SpannableString spannableString = FaceConversionUtilForDevice
                                .getInstace()
                                .getExpressionString(context, chatMsgStr);

                        // This text can be replaced later by the async lookup for "KGHW" devices,
                        // or by sendCmd when a command is sent.
                        holder.tv_msg.setText(spannableString);
                    } else {
                        holder.iv_header.loadBitmap(boxinItem.friendInfo.friendId, R.drawable.default_avatar, true);
                        String chatMsgStr = boxinItem.lastMsg;
                        SpannableString spannableString = FaceConversionUtil
                                .getInstace()
                                .getExpressionString(context, chatMsgStr, dip_30);
                        holder.tv_msg.setText(spannableString);
                    }
                    // Shows friendId with every "ckrhu_" removed, then overwrites it with the
                    // nickname, likewise stripped, when a nickname is present.
                    holder.tv_name
                            .setText(boxinItem.friendInfo.friendId.replace("ckrhu_", ""));
                    if (StringUtil.isNotNull(boxinItem.friendInfo.nickname)) {
                        holder.tv_name.setText(boxinItem.friendInfo.nickname.replace("ckrhu_", ""));
                    }
                    // lastChatTime must be epoch milliseconds in decimal digits: Long.parseLong
                    // throws on any other text. The literal string "null" is skipped so that the
                    // stored date text is shown instead.
                    if (!StringUtil.isNullOrEmpty(boxinItem.lastChatTime)
                            && !"null".equals(boxinItem.lastChatTime)) {
                        holder.tv_time
                                .setText(DateUtil.yyyy_MM_dd_HHmmss
                                        .format(Long.parseLong(boxinItem.lastChatTime)));
                    } else if (!StringUtil.isNullOrEmpty(boxinItem.date)) {
                        holder.tv_time.setText(boxinItem.date);
                    }

                    // The unread badge is shown only for a positive count; zero or a negative
                    // value hides it.
                    if (boxinItem.friendInfo.getUnreadMsgCount() > 0) {
                        holder.tv_unread_msg_count
                                .setText(String.valueOf(boxinItem.friendInfo.getUnreadMsgCount()));
                        holder.tv_unread_msg_count.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_unread_msg_count.setVisibility(View.GONE);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a view is first inflated;
     * position is rewritten on each bind.
     */
    private class ViewHolder {
        NetWorkImageView2 iv_header;
        TextView tv_name;
        TextView tv_time;
        TextView tv_msg;
        TextView tv_unread_msg_count;
        LinearLayout ll_switch;
        ImageView ivSwitch;
        ProgressBar progress;
        int position;
    }

    private void setCurrentDeviceStatues(FriendInfo friendInfo, ImageView iv) {
        boolean isOn = false;
        if ("KGHW".equals(friendInfo.bigType)) {// 空调： 最新的cmd为开，则为开
            isOn = false;
        } else if ("KG".equals(friendInfo.bigType)) {// 开关： 最新的cmd为开，则为开
            isOn = true;
        }

        if (friendInfo != null && StringUtil.isNotNull(friendInfo.lastInst)) {
            String last_cmd = CmdAction.getCmdAction(friendInfo.lastInst);
            if (StringUtil.isNotNull(last_cmd)) {
                if ("KG".equals(friendInfo.bigType)) {// KG
                    if (last_cmd.length() == 1) {
                        isOn = AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1]
                                .equals(last_cmd);
                    } else {
                        isOn = true;
                    }
                } else {// 空调
                    if (last_cmd.length() != CmdAction.INFRA_INST_LENGTH) {
                        isOn = false;
                    } else {
                        String tempCode = last_cmd.substring(0, 1);
                        if (AirCmdBuilder.CMD_OPEN_OR_CLOSE[0].equals(tempCode)
                                || AirCmdBuilder.CMD_OPEN_OR_CLOSE[2]
                                .equals(tempCode)) {
                            isOn = false;
                        } else {
                            isOn = true;
                        }
                    }
                }
            }
        }
        setSwitch(friendInfo, isOn, iv);
    }

    /**
     * Updates devType and bigType of the first matching row only; bigType decides whether a switch
     * tap goes to sendKGDevice or sendHWDevice.
     */
    public void changeDevType(String friendId, String devType, String infratype, String bigType) {
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                BoxinItem t = dataList.get(i);
                if (t.friendInfo != null && t.friendInfo.friendId.equals(friendId)) {
                    t.friendInfo.devType = devType;
                    t.friendInfo.bigType = bigType;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * devStatusID feeds the icon choice and logo path picked in getLastUsedInfraLogoMap on the
     * next bind.
     */
    public void changeDevStatues(String devID, String devstatus) {
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                BoxinItem t = dataList.get(i);
                if (t.friendInfo != null && t.friendInfo.friendId.equals(devID)) {
                    t.friendInfo.devStatusID = devstatus;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * lastInst is what sendKGDevice and sendHWDevice read to decide the next toggle, so this must
     * be called when a device reports a new instruction.
     */
    public void changeDevSwitch(String devID, String inst) {
        LogUtil.log(MessageAdapter.class, "--- changeDevSwitch");
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                BoxinItem t = dataList.get(i);
                if (t.friendInfo != null && t.friendInfo.friendId.equals(devID)) {
                    t.friendInfo.lastInst = inst;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Matches rows through FriendInfo's equals, via contains and indexOf, and copies devStatusID
     * from the matching entry. Every matching row is updated, and the list is refreshed once, even
     * when nothing matched.
     */
    public void changeDevStatues(List<FriendInfo> tempMsg) {
        if (dataList != null && tempMsg != null) {
            for (int i = 0; i < dataList.size(); i++) {
                BoxinItem t = dataList.get(i);
                if (tempMsg.contains(t.friendInfo)) {
                    t.friendInfo.devStatusID = (tempMsg.get(tempMsg
                            .indexOf(t.friendInfo)).devStatusID);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Updates the nickname of the first row with the same friendId; getView prefers it over the id
     * when it is non-empty.
     */
    public void changeNickName(FriendInfo friendInfo) {
        if (friendInfo != null && dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                FriendInfo t = dataList.get(i).friendInfo;
                if (t != null && friendInfo.friendId.equals(t.friendId)) {
                    t.nickname = friendInfo.nickname;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    private void setSwitch(FriendInfo fi, boolean isOn, ImageView iv) {

        if (isOn) {
            iv.setBackgroundResource(R.drawable.liaotianshezhi_lv);
        } else {
            iv.setBackgroundResource(R.drawable.liaotianshezhi_bai);
        }
    }

    /**
     * Both ids lead to the same toggle; the clicked view's tag must be the ViewHolder, as getView
     * sets on ll_switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_switch:
                doOpenOrClose(v);
                break;

            case R.id.iv_switch:
                doOpenOrClose(v);
                break;
        }
    }

    /**
     * Resolves the tapped row through holder.position, which reflects the most recent bind of that
     * view.
     */
    private void doOpenOrClose(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        FriendInfo friendInfo = dataList.get(holder.position).friendInfo;
        Integer status = requestRecode.get(friendInfo.getFriendId());
        // Ignores taps while a command for this device is in flight; after SUCCEED, FAIL or
        // removal of the entry a new tap is accepted.
        if (status != null && status == STATUES_REQUESTING) {
            return;
        }

        // Only bigType "KG" and "KGHW" send anything; any other value only writes a log line.
        if ("KG".equals(friendInfo.bigType)) {
            sendKGDevice(friendInfo, holder.position, holder.ivSwitch, holder.tv_msg);
        } else if ("KGHW".equals(friendInfo.bigType)) {
            sendHWDevice(friendInfo, holder.position, holder.ivSwitch, holder.tv_msg);
        } else {
            LogUtil.log("说好的设备类型呢！！！");
        }

    }

    /**
     * Toggles between the two entries of CMD_OPEN_OR_CLOSE_KG. The animation starts only when
     * lastInst equals index 0. With a null lastInst nothing is sent and the device is not marked
     * REQUESTING.
     */
    public void sendKGDevice(final FriendInfo friendInfo, int position, final ImageView iv, final TextView tv) {
        String s = AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1];
        if (friendInfo.lastInst != null) {
            String lastInst = friendInfo.lastInst;
            String inst;
            if (AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0].equals(lastInst)) {
                inst = AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1];
                iv.setBackgroundResource(R.drawable.progress_round_test);
                AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
                ad.start();
            } else {
                inst = AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0];
            }
            requestRecode.put(friendInfo.getFriendId(), STATUES_REQUESTING);
            // The instruction itself travels as the actionID with an empty inst, and
            // getShowStringByCode's non-"6" branch compares it with CMD_OPEN_OR_CLOSE_KG[1] to
            // label the message.
            sendCmd(inst, "", friendInfo.friendId, tv);
        }
    }

    /**
     * Builds a six-part instruction sent under actionID "6". Unlike sendKGDevice, this always
     * marks the device REQUESTING and sends, even when lastInst is null.
     */
    public void sendHWDevice(final FriendInfo friendInfo, int position, final ImageView iv, final TextView tv) {

        // Sent as is when lastInst is null or not INFRA_INST_LENGTH long.
        String inst = "100800";
        if (friendInfo.lastInst != null) {
            String lastInst = friendInfo.lastInst;
            if (lastInst.length() == CmdAction.INFRA_INST_LENGTH) {
                if (lastInst.startsWith(AirCmdBuilder.CMD_OPEN_OR_CLOSE[0])) {
                    // Keeps every character of lastInst after the first and puts
                    // CMD_OPEN_OR_CLOSE[1] in front, so only the leading code changes and the
                    // other settings are sent again.
                    inst = AirCmdBuilder.CMD_OPEN_OR_CLOSE[1] + lastInst.substring(1, lastInst.length());
                    iv.setBackgroundResource(R.drawable.progress_round_test);
                    AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
                    ad.start();

                } else {
                    // Any other valid-length lastInst is answered with CMD_OPEN_OR_CLOSE[0]
                    // followed by "FFFFF"; the old settings are not reused.
                    inst = AirCmdBuilder.CMD_OPEN_OR_CLOSE[0] + "FFFFF";
                }
            }
        }
        requestRecode.put(friendInfo.getFriendId(), STATUES_REQUESTING);

        sendCmd("6", inst, friendInfo.friendId, tv);

    }

    /**
     * Requires the caller to have marked devId REQUESTING; every path below ends by removing that
     * entry or posting SUCCEED or FAIL through postRequestStatus.
     */
    private void sendCmd(final String actionID, final String inst, final String devId, final TextView tv) {
        // Removing the entry right away, on the main thread, lets the user tap the switch again
        // once the network is back.
        if (!NetUtil.isNetDeviceAvailable(context)) {
            ToastUtil.showToast(context, R.string.network_is_not_available);
            requestRecode.remove(devId);
        } else {
            // The row shows the command's description at once, before any reply arrives.
            String msg = getShowStringByCode(actionID, inst, false);
            tv.setText(msg);

            // A new pool is created for each command, and the Runnable below runs on one of its
            // threads, off the main thread.
            ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
            cachedThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // Records the outgoing command in the chat history first, so it is stored even
                    // if the request below fails.
                    saveMsgMime(getShowStringByCode(actionID, inst, false), devId);

                    SoftApplication softApplication = (SoftApplication) context
                            .getApplicationContext();

                    // Only devID, actionID, inst and the sender's user id vary; the other fields
                    // are fixed for every device command.
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "AEA0");
                    jb.put("sender", softApplication.getUserInfo().user_id);
                    jb.put("IMGroup", "");
                    jb.put("duration", "");
                    jb.put("devID", devId);
                    jb.put("actionID", actionID);
                    jb.put("inst", inst);
                    jb.put("exeTime", "");
                    String result = HttpRequestUtil
                            .requestPostForDeviceControl(jb.toJSONString());
                    // An empty response counts as a timeout: FAIL is posted and a "请求超时" message
                    // is stored as a reply, which also sends the refresh broadcast in saveMsg.
                    if (StringUtil.isNullOrEmpty(result)) {// 请求超时，并不知道执行结果
                        postRequestStatus(devId, STATUES_REQUEST_FAIL);

                        saveMsg("请求超时", devId);
                    } else {
                        HashMap<String, String> request = new HashMap<>();
                        request.put("sdid", devId);
                        // 获取最新的设备状态
                        String devstatus;
                        try {
                            // A body that is not JSON leaves devstatus null, which falls into the
                            // follow-up query below instead of aborting.
                            devstatus = JSONObject.parseObject(result).getString("DevStatus");
                        } catch (Exception e) {
                            e.printStackTrace();
                            devstatus = null;
                        }
                        // Only DevStatus "A002" in the POST reply counts as done without a second
                        // request.
                        if ("A002".equals(devstatus)) {
                            if ("6".equals(actionID)) {
                            }

                            postRequestStatus(devId, STATUES_REQUEST_SUCCEED);
                            parseResult(result, devId);
                        } else {
                            // For any other status the device is queried with a GET; only an empty
                            // answer counts as failure. parseResult still receives the POST reply,
                            // the GET reply being checked only for emptiness.
                            String requestGetForDevice = HttpRequestUtil.requestGetForDevice(request, softApplication);
                            if (StringUtil.isNullOrEmpty(requestGetForDevice)) {// 请求超时，并不知道执行结果
                                saveMsg("请求超时", devId);

                                postRequestStatus(devId, STATUES_REQUEST_FAIL);
                            } else {
                                if ("6".equals(actionID)) {
                                }
                                postRequestStatus(devId, STATUES_REQUEST_SUCCEED);
                                parseResult(result, devId);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Turns an action and instruction into the text shown in the chat row. For actionID "6" the
     * instruction is read as one leading on/off code followed by four setting codes, each looked
     * up through AirCmdBuilder.getStrCode.
     */
    private String getShowStringByCode(String actionId, String inst, boolean isForShow) {
        StringBuilder sb = new StringBuilder();
        if ("6".equals(actionId)) {
            String last_cmd;
            // Empty or wrong-length input falls back to "000800"; the substrings below reach index
            // 6, which that fallback has.
            if (StringUtil.isNullOrEmpty(inst)
                    || inst.length() != CmdAction.INFRA_INST_LENGTH) {
                last_cmd = "000800";
            } else {
                last_cmd = inst;
            }
            String tempCode = last_cmd.substring(0, 1);
            // With isForShow set, no on/off word is added and the settings are always listed, even
            // for an "off" code.
            if (isForShow) {// 显示的时候去除开/关的文字
                // do nothing
            } else {
                // An "off" code (CMD_OPEN_OR_CLOSE index 0 or 2) returns just "关" with no
                // settings.
                if (AirCmdBuilder.CMD_OPEN_OR_CLOSE[0].equals(tempCode)
                        || AirCmdBuilder.CMD_OPEN_OR_CLOSE[2].equals(tempCode)) {
                    sb.append("关");
                    return sb.toString();
                }

                sb.append("开_");
            }

            // Example for "000800" with isForShow: getStrCode(2,"0") + "_" + getStrCode(3,"08") +
            // "_" + getStrCode(4,"0") + "_" + getStrCode(5,"0").
            tempCode = last_cmd.substring(1, 2);
            sb.append(AirCmdBuilder.getStrCode(2, tempCode) + "_");
            tempCode = last_cmd.substring(2, 4);
            sb.append(AirCmdBuilder.getStrCode(3, tempCode) + "_");
            tempCode = last_cmd.substring(4, 5);
            sb.append(AirCmdBuilder.getStrCode(4, tempCode) + "_");
            tempCode = last_cmd.substring(5, 6);
            sb.append(AirCmdBuilder.getStrCode(5, tempCode));
        } else {
            // Any actionID other than "6" is labelled "开" only when it equals
            // CMD_OPEN_OR_CLOSE_KG[1]; every other value gives "关".
            if (AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(actionId)) {
                sb.append("开");
            } else {
                sb.append("关");
            }
        }

        return sb.toString();
    }

    /**
     * Called on the worker thread. Stores any reply text and then re-broadcasts the returned
     * device status as if it were a status push, so receivers of that action update the device.
     */
    private void parseResult(String result, String fid) {
        try {
            JSONObject jb = JSONObject.parseObject(result);
            String devstatus = jb.getString("DevStatus");
            String devid = jb.getString("devID");

            String rtn = jb.getString("RTN");
            // The reply text is stored under the devID in the response, not under fid. If "msg" is
            // missing, the exception is caught below and the status broadcast is skipped.
            if ("AEB0".equals(rtn)) {
                String content = jb.getJSONObject("msg").getString("Content");
                saveMsg(content, devid);
            }
            // The status is forwarded only when the response names the same device the command was
            // sent to.
            if (StringUtil.isNotNull(devstatus) && StringUtil.isNotNull(fid)
                    && fid.equals(devid)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uptime", DateUtil.yyyyMMddHHmmss.format(new Date(System.currentTimeMillis())));
                jsonObject.put("devStatus", devstatus);
                jsonObject.put("CMD", "N0A0");
                jsonObject.put("devID", fid);
                // Sent with Constants.PERMISSION_IM_PUSH, so only receivers holding that
                // permission get it.
                Intent intent = new Intent("com.action.im.push.statues");
                intent.putExtra("body", jsonObject.toJSONString());
                context.sendBroadcast(intent, Constants.PERMISSION_IM_PUSH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores msg as a reply from the device, with flag "1", updates the friend's send state and
     * last chat time, and broadcasts a refresh. Runs on sendCmd's worker thread.
     */
    private void saveMsg(String msg, String devId) {
        String openFireUid = SoftApplication.softApplication.getOpenFireUid();
        AppDataBaseHelper appDataBaseHelper = AppDataBaseHelper.getInstance(context);
        appDataBaseHelper.saveChatRecordInfo(db, openFireUid,
                devId, "0", getDate(), "", msg, "1", "", System.currentTimeMillis() + "", "");
        appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, devId);
        appDataBaseHelper.updateFriendInfoLastChatTime(db, openFireUid, devId);
        sendBroadcast();
    }

    /**
     * Same record as saveMsg but with msg in the other message argument and flag "0", marking it
     * as the user's own command. It sends no broadcast; the one sent later by saveMsg or the push
     * covers the refresh.
     */
    private void saveMsgMime(String msg, String devId) {
        String openFireUid = SoftApplication.softApplication.getOpenFireUid();
        AppDataBaseHelper appDataBaseHelper = AppDataBaseHelper.getInstance(context);
        appDataBaseHelper.saveChatRecordInfo(db, openFireUid,
                devId, "0", getDate(), msg, "", "0", "", System.currentTimeMillis() + "", "");
        appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, devId);
        appDataBaseHelper.updateFriendInfoLastChatTime(db, openFireUid, devId);
    }

    /**
     * Same format as the lastChatTime display in getView.
     */
    private String getDate() {
        return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
    }

    /**
     * Every write to requestRecode happens on the main thread, where getView and doOpenOrClose
     * read it, so the HashMap is never touched from the worker thread.
     */
    private void postRequestStatus(final String devId, final int status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                requestRecode.put(devId, status);
            }
        });
    }

    /**
     * Lets other screens reload the conversation list after a reply has been stored.
     */
    private void sendBroadcast() {
        Intent intent = new Intent("com.broadcast.boxin");
        context.sendBroadcast(intent);
    }

    /**
     * 获取最后一次使用遥控器的logo和遥控器类型
     *
     * @param devID
     */
    public void getLastUsedInfraLogoMap(final int position, final ImageView iv, final TextView tv, final String devID, final String devStatueID) {
        // Reads the device's last-used remote data from the database on a new thread. It emits one
        // logo path when a logo map exists, otherwise bigType, devType and lastInst, and the UI
        // applies whichever form arrives.
        Observable.create(new Observable.OnSubscribe<String[]>() {
            @Override
            public void call(Subscriber<? super String[]> subscriber) {
                FamilyPanelBean deviceLastUsed = CommonUtil.getDeviceLastUsed(db, devID);
                // With no stored record the error path only logs, so the row keeps the header and
                // text set in getView.
                if (deviceLastUsed == null) {
                    subscriber.onError(new Exception());
                    return;
                }

                String[] result;
                HashMap<String, String> logoMap = deviceLastUsed.getLogoMap();
                // The logo path is chosen by devStatueID from the map; an empty map is treated
                // like no map at all.
                if (null != logoMap && !logoMap.isEmpty()) {
                    result = new String[]{CommonUtil.getLogoPath(devStatueID, logoMap)};
                } else {
                    result = new String[]{deviceLastUsed.getBigType(), deviceLastUsed.getDevType(), deviceLastUsed.getLastInst()};
                }


                String str = "";
                for (int i = 0; i < result.length; i++) {
                    str += result[i] + " - ";
                }
                LogUtil.log(getClass(), "result : " + str);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String[]>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.log(getClass(), "未找到相关的设备红外信息");
                    }

                    @Override
                    public void onNext(String[] result) {
                        // iv's tag is always an Integer here, since getView sets either -1 or the
                        // position. A mismatch means the view has been recycled for another row,
                        // and the result is dropped.
                        if (position == (Integer) iv.getTag()) {
                            // A one-element array holds a logo path loaded by Picasso with the
                            // socket icon as placeholder and on error; three elements hold the
                            // type triple.
                            if (result.length == 1) {
                                Picasso.with(context).load(result[0])
                                        .placeholder(R.drawable.mydevice_chazuo_n).error(R.drawable.mydevice_chazuo_n)
                                        .into(iv);

                            } else if (result.length == 3) {
                                // For "KGHW" devices the last instruction replaces the row text,
                                // listing the settings without an on/off word, since isForShow is
                                // true.
                                if ("KGHW".equals(result[0])) {
                                    String chatMsgStr = getShowStringByCode("6", result[2], true);
                                    tv.setText(chatMsgStr);
                                }
                                int imageDefault = DeviceTypeUtil.getDeviceIcon(context, devStatueID, result[1], result[0]);
                                iv.setImageResource(imageDefault);
                            }
                        }
                    }

                });
    }
}
