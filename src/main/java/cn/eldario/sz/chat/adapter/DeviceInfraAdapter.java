/*
 * Lists family panel entries in a RecyclerView, each showing its name and a delete button. A tap
 * on the button passes the row's position and entry to the registered OnDeleteClickListener. The
 * caller then removes the row with removeItem. The Context is held only weakly.
 */
package cn.eldario.sz.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.widget.FButton;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeviceInfraAdapter extends RecyclerView.Adapter<DeviceInfraAdapter.MViewHolder> {

    private final WeakReference<Context> contextWeakReference;
    private List<FamilyPanelBean> dataList;

    public DeviceInfraAdapter(Context context) {
        contextWeakReference = new WeakReference<>(context);
    }

    public void setDataList(List<FamilyPanelBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = contextWeakReference.get();
        if (context == null) {
            return null;
        } else {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_device_infra, parent, false);
            return new MViewHolder(convertView);
        }
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        LogUtil.log(getClass(), "position : " + position);
        FamilyPanelBean familyPanelBean = dataList.get(position);
        holder.tvInfraName.setText(familyPanelBean.getInfraName());
        // The position is read back from the tag at click time, so it reflects the latest bind
        // rather than the captured argument.
        holder.fBtn.setTag(position);
        holder.fBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                LogUtil.log(getClass(), "delete position " + position);
                if (listener != null) {
                    // The adapter removes nothing itself; the listener decides, for example by
                    // calling removeItem.
                    listener.onDeleteClicked(position,dataList.get(position));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 删除
     *
     * @param position 下标
     */
    public void removeItem(int position) {
        dataList.remove(position);
        // The range change that follows makes the rows after the removed one rebind, so their
        // button tags get their new positions; without it, a later tap would report a stale index.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }


    class MViewHolder extends RecyclerView.ViewHolder {

        TextView tvInfraName;
        FButton fBtn;

        public MViewHolder(View itemView) {
            super(itemView);
            findView();

        }

        private void findView() {
            tvInfraName = (TextView) itemView.findViewById(R.id.tv_infra_name);
            fBtn = (FButton) itemView.findViewById(R.id.f_btn);
        }
    }

    private OnDeleteClickListener listener;

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteClickListener {
        void onDeleteClicked(int position,FamilyPanelBean fpb);
    }
}
