/*
 * Renders one device's line chart row of daily consumption, with the device name followed by a
 * price total over all points. Data, colours and device id come in through the constructor.
 * showMoney sets the price factor that both the chart and the total read at bind time, so it must
 * be set before getView to get non-zero prices. Views are recycled through a ViewHolder.
 */
package cn.eldario.sz.home.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.util.LineChartSetting;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineChartItem extends ChartItem {

    private ArrayList<String> xValues;

    private List<Float> historyPower;

    private String circleColor;

    private String lineColor;

    private String devName;

    private boolean isShow;

    private Context mContext;

    /**
     * Price per kWh; it stays 0 until showMoney is called, which makes the appended total 0.00.
     */
    private float coef;

    private String city;

    private String devId;

    public LineChartItem(String devName, ArrayList<String> xValues, List<Float> historyPower, String circleColor,
            String lineColor, Context context, String devId) {
        super(xValues, historyPower, context);
        this.mContext = context;
        this.xValues = xValues;
        this.historyPower = historyPower;
        this.circleColor = circleColor;
        this.lineColor = lineColor;
        this.devName = devName;
        this.devId = devId;
    }

    /**
     * Returns the list held by the item, the one passed to the constructor.
     */
    public List<Float> getHistoryPower() {
        return historyPower;
    }

    @Override
    public int getItemType() {
        return TYPE_LINECHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder;

        // Only a fresh view is inflated and given a holder; recycled views reuse the tag.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(R.layout.list_item_linechart, null);
            holder.chart = (LineChart) convertView.findViewById(R.id.chart);

            holder.lineChartSetting = new LineChartSetting(mContext, holder.chart);
            holder.lineChartSetting.initShowStyle("0.00");
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.tv_price_unit = (TextView) convertView.findViewById(R.id.tv_price_unit);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // setText comes before append, so each bind replaces the name instead of stacking a second
        // total onto it.
        holder.tv_name.setText(devName);
        holder.lineChartSetting.setData(xValues, historyPower, circleColor, lineColor, true, coef);
        holder.lineChartSetting.showUnit(c.getString(R.string._unit_kwh));
        holder.tv_name.append(String.format(mContext.getString(R.string._seven_all), getSeventPrice()));
        // Unit and price-unit labels are hidden in single-device rows.
        holder.tv_price_unit.setVisibility(View.GONE);
        holder.tv_unit.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * 获取七天总价格
     * @return
     */
    private String getSeventPrice() {
        // Sums each value times coef, for example [1, 2, 3] with coef 0.5 gives 3.00; Locale.CHINA
        // keeps a dot as the decimal separator whatever the device locale.
        float totalPrice = 0.0f;
        for (int i = 0; i < historyPower.size(); i++) {
            totalPrice += (historyPower.get(i) * coef);
        }
        return String.format(Locale.CHINA, "%.2f", totalPrice);
    }

    private static class ViewHolder {
        LineChart chart;
        TextView tv_name;
        TextView tv_unit;
        TextView tv_price_unit;
        LineChartSetting lineChartSetting;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public String getDevId() {
        return devId;
    }

    /**
     * Stores the price factor read by getView and getSeventPrice.
     */
    public void showMoney(float coef) {
        this.coef = coef;
    }

    public void setShowMoney(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public boolean equals(Object o) {
        // A MultiLineChartItem never equals this item. Any other LineChartItem is compared by
        // devId.
        return !(o instanceof MultiLineChartItem) && o instanceof LineChartItem
                && devId.equals(((LineChartItem) o).devId);
    }

}
