/*
 * Lists timing entries as checkable rows and tracks which rows are selected, in the order they
 * were checked. getView builds each row's text from the entry's time kind, time value and mode. It
 * shows a 1-based badge taken from the entry's place in the selection list. onClick, isCheckAll,
 * clearIndexArray and the two deleteItem methods all change that selection list, refresh the rows
 * as needed and then report the new selected count to the listener. Deletions go to the database
 * through the helper before the entries are dropped from the list.
 */
package cn.eldario.sz.chat.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.bean.TimingBean;
import cn.eldario.sz.framework.db.AppDataBaseHelper;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class CTimeListAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context mContext;
    private ModeAdapter.OnItemNumChangeListener listener;
    private List<TimingBean> dataList;
    /**
     * Selected entries in the order they were checked. The badge number is the entry's index here
     * plus 1, and getSelectNum is its size. contains, indexOf and remove match entries by
     * TimingBean equality.
     */
    private ArrayList<TimingBean> indexArray;
    protected AppDataBaseHelper appDataBaseHelper;
    protected SQLiteDatabase db;

    /**
     * The writable database is opened once here and reused by both deleteItem methods.
     */
    public CTimeListAdapter(Context context) {
        this.mContext = context;
        indexArray = new ArrayList<>();
        appDataBaseHelper = AppDataBaseHelper.getInstance(mContext);
        db = appDataBaseHelper.getWritableDatabase();
    }

    public List<TimingBean> getDataList() {
        return dataList;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged and without clearing indexArray, so
     * the caller must refresh the view, and earlier selections stay counted.
     */
    public void setDataList(List<TimingBean> dataList) {
        this.dataList = dataList;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.modelxml_item, parent, false);
            holder.modelxml_item_time_tv = (TextView) convertView.findViewById(R.id.modelxml_item_time_tv);
            holder.modelxml_item_mode_tv = (TextView) convertView.findViewById(R.id.modelxml_item_mode_tv);
            holder.modelxml_item_sustain_tv = (TextView) convertView.findViewById(R.id.modelxml_item_sustain_tv);
            holder.modelxml_item_checkbox = (CheckBox) convertView.findViewById(R.id.modelxml_item_checkbox);
            holder.modelxml_item_linear = (LinearLayout) convertView.findViewById(R.id.modelxml_item_linear);
            holder.modelxml_item_update = (TextView) convertView.findViewById(R.id.modelxml_item_update);
            holder.modelxml_item_delete = (TextView) convertView.findViewById(R.id.modelxml_item_delete);
            holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);

            holder.modelxml_item_mode_tv.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TimingBean bb = dataList.get(position);

        bb.getTime1();

        holder.modelxml_item_sustain_tv.setVisibility(View.GONE);

        // The time kind picks the format: CERT shows time1 as it is, DELAY puts a fixed prefix
        // before time1, and IMME shows fixed text with no time.
        if ("CERT".equals(bb.getTime2())) {
            holder.modelxml_item_time_tv.setText(bb.getTime1());
        } else if ("DELAY".equals(bb.getTime2())) {
            holder.modelxml_item_time_tv.setText("延迟" + bb.getTime1());
        } else if ("IMME".equals(bb.getTime2())) {
            holder.modelxml_item_time_tv.setText("立即");
        }

        // Appends the mode after the time text, so time1 "08:00" with CERT and mode "X" gives
        // "08:00,执行X".
        holder.modelxml_item_time_tv.append(String.format(",执行%s",bb.getMode()));

        // The position and the holder are stored again on every bind because recycled rows move;
        // onClick reads both back from the checkbox tag.
        holder.position = position;
        holder.modelxml_item_checkbox.setTag(holder);
        holder.modelxml_item_checkbox.setOnClickListener(this);
        // The checked state comes from indexArray, not from the entry's own flag, and the flag is
        // overwritten to match. For example, the third entry selected shows badge "3".
        if (indexArray.contains(bb)) {
            holder.tv_index.setVisibility(View.VISIBLE);
            holder.tv_index.setText("" + (indexArray.indexOf(bb) + 1));
            bb.setIsCheck(true);
            holder.modelxml_item_checkbox.setChecked(bb.getIsCheck());
        } else {
            holder.tv_index.setVisibility(View.GONE);
            bb.setIsCheck(false);
            holder.modelxml_item_checkbox.setChecked(bb.getIsCheck());
        }
        return convertView;
    }

    private void setNextShow(ViewHolder holder, TimingBean bb) {
    }

    public void setOnItemNumChangeListener(ModeAdapter.OnItemNumChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        CheckBox cb = (CheckBox) v;
        dataList.get(holder.position).setIsCheck(cb.isChecked());
        changeIndex(cb.isChecked(), holder.position);
        // Checking only adds to the end of the list, so only this row's badge needs setting.
        // Unchecking can shift the numbers of later rows (unchecking #1 turns #2 into #1), so
        // every row is refreshed.
        if (cb.isChecked()) {
            holder.tv_index.setVisibility(View.VISIBLE);
            TimingBean timingBean = dataList.get(holder.position);
            holder.tv_index.setText(indexArray.indexOf(timingBean) + 1 + "");
            startAnimation(holder.tv_index, holder.modelxml_item_checkbox);
        } else {
            notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onNumChanged(getSelectNum());
        }
    }

    /**
     * When checking all, entries that are already selected keep their numbers, and the rest follow
     * in list order. Unchecking all empties the selection.
     */
    public void isCheckAll(boolean isCheck) {
        for (int i = 0; i < dataList.size(); i++) {
            TimingBean timingBean = dataList.get(i);
            timingBean.setIsCheck(isCheck);
            changeIndex(isCheck, i);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onNumChanged(getSelectNum());
        }
    }

    public int getSelectNum() {
        return indexArray.size();
    }

    /**
     * The database row is removed first. The entry leaves the selection and the list only if the
     * helper reports success, and position must index the current dataList.
     */
    public void deleteItem(String t_id, int position) {
        Boolean deleted = appDataBaseHelper.deleteChatDeviceTiming(db, t_id);
        if (deleted) {
            TimingBean timingBean = dataList.get(position);
            indexArray.remove(timingBean);
            getDataList().remove(timingBean);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onNumChanged(getSelectNum());
            }
        }
    }

    /**
     * Deletes every selected entry. The entry is removed from dataList whatever the database call
     * returns, and then the selection is emptied.
     */
    public void deleteItem() {
        int len = indexArray.size();
        for (int i = 0; i < len; i++) {
            TimingBean index = indexArray.get(i);
            appDataBaseHelper.deleteChatDeviceTiming(db, index.getT_id());
            dataList.remove(index);
        }
        indexArray.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onNumChanged(getSelectNum());
        }
    }

    /**
     * The contains check stops an entry from being added twice. Removing an entry that isn't
     * selected changes nothing.
     */
    private void changeIndex(boolean b, Integer position) {
        TimingBean timingBean = dataList.get(position);
        if (b) {
            if (!indexArray.contains(timingBean)) {
                indexArray.add(timingBean);
            }
        } else if (!b) {
            indexArray.remove(timingBean);
        }
    }

    /**
     * Returns the live list, so any change a caller makes alters the adapter's selection directly.
     */
    public ArrayList<TimingBean> getIndexArray() {
        return indexArray;
    }

    /**
     * The entries' own check flags are only reset when getView rebinds them after the refresh.
     */
    public void clearIndexArray() {
        indexArray.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onNumChanged(getSelectNum());
        }
    }

    /**
     * Grows the badge from half size to full size over 600 ms with a bounce.
     */
    private void startAnimation(View view, View checkBox) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f));
        set.setDuration(600);
        BounceInterpolator interpolator = new BounceInterpolator();
        set.setInterpolator(interpolator);
        set.start();
    }

    /**
     * Caches a row's child views; position is the row the holder was last bound to.
     */
    class ViewHolder {
        TextView modelxml_item_time_tv, modelxml_item_sustain_tv, modelxml_item_mode_tv;
        LinearLayout modelxml_item_linear;
        CheckBox modelxml_item_checkbox;
        TextView modelxml_item_update, modelxml_item_delete, tv_index;
        int position;
    }
}
