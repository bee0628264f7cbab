/*
 * Supplies device icons to a wheel view, one view per FamilyPanelBean, drawing either a server
 * logo through Picasso or a built-in icon. Inflated views are cached in viewMap under a key that
 * addItem shifts, so views made before an insertion at the front stay tied to their items. Logo
 * URLs are built from the server address and port in shared preferences, always for the online
 * status.
 */
package cn.eldario.sz.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.widget.wheelview.adapter.AbstractWheelAdapter;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LIconAdapter extends AbstractWheelAdapter {

    private List<FamilyPanelBean> dataList;
    private Context context;
    /**
     * Counts the items inserted at the front since the last setDataList; subtracting it from an
     * index gives a stable cache key.
     */
    private int indexOffset = 0;
    /**
     * Maps the shifted index to the view inflated for that item, so a view is reused for the same
     * item instead of taking the wheel's cachedView.
     */
    private HashMap<Integer, View> viewMap;
    private int IMAGE_WIDTH, IMAGE_HEIGHT;
    /**margin*/
    private int margin_5;
    final LinearLayout.LayoutParams params;

    public LIconAdapter(Context context) {
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,IMAGE_HEIGHT);
        this.context = context;
        viewMap = new HashMap<>();
        IMAGE_WIDTH =DensityUtil.dip2px(context,35);
        IMAGE_HEIGHT= DensityUtil.dip2px(context,35);
        margin_5 = DensityUtil.dip2px(context,5);
    }

    /**
     * 设置view的显示数据
     *
     * @param dataList 数据源
     */
    public void setDataList(List<FamilyPanelBean> dataList) {
        indexOffset = 0;
        this.dataList = dataList;
    }

    /**
     * @return 获得数据源
     */
    public List<FamilyPanelBean> getDataList() {
        return dataList;
    }

    public void addItem(FamilyPanelBean fpb) {
        dataList.add(0, fpb);
        // After one insertion the old first item sits at index 1 and keeps key 1 - 1 = 0, while
        // the new item gets key -1 and a new view.
        indexOffset++;
        notifyDataChangedEvent();
    }

    /**
     * Decodes the resource and scales it to the 35 dp square measured in the constructor,
     * recycling the full-size bitmap unless scaling returned that same object.
     */
    private Bitmap loadImage(int id) {
        //加载原图片资源
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        //压缩到指定宽高
        Bitmap zoombitmap = Bitmap.createScaledBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT, true);
        //回收原图片资源
        if (zoombitmap != bitmap) {
            bitmap.recycle();
        }
        return zoombitmap;
    }

    @Override
    public int getItemsCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = viewMap.get(index-indexOffset);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_vertical_gallery, parent, false);
            viewMap.put(index - indexOffset, view);
        }
        FamilyPanelBean item = getItem(index);
        HashMap<String, String> logoMap = item.getLogoMap();

        ImageView img = (ImageView) view.findViewById(R.id.iv);

        // Server logos are used only when the map has entries and the big type is not "KGHW"; the
        // placeholder and error images keep a plug icon visible while loading or on failure.
        if (logoMap != null && logoMap.size() > 0&&!"KGHW".equals(item.getBigType())) {
            img.setImageResource(R.drawable.mydevice_chazuo_n);
            Picasso.with(context).load(getLogoPath("A003", logoMap)).placeholder(R.drawable.mydevice_chazuo_n).error(R.drawable.mydevice_chazuo_n).into(img);
        } else {
            // The icon lookup uses the fixed status "A003", the same status used for logo URLs.
            int imageDefault = DeviceTypeUtil.getDeviceIcon(context, "A003", item.getDevType(), item.getBigType());
            img.setImageResource(imageDefault);
        }
        // The tag stores the absolute index, not the shifted cache key.
        view.setTag(index);
        return view;
    }

    public String getLogoPath(String devStatus, HashMap<String, String> logoMap) {
        String key = "off";
        // A002 maps to "off", A003 to "onl", A004 to "act", and anything else falls back to "off".
        if ("A002".equals(devStatus)) {
            key = "off";
        } else if ("A003".equals(devStatus)) {
            key = "onl";
        } else if ("A004".equals(devStatus)) {
            key = "act";
        }
        SharedPrefHelper sharedPrefHelper = SharedPrefHelper.getInstance();
        String serverAddress = sharedPrefHelper.getServerAddress();
        String serverPort = sharedPrefHelper.getServerAddressPort();
        String img = logoMap.get(key);
        return StringUtil.isNullOrEmpty(img) ? null : String.format(Locale.CHINA, "http://%s:%s/%s", serverAddress, serverPort, img);
    }

    public FamilyPanelBean getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }
}
