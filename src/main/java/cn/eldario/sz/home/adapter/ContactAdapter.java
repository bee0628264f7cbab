/*
 * Feeds a ListView of contacts held as FriendInfo entries, showing a header above the first row of
 * each run with the same sortChar when that value is the device-category string or "家人". Rows
 * whose mood is "1101" get their icon from a database lookup that runs off the main thread in
 * getLastUsedInfraLogoMap, and other rows load an avatar by name. The update methods find an entry
 * by friendId, change it in place and call notifyDataSetChanged. The adapter owns its list,
 * because setDataList copies the rows it is given.
 */
package cn.eldario.sz.home.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.cacheimage2.NetWorkImageView2;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.home.sort.bean.BaseModel;
import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 可分组联系人列表适配器
 */
public class ContactAdapter<T extends BaseModel> extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Readable database opened once in the constructor; the background lookups in
     * getLastUsedInfraLogoMap read from it.
     */
    private SQLiteDatabase db;
    private Context context;
    private List<FriendInfo> dataList; // 联系人列表数据
    /**
     * Sort key of the row before the one being bound; getView resets it on every call, so it
     * carries nothing from one row to the next.
     */
    private String lastSort = "";

    public ContactAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.db = AppDataBaseHelper.getInstance(context).getReadableDatabase();
        this.context = context;
        dataList = new ArrayList<>();
    }

    /**
     * Copies the rows, so later changes to the caller's list do not reach the adapter; null is
     * ignored and the old rows stay. No refresh is triggered here, so the caller has to call
     * notifyDataSetChanged.
     */
    public void setDataList(List<FriendInfo> dataList) {
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void removeItem(T t) {
        dataList.remove(t);
        this.notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only for a freshly inflated row; recycled rows reuse the
        // holder stored in the tag, which is why every branch below sets visibility both ways.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_contact, parent, false);
            holder = new ViewHolder();
            holder.divider = convertView.findViewById(R.id.divider);
            holder.tv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_header = (NetWorkImageView2) convertView.findViewById(R.id.iv_header);
            holder.ll_up = (LinearLayout) convertView.findViewById(R.id.item_up);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // 取当前条目
            FriendInfo t = dataList.get(position);
            // 取上一条的分类
            if (position == 0) {
                // The header decision compares each row with the previous one: with the device
                // string D, the sortChars [D, D, 家人] show headers on rows 0 and 2 only. Row 0
                // compares against "", so its header shows whenever its sortChar qualifies.
                lastSort = "";
            } else if (position > 0) {
                lastSort = dataList.get(position - 1).sortChar;
            }

            // 判断是否需要显示分组
            if (lastSort.equals(t.sortChar)) {
                // 设置分组不显示
                holder.tv_sort.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            } else {
                // Only the device category and 家人 get a visible header; any other new sortChar, or
                // a null one, keeps it hidden.
                if (context.getString(R.string.text_device).equals(t.sortChar) || "家人".equals(t.sortChar)) {
                    holder.tv_sort.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.tv_sort.setText(t.sortChar);
                } else {
                    // 设置分组不显示
                    holder.tv_sort.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                }
            }
            holder.ll_up.setVisibility(View.VISIBLE);

            // Shows nickname if set, otherwise name, with every "ckrhu_" removed; for example,
            // name "ckrhu_lamp" with no nickname shows "lamp".
            holder.tv_name.setText(StringUtil.isNullOrEmpty(t.nickname) ? t.name.replace("ckrhu_", "") : t.nickname.replace("ckrhu_", ""));
            if ("1101".equals(t.mood)) {
                // Tagging the ImageView with its position lets the async callback check that the
                // view was not recycled for another row before setting the image. -1 marks rows
                // that take no async result.
                holder.iv_header.setTag(position);
                // 根据设备状态ID和设备ID获取红外数据信息
                getLastUsedInfraLogoMap(position, holder.iv_header, t.friendId, t.devStatusID);
            } else {
                holder.iv_header.setTag(-1);
                holder.iv_header.loadBitmap(t.name, R.drawable.default_avatar, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 出问题了
        }

        return convertView;
    }

    /***
     * 移除设备
     * @param friendId
     */
    public void removeFriendById(String friendId) {
        // Removes only the first entry with a matching friendId; at the first null entry the scan
        // ends without removing anything.
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                FriendInfo t = dataList.get(i);
                if (t == null) {
                    return;
                }
                if (t.friendId.equals(friendId)) {
                    dataList.remove(i);
                    this.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * 修改设备红外型号
     */
    public void changeDevType(String friendId, String devType, String infratype, String bigType) {
        if (dataList == null) {
            return;
        }
        for (int x = 0; x < dataList.size(); x++) {
            FriendInfo t = dataList.get(x);
            if (t == null) {
                continue;
            }

            if (t.friendId.equals(friendId)) {
                // Updates the first entry whose friendId matches, in place, and refreshes the
                // list.
                t.devType = devType;
                t.bigType = bigType;
                notifyDataSetChanged();
                return;
            }
        }
    }


    /**
     * 修改设备状态
     */
    public void changeDevStatues(String friendId, String devStatues) {
        if (dataList == null) {
            return;
        }
        for (int x = 0; x < dataList.size(); x++) {
            FriendInfo t = dataList.get(x);
            if (t == null) {
                continue;
            }
            if (t.friendId.equals(friendId)) {
                t.devStatusID = devStatues;
                notifyDataSetChanged();
                LogUtil.log("刷新设备状态");
                return;
            }
        }
    }

    /**
     * 改变设备昵称
     */
    public void changeNickName(FriendInfo friendInfo) {
        if (friendInfo == null) {
            return;
        }
        if (dataList == null) {
            return;
        }
        for (int x = 0; x < dataList.size(); x++) {
            FriendInfo t = dataList.get(x);
            if (t == null) {
                continue;
            }
            // Matching uses friendInfo.friendId, and only nickname is copied onto the stored
            // entry.
            if (friendInfo.friendId.equals(t.friendId)) {
                t.nickname = friendInfo.nickname;
                notifyDataSetChanged();
                return;
            }
        }
    }


    /***
     * 取得设备状态
     *
     * @param deviceId 设备ID
     * @return
     */
    public String getDeviceStatues(String deviceId) {
        // Returns the devStatusID of the first entry whose friendId equals deviceId, which may
        // itself be null. An empty id or no match gives ""; null entries and null ids are skipped.
        if (!StringUtil.isNullOrEmpty(deviceId)) {
            String status = "";
            for (int i = 0; i < dataList.size(); i++) {
                FriendInfo t = dataList.get(i);
                if (t == null) {
                    continue;
                }
                if (t.friendId == null) {
                    continue;
                }
                if (t.friendId.equals(deviceId)) {
                    status = t.devStatusID;
                    break;
                }
            }
            return status;
        } else {
            return "";
        }
    }

    /**
     * 添加新的好友数据，排在设备类和家人类的下面
     *
     * @param friendInfo
     */
    public void addNewFriend(FriendInfo friendInfo) {
        if (friendInfo == null)
            return;
        if (dataList == null)
            dataList = new ArrayList<>();
        // index counts the leading run of entries whose mood is "1101" or "1012", and the new
        // friend is inserted right after it: moods [1101, 1012, a, b] give index 2. Only the first
        // entry after that run is compared with friendInfo, and if they are equal nothing is
        // added.
        int index = 0;
        int count = dataList.size();
        for (int x=0;x<count;x++){
            FriendInfo mFriendInfo = dataList.get(x);
            if ("1101".equals(mFriendInfo.mood) || "1012".equals(mFriendInfo.mood)){
                index++;
                continue;
            }else {
                if (mFriendInfo.equals(friendInfo)) return;
                break;
            }
        }

        dataList.add(index, friendInfo);
        this.notifyDataSetChanged();

    }


    /**
     * Holds the row's child views in the convertView tag, so lookups happen once per inflated row.
     */
    private class ViewHolder {
        TextView tv_sort;
        TextView tv_name;
        NetWorkImageView2 iv_header;
        LinearLayout ll_up;
        View divider;

    }

    /**
     * Runs the lookup on a new thread and delivers the result on the main thread. A non-empty logo
     * map yields one element, the logo path for devStatueID; otherwise it yields two, bigType then
     * devType. If there is no last-used record, onError only logs and the image is left as it was.
     */
    public void getLastUsedInfraLogoMap(final int position, final ImageView iv, final String devID, final String devStatueID) {
        Observable.create(new Observable.OnSubscribe<String[]>() {
            @Override
            public void call(Subscriber<? super String[]> subscriber) {
                FamilyPanelBean deviceLastUsed = CommonUtil.getDeviceLastUsed(db, devID);
                if (deviceLastUsed == null) {
                    subscriber.onError(new Exception());
                    return;
                }
                HashMap<String, String> logoMap = deviceLastUsed.getLogoMap();
                String[] result;
                if (logoMap != null && !logoMap.isEmpty()) {
                    result = new String[]{CommonUtil.getLogoPath(devStatueID, logoMap)};
                } else {
                    result = new String[]{deviceLastUsed.getBigType(), deviceLastUsed.getDevType()};
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String[]>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.log(getClass(), "未找到相关的设备红外信息");
            }

            @Override
            public void onNext(String[] result) {
                // Skipped when the view has been rebound to another position in the meantime. A
                // length of 1 makes Picasso load the path with the device icon as placeholder and
                // error image; a length of 2 sets the local icon chosen from devType and bigType.
                if (position == ((Integer) iv.getTag()).intValue()) {
                    if (result.length == 1) { //远程控制logo
                        int bm = DeviceTypeUtil.getDeviceIcon(context, devStatueID, null, "KG");
                        Picasso.with(context).load(result[0]).placeholder(bm).error(bm).into(iv);
                    } else if (result.length == 2) {//本地控制图标
                        int imageDefault = DeviceTypeUtil.getDeviceIcon(context, devStatueID, result[1], result[0]);
                        iv.setImageResource(imageDefault);
                    }
                }

            }
        });
    }
}
