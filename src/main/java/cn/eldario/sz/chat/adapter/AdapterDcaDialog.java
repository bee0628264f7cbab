/*
 * Single-choice list adapter whose selection lives in selectedPosition, and getView checks the
 * radio button of that row alone. The caller changes the choice with setChoiceItem, refreshes the
 * list to redraw it, and reads the choice back with getSelectedPosition.
 */
package cn.eldario.sz.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.bean.LvBKV;

import java.util.List;

/**
 * 交互式对话框的单选列表：每行显示选项的 key，选中的一行打勾。默认选中第一行。
 */
public class AdapterDcaDialog extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<LvBKV> dataList;
    /**
     * No range check is done, so a position outside the list leaves every row unchecked.
     */
    private int selectedPosition = 0;

    public AdapterDcaDialog(Context context, List<LvBKV> dataList) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 选中一行，调用者随后刷新列表
     */
    public void setChoiceItem(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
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
        // Views are reused through the ViewHolder tag, so the text and the checked state are both
        // set on every call, whichever row the view showed before.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dca_dialog, parent, false);
            holder = new ViewHolder();
            holder.tvKey = (TextView) convertView.findViewById(R.id.tv_key);
            holder.rbChoice = (RadioButton) convertView.findViewById(R.id.rb_choice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LvBKV bkv = dataList.get(position);
        // Falls back to the value when the key is null.
        holder.tvKey.setText(bkv.getKey() == null ? bkv.getValue() : bkv.getKey());
        holder.rbChoice.setChecked(position == selectedPosition);
        return convertView;
    }

    static class ViewHolder {
        TextView tvKey;
        RadioButton rbChoice;
    }
}
