/*
 * Renders a combined line chart row for all devices: each device's daily consumption is added
 * point by point into one series, and the name line shows that total times the electricity price.
 * Callers build it with the x labels, feed each device through addData, then bind with getView.
 * Tapping the price label forwards to an OnElecPriceClickListener. The summed series is the first
 * list in historyPower, created zero-filled by the constructor, so addData relies on it having one
 * slot per x label.
 */
package cn.eldario.sz.home.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.util.LineChartSetting;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultiLineChartItem extends ChartItem implements View.OnClickListener {

    public String devId;

    private ArrayList<String> xValues;

    /**
     * The running total is its first list; the shown methods never add a second list after
     * construction.
     */
    private List<List<Float>> historyPower;

    private float priceUnit;

    private boolean isShow;

    private ArrayList<Integer> circleColor;

    private ArrayList<Integer> lineColor;

    private String devName = "所有设备";

    private OnElecPriceClickListener listener;

    private Context mContext;

    public MultiLineChartItem(ArrayList<String> xValues, Context context) {
        super(xValues, null, context);
        this.mContext = context;
        this.xValues = xValues;
        historyPower = new ArrayList<List<Float>>();
        createFirstYValue();
        this.devName = context.getString(R.string._all_devices);

        circleColor = new ArrayList<>();

        lineColor = new ArrayList<>();

    }
    /**
     * Zeroes the existing total when there is one series, otherwise appends a new zero list of
     * xValues length; calling it again after addData clears the sums in place.
     */
    public void createFirstYValue(){
    	int size = xValues.size();
    	if (historyPower.size() == 1) {
            List<Float> list = historyPower.get(0);
            for (int i = 0; i < size; i++) {
                list.set(i, 0.0f);
            }
        } else {
            ArrayList<Float> arrayList = new ArrayList<Float>();
            for (int i = 0; i < size; i++) {
                arrayList.add(0.0f);
            }
            historyPower.add(arrayList);
        }
    }
    

    @Override
    public int getItemType() {
        return TYPE_MULTI_LINCHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(R.layout.list_item_linechart, null);
            holder.chart = (LineChart) convertView.findViewById(R.id.chart);
            holder.lineChartSetting = new LineChartSetting(mContext, holder.chart);
            holder.lineChartSetting.initShowStyle("0.00");
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price_unit = (TextView) convertView.findViewById(R.id.tv_price_unit);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(devName);
        holder.tv_price_unit.setText("");
        // The price label shows the current unit price and is the click target for onClick.
        holder.tv_unit.setText(String.format(mContext.getString(R.string._price_now), priceUnit));
        holder.tv_unit.setOnClickListener(this);
        holder.lineChartSetting.showUnit(mContext.getString(R.string._unit_kwh));
        holder.tv_name.append(String.format(mContext.getString(R.string._seven_all), getSevenPower()));

        // The colour arrays come from the lists filled in addData, with entries added on each
        // accepted call.
        holder.lineChartSetting.setData(xValues, historyPower, circleColor.toArray(new Integer[circleColor.size()]),
                lineColor.toArray(new Integer[circleColor.size()]), true, priceUnit);

        return convertView;
    }

    /**
     * 获取所有耗电量乘以电价的总额
     * @return
     */
    private String getSevenPower() {
        // Adds every value of every series, then multiplies once by priceUnit: totals [2.5, 3] at
        // 0.5 give 2.75, formatted with two decimals.
        float totalPower = 0.0f;
        for (int i = 0; i < historyPower.size(); i++) {
            List<Float> list = historyPower.get(i);
            // 多条折线,每条折线耗电量
            for (int j = 0; j < list.size(); j++) {
                totalPower += list.get(j);
            }

        }
        return String.format(Locale.CHINA, "%.2f", totalPower * priceUnit);
    }

    private static class ViewHolder {
        LineChart chart;
        TextView tv_name;
        TextView tv_price_unit;
        TextView tv_unit;
        LineChartSetting lineChartSetting;
    }

    /**
     * 
     * @param data y轴
     */

    public void addData(List<Float> data) {
        isShow = false;
        // Data whose length differs from the x labels is ignored entirely, colours included, and
        // null is ignored too.
        if (data != null && data.size() == xValues.size()) {

            // 合并数据
            List<Float> totalPower = historyPower.get(0);
            // Point-wise merge into the total, for example [0, 0] plus [1.5, 2] gives [1.5, 2],
            // and a later [1, 1] gives [2.5, 3].
            for (int i = 0; i < data.size(); i++) {
                Float temp = totalPower.get(i);
                temp += data.get(i);
                totalPower.set(i, temp);
            }

            /** 为每条折线设置颜色 */
            int size = historyPower.size();
            // Appends one circle and one line colour per series on every accepted call, so the
            // colour lists grow with the number of devices added.
            for (int i = 0; i < size; i++) {
                circleColor.add(Color.parseColor(LineChartSetting.colors[2]));
                lineColor.add(Color.parseColor(LineChartSetting.colors[1]));

            }
        }

    }

    /**
     * 
     * @param data y轴
     * @param priceUnit 电价
     */
    public void addData(List<Float> data, float priceUnit) {
        // priceUnit is set before merging, so the next bind uses it for both the chart and the
        // total.
        this.priceUnit = priceUnit;
        isShow = true;
        addData(data);
    }

    public void setOnElecPriceClickListener(OnElecPriceClickListener listener) {
        this.listener = listener;
    }

    public boolean isListenerNull() {
        return listener == null;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set; isListenerNull lets callers check before
        // registering one.
        if (listener != null) {
            listener.onElecPriceClicked();
        }
    }

    public interface OnElecPriceClickListener {
        void onElecPriceClicked();
    }

}
