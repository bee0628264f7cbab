/*
 * Keeps an ordered list of ChartItem objects, each of which builds its own view. Whenever the
 * pricing mode changes, it pushes a price coefficient into every item. The mode is held in
 * isShowMoney, price and priceMap. Each public setter changes them and then calls refreshPrice,
 * while addItem and addMultiItem price only the new item. getCoef turns the mode and an item's
 * city into the number handed to that item.
 */
package cn.eldario.sz.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.eldario.sz.home.chart.BarChartItem;
import cn.eldario.sz.home.chart.ChartItem;
import cn.eldario.sz.home.chart.LineChartItem;
import cn.eldario.sz.home.chart.MultiLineChartItem;
import cn.eldario.sz.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用电统计图表列表：第一项为全部设备的折线图(addMultiItem)，其后为各设备的图表(addItem)。
 * 显示电量时数值原样显示；显示电费时数值乘以设备所在城市的电价，
 * 城市没有电价时用"默认电价"，再没有时用构造时给的电价。
 */
public class UsedChartAdapter extends BaseAdapter {

    private static final String DEFAULT_PRICE_KEY = "默认电价";

    /**
     * ChartItem 的三种类型：柱状图、单条折线、多条折线
     */
    private static final int VIEW_TYPE_COUNT = 3;

    private Context context;

    private List<ChartItem> dataList;

    private MultiLineChartItem multiItem;

    private String price;

    private HashMap<String, String> priceMap;

    private boolean isShowMoney = false;

    public UsedChartAdapter(Context context, String price) {
        this.context = context;
        this.price = price;
        dataList = new ArrayList<>();
    }

    /**
     * 显示电量
     */
    public void setPriceMap() {
        isShowMoney = false;
        priceMap = null;
        refreshPrice();
    }

    /**
     * 所有设备按同一电价显示电费
     */
    public void setPriceMap(String price) {
        // The map is cleared so that getCoef falls through to this single price for every item.
        this.price = price;
        isShowMoney = true;
        priceMap = null;
        refreshPrice();
    }

    /**
     * 按城市电价显示电费
     */
    public void setPriceMap(HashMap<String, String> priceMap) {
        isShowMoney = true;
        this.priceMap = priceMap;
        refreshPrice();
    }

    /**
     * 预估用电(柱状图)显示电量
     */
    public void setPredictPriceMap() {
        setPriceMap();
    }

    /**
     * 预估用电(柱状图)按城市电价显示电费
     */
    public void setPredictPriceMap(HashMap<String, String> priceMap) {
        setPriceMap(priceMap);
    }

    public void addMultiItem(MultiLineChartItem item) {
        // The old multi item is removed first, so only one all-device chart remains and it goes
        // back to index 0.
        if (multiItem != null) {
            dataList.remove(multiItem);
        }
        multiItem = item;
        dataList.add(0, item);
        setItemPrice(item);
        notifyDataSetChanged();
    }

    public MultiLineChartItem getMultiItem() {
        return multiItem;
    }

    /**
     * 同一设备的图表已存在时替换它
     */
    public void addItem(ChartItem item) {
        // indexOf relies on ChartItem.equals, so an item is replaced only when that method treats
        // the two items as equal.
        int index = dataList.indexOf(item);
        if (index >= 0) {
            dataList.set(index, item);
        } else {
            dataList.add(item);
        }
        setItemPrice(item);
        notifyDataSetChanged();
    }

    /**
     * 清除各设备的图表，全部设备的折线图保留(由调用方清零)
     */
    public void clearAll() {
        dataList.clear();
        // The multi item is added back so the list still starts with it after clearing.
        if (multiItem != null) {
            dataList.add(multiItem);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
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
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemType must return 0, 1 or 2 to match getViewTypeCount, or ListView recycling
        // breaks.
        return dataList.get(position).getItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each item builds or reuses its own view; the adapter only passes on the recycled view
        // and the parent's context.
        return dataList.get(position).getView(position, convertView, parent.getContext());
    }

    private void refreshPrice() {
        for (ChartItem item : dataList) {
            setItemPrice(item);
        }
        notifyDataSetChanged();
    }

    private void setItemPrice(ChartItem item) {
        if (item instanceof MultiLineChartItem) {
            // 只设置电价，不加数据
            ((MultiLineChartItem) item).addData(null, getCoef(null));
        } else if (item instanceof LineChartItem) {
            LineChartItem lineChartItem = (LineChartItem) item;
            // Each item looks up its own city, so items in different cities can get different
            // coefficients. The coefficient is set before the display flag.
            lineChartItem.showMoney(getCoef(lineChartItem.getCity()));
            lineChartItem.setShowMoney(isShowMoney);
        } else if (item instanceof BarChartItem) {
            BarChartItem barChartItem = (BarChartItem) item;
            barChartItem.showMoney(getCoef(barChartItem.getCity()));
            barChartItem.setShowMoney(isShowMoney);
        }
    }

    /**
     * 显示电量时为1，显示电费时为城市电价
     */
    private float getCoef(String city) {
        if (!isShowMoney) {
            // Showing energy uses a coefficient of 1, so the values pass through unchanged.
            return 1f;
        }
        String cityPrice = null;
        // Example with money shown: a map of {A: "0.6", 默认电价: "0.5"} and a stored price of "0.4"
        // gives 0.6 for city A, and 0.5 for city B or for no city. Once the map is null, every
        // item gets 0.4.
        if (priceMap != null) {
            if (StringUtil.isNotNull(city)) {
                cityPrice = priceMap.get(city);
            }
            if (StringUtil.isNullOrEmpty(cityPrice)) {
                cityPrice = priceMap.get(DEFAULT_PRICE_KEY);
            }
        }
        if (StringUtil.isNullOrEmpty(cityPrice)) {
            cityPrice = price;
        }
        try {
            return Float.parseFloat(cityPrice);
        } catch (NumberFormatException e) {
            // A price that cannot be parsed yields 0, so money figures show as zero.
            e.printStackTrace();
            return 0f;
        }
    }
}
