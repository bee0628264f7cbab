/*
 * Lists timing entries (TimingBean) as rows, choosing each row's text from the entry's time2
 * value, and lets the user tick rows in order. Ticked entries are kept in indexArray in the order
 * they were ticked, and that order gives the 1-based number shown beside each ticked row. getView,
 * onClick, isCheckAll and both deleteItem methods read or change indexArray, and every change is
 * reported by size through OnItemNumChangeListener. Deleting goes through AppDataBaseHelper on the
 * writable database opened in the constructor, then drops the entries from both dataList and
 * indexArray.
 */
package cn.eldario.sz.chat.adapter;

import android.annotation.SuppressLint;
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
import cn.eldario.sz.util.StringUtil;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class ModeAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Rows shown by the adapter, null until setDataList is called (getCount then returns 0). It is
     * the caller's list itself, so removals made by deleteItem also change the caller's list.
     */
    private List<TimingBean> dataList;
    /**
     * Told the selection count after each selection change; it may stay null, and every call site
     * checks for that first.
     */
    private OnItemNumChangeListener listener;
    /**
     * 上下文对象
     */
    private Context mcontext;


    protected AppDataBaseHelper appDataBaseHelper;
    /**
     * Opened once in the constructor and passed to deleteChatDeviceTiming by both deleteItem
     * methods.
     */
    protected SQLiteDatabase db;

    // 用于保存选中索引
    private ArrayList<TimingBean> indexArray;

    @SuppressLint("UseSparseArrays")
    public ModeAdapter(Context context) {
        mcontext = context;
        // Selection starts empty. It holds TimingBean objects rather than positions, so the
        // numbering stays with the entries when rows are deleted and positions shift.
        indexArray = new ArrayList<TimingBean>();
        appDataBaseHelper = AppDataBaseHelper.getInstance(context);
        db = appDataBaseHelper.getWritableDatabase();
    }


    public List<TimingBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<TimingBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (dataList != null) {
            count = dataList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds a row, reusing the ViewHolder kept in a recycled view's tag so findViewById runs only
     * when a new row is inflated.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.modelxml_item, parent, false);
            holder.modelxml_item_time_tv = (TextView) convertView.findViewById(R.id.modelxml_item_time_tv);
            holder.modelxml_item_mode_tv = (TextView) convertView.findViewById(R.id.modelxml_item_mode_tv);
            holder.modelxml_item_sustain_tv = (TextView) convertView.findViewById(R.id.modelxml_item_sustain_tv);
            holder.modelxml_item_checkbox = (CheckBox) convertView.findViewById(R.id.modelxml_item_checkbox);
            holder.modelxml_item_linear = (LinearLayout) convertView.findViewById(R.id.modelxml_item_linear);
            holder.modelxml_item_update = (TextView) convertView.findViewById(R.id.modelxml_item_update);
            holder.modelxml_item_delete = (TextView) convertView.findViewById(R.id.modelxml_item_delete);

            holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);//下标

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TimingBean bb = dataList.get(position);
        String time = bb.getTime1();
        // Hidden first and shown again only in the duration branch, because a recycled row may
        // still show it from another entry.
        holder.modelxml_item_sustain_tv.setVisibility(View.GONE);
        // time2 holds either a kind marker (CERT, DELAY or IMME) or, in any other case, a value
        // that the else branch turns into a shutdown line.
        if ("CERT".equals(bb.getTime2())) {
            holder.modelxml_item_time_tv.setText(bb.getTime1());
            setNextShow(holder, bb);
        } else if ("DELAY".equals(bb.getTime2())) {
            holder.modelxml_item_time_tv.setText(mcontext.getString(R.string._set_dev_delay) + bb.getTime1());
            setNextShow(holder, bb);
        } else if ("IMME".equals(bb.getTime2())) {
            holder.modelxml_item_time_tv.setText(mcontext.getString(R.string._set_dev_immediately));
            setNextShow(holder, bb);
        } else {
            // For other time2 values the row shows the start time from time1, the mode details,
            // and a shutdown time in the sustain line.
            holder.modelxml_item_sustain_tv.setVisibility(View.VISIBLE);
            holder.modelxml_item_time_tv.setText(String.format(mcontext.getString(R.string._set_dev_execute) + "%s", time));
            holder.modelxml_item_mode_tv.setText(bb.getMode() + " " + bb.getTemperature() + " " + bb.getWind_speed() + " " + bb.getWind_direction());
            String duration = bb.getTime2();
            // A time2 containing ':' is already a clock time and is shown as is; otherwise it is a
            // count added to the second part of time1.
            if (duration.contains(":")) {
                holder.modelxml_item_sustain_tv.setText(String.format(mcontext.getString(R.string._set_dev_shutdown) + "%s", bb.getTime2()));
            } else {
                String hoursandmin = bb.getTime1();
                int hourss = 0;
                int seconds = 0;
                // With a null or empty time1 the parsing is skipped and both parts stay 0.
                if (hoursandmin != null && !"".equals(hoursandmin)) {
                    String[] ss = hoursandmin.split(":");
                    hourss = Integer.parseInt(ss[0]);
                    seconds = Integer.parseInt(ss[1]) + Integer.parseInt(duration);
                    // Worked example: time1 "08:50" and time2 "15" give 50 + 15 = 65, which is
                    // above 59, so 65 / 60 = 1 is carried into the first part (8 becomes 9) and 65
                    // % 60 = 5 remains.
                    if (seconds > 59) {
                        hourss += seconds / 60;
                        seconds = seconds % 60;
                    }
                }
                // Each part goes through StringUtil.addZreoIfLessThanTen and the two are joined
                // with ':' for the shutdown line.
                String time2 = StringUtil.addZreoIfLessThanTen(hourss) + ":" + StringUtil.addZreoIfLessThanTen(seconds);
                holder.modelxml_item_sustain_tv.setText(String.format(mcontext.getString(R.string._set_dev_shutdown) + "%s", time2));

            }

        }

        // Recorded on every bind because recycled views move between positions; onClick reads it
        // through the checkbox tag to find the entry.
        holder.position = position;
        holder.modelxml_item_checkbox.setTag(holder);
        holder.modelxml_item_checkbox.setOnClickListener(this);

        // indexArray decides the tick state: the entry's isCheck is overwritten from it, and the
        // number shown is the entry's place in indexArray plus one. ArrayList.contains and indexOf
        // compare using TimingBean.equals.
        if (indexArray.contains(bb)) {
            holder.tv_index.setVisibility(View.VISIBLE);
            holder.tv_index.setText(indexArray.indexOf(bb) + 1 + "");
            bb.setIsCheck(true);
            holder.modelxml_item_checkbox.setChecked(bb.getIsCheck());
        } else {
            holder.tv_index.setVisibility(View.GONE);
            bb.setIsCheck(false);
            holder.modelxml_item_checkbox.setChecked(bb.getIsCheck());
        }
        // Entries whose bigtype is KG show no mode line.
        if ("KG".equals(bb.getBigtype())) {
            holder.modelxml_item_mode_tv.setVisibility(View.GONE);
        } else {
            holder.modelxml_item_mode_tv.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Appends the action wording after the time text that getView has already set. For KGHW
     * entries the shutdown or execute string depends on whether code starts with "0", and the mode
     * line is filled in. For other entries a comma is added, then the execute string when code is
     * "2" and the shutdown string otherwise.
     */
    private void setNextShow(ViewHolder holder, TimingBean bb) {
        if ("KGHW".equals(bb.getBigtype())) {
            if (bb.getCode().startsWith("0")) {
                holder.modelxml_item_time_tv.append(mcontext.getString(R.string._set_dev_shutdown));
                holder.modelxml_item_mode_tv.setVisibility(View.GONE);
            } else {
                holder.modelxml_item_time_tv.append(mcontext.getString(R.string._set_dev_execute));
            }
            holder.modelxml_item_mode_tv.setText(bb.getMode() + " " + bb.getTemperature() + " " + bb.getWind_speed() + " " + bb.getWind_direction());
        } else if ("2".equals(bb.getCode())) {
            holder.modelxml_item_time_tv.append(",");
            holder.modelxml_item_time_tv.append(mcontext.getString(R.string._set_dev_execute));
        } else {
            holder.modelxml_item_time_tv.append(",");
            holder.modelxml_item_time_tv.append(mcontext.getString(R.string._set_dev_shutdown));
        }
    }

    /**
     * Row views cached per inflated row; position is rewritten on each bind so click handling
     * resolves the current entry.
     */
    class ViewHolder {
        TextView modelxml_item_time_tv, modelxml_item_mode_tv, modelxml_item_sustain_tv;
        LinearLayout modelxml_item_linear;
        CheckBox modelxml_item_checkbox;
        TextView modelxml_item_update, modelxml_item_delete;
        int position;
        TextView tv_index;
    }

    public void setOnItemNumChangeListener(OnItemNumChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 选择条目的时候调用的监听方法
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The checkbox carries its row's ViewHolder as its tag, set in getView. A CheckBox has
        // already toggled when its click listener runs, so isChecked() is the new state.
        ViewHolder holder = (ViewHolder) v.getTag();
        CheckBox cb = (CheckBox) v;
        dataList.get(holder.position).setIsCheck(cb.isChecked());

        // indexArray is updated before the number is computed below, so a newly ticked entry gets
        // the last number.
        changeIndex(cb.isChecked(), holder.position);

        // Ticking only touches this row, since the other rows keep their numbers. Unticking
        // redraws the whole list because every entry ticked after it moves up one: with A, B, C
        // numbered 1, 2, 3, unticking A makes B 1 and C 2.
        if (cb.isChecked()) {
            holder.tv_index.setVisibility(View.VISIBLE);
            // 计算带有索引值的标识
            TimingBean timingBean = dataList.get(holder.position);
            holder.tv_index.setText(indexArray.indexOf(timingBean) + 1 + "");

            // 开启动画
            startAnimation(holder.tv_index, holder.modelxml_item_checkbox);

        } else {
            notifyDataSetChanged();
        }

        if (listener != null) {
            listener.onNumChanged(getSelectNum());
        }
    }

    /**
     * 点击全选按钮的时候调用的方法
     *
     * @param isCheck
     */
    public void isCheckAll(boolean isCheck) {
        // Walks the rows in list order, so when nothing was selected before, select-all numbers
        // the rows 1, 2, 3 down the list. Entries that were already ticked keep their earlier
        // places, and unticking all empties indexArray.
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

    /**
     * 获取选中的条目数
     *
     * @return
     */
    public int getSelectNum() {
        // The count is the size of indexArray, not the number of beans with isCheck set.
        return indexArray.size();
    }

    /**
     * 删除数据库中的单条定时,并从列表和选中集合中移除
     */
    public void deleteItem(String t_id, int position) {
        // The entry at position is removed from the selection and the list only when the database
        // reports success; position must be a valid index of dataList.
        Boolean deleteResult = appDataBaseHelper.deleteChatDeviceTiming(db, t_id);
        if (deleteResult) {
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
     * Deletes every ticked entry from the database and from the list, whatever each delete call
     * returns, then clears the selection.
     */
    public void deleteItem() {
        int len = indexArray.size();
        for (int i = 0; i < len; i++) {
            TimingBean index = indexArray.get(i);
            appDataBaseHelper.deleteChatDeviceTiming(db, index.getT_id());
            dataList.remove(index);
        }
        // Cleared after the loop rather than during it, because the loop indexes into indexArray
        // up to its starting size.
        indexArray.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onNumChanged(getSelectNum());
        }
    }

    // 用于计算索引的方法
    private void changeIndex(boolean checked, Integer position) {
        // position is an index into dataList. Adding is skipped when the entry is already present,
        // so select-all never gives an entry two numbers.
        TimingBean timingBean = dataList.get(position);
        if (checked) {
            if (!indexArray.contains(timingBean)) {
                indexArray.add(timingBean);
            }
        } else {
            // 移除
            indexArray.remove(timingBean);
        }
    }

    // 用于获取索引值的方法
    public ArrayList<TimingBean> getIndexArray() {
        // Returns the adapter's own list, not a copy, so changes made by the caller alter the
        // numbering shown.
        return indexArray;
    }

    // 清空选中集合并刷新
    public void clearIndexArray() {
        // The refresh is needed so that rows drop their tick and number.
        indexArray.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onNumChanged(getSelectNum());
        }
    }

    private void startAnimation(View view, View checkBox) {
        // Scales the number badge from half to full size on both axes together over 600 ms with a
        // bouncing ease, as feedback when a row is ticked.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1.0f)
        );
        set.setDuration(600);

        BounceInterpolator interpolator = new BounceInterpolator();
        set.setInterpolator(interpolator);
        set.start();
    }

    /**
     * Receives the selection size after ticking, select-all, deletion and clearing.
     */
    public interface OnItemNumChangeListener {
        void onNumChanged(int num);
    }

}
