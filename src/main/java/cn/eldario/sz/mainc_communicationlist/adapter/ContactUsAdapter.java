/*
 * Fills a list with the nickname of each FriendInfo and makes each row's image open
 * ChatForServiceActivity for a customer service chat. The service ID is built from the IM address
 * in SharedPrefHelper at the moment the image is tapped, and the row's FriendInfo travels with the
 * intent. The list given to setDatalist is held by reference.
 */
package cn.eldario.sz.mainc_communicationlist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.activity.ChatForServiceActivity;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;

import java.util.List;

public class ContactUsAdapter extends BaseAdapter {

    private List<FriendInfo> datalist;
    private Context mcontext;

    public ContactUsAdapter(Context context) {
        this.mcontext = context;
    }


    public List<FriendInfo> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<FriendInfo> datalist) {
        this.datalist = datalist;
    }

    @Override
    public int getCount() {
        int size = 0;
        // Returns 0 for a null or empty list, so no rows show until data is set.
        if (null != datalist && datalist.size() != 0) {
            size = datalist.size();
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated, then kept in the ViewHolder tag
        // for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(
                    R.layout.contactus_item, null);
            holder.contactus_item_tv = (TextView) convertView
                    .findViewById(R.id.contactus_item_tv);
            holder.contactus_item_iv = (ImageView) convertView.findViewById(R.id.contactus_item_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (datalist != null) {
            FriendInfo inf = datalist.get(position);
            holder.contactus_item_tv.setText(inf.getNickname());
            // A new listener is set on each bind, so a recycled row opens the chat for its current
            // position rather than the one it was first built for.
            holder.contactus_item_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both FRIENDID and user get "customerservice_lv@" followed by this address,
                    // and fromPage marks the source as CONTACTUS.
                    String ApartmentId = SharedPrefHelper.getInstance().getIMAddress();
                    Intent intent = new Intent(mcontext, ChatForServiceActivity.class);
                    intent.putExtra("FRIENDID", "customerservice_lv@" + ApartmentId);
                    intent.putExtra("user", "customerservice_lv@" + ApartmentId);
                    intent.putExtra("username", "控控服务");
                    intent.putExtra("FriendInfo", datalist.get(position));
                    intent.putExtra("fromPage", "CONTACTUS");
                    mcontext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        TextView contactus_item_tv;
        ImageView contactus_item_iv;
    }
}
