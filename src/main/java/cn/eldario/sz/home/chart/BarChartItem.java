/*
 * Renders one device's bar chart row in a list, with a coloured box that compares today against
 * yesterday either as a percentage or as a money amount. The constructor stores the axis values
 * and the signed percentage. showMoney and setShowMoney must be called before getView if money is
 * wanted, since getView reads coef and isShow on each bind. Rows reuse inflated views through a
 * ViewHolder, and items are equal by device id.
 */
package cn.eldario.sz.home.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.util.BarChartSetting;

import com.github.mikephil.charting.charts.BarChart;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BarChartItem extends ChartItem {

    private ArrayList<String> xVals;

    private ArrayList<Float> yVals;

    /**
     * Price factor that turns consumption into money; it stays 0 until showMoney is called.
     */
    private float coef;

    private String devName;

    private int  powerUpOrDown ;

    private String devId;

    private boolean isShow;

    private Context context;

    private DecimalFormat floatFormat;

    private String strLess = "今天可能比昨\r\n天节电@NUM%为\r\n环保做了贡献";
    private String strMore = "注意~\r\n今天可能比昨\r\n天多耗电@NUM%";
    
    private String strLessPrice = "今天可能比昨\r\n天节省@NUM为\r\n环保做了贡献";
    private String strMorePrice = "注意~\r\n今天可能比昨\r\n天多花费@NUM";
    
    private String city;

    public BarChartItem(String devName, ArrayList<String> xVals, ArrayList<Float> yVals, int powerUpOrDown,
            Context context, String devId) {
        super(xVals, yVals, null);
        this.xVals = xVals;
        this.yVals = yVals;
        this.devName = devName;
        this.powerUpOrDown = powerUpOrDown;
        this.devId = devId;
        this.context = context;
        floatFormat = new DecimalFormat("#0.00");
    }

    @Override
    public int getItemType() {
        return TYPE_BARCHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder;

        // Only a fresh view is inflated and given a holder; recycled views already carry the
        // holder as their tag.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(R.layout.list_item_barchart, null);
            holder.chart = (BarChart) convertView.findViewById(R.id.chart);
            
            holder.chartSetting = new BarChartSetting(holder.chart);
            holder.chartSetting.initShowStyle("0.00");
            holder.tv_devname = (TextView) convertView.findViewById(R.id.tv_devname);
            holder.fr_power = (FrameLayout) convertView.findViewById(R.id.fr_power);
            holder.tv_power = (TextView) convertView.findViewById(R.id.tv_power);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_power.setLines(3);
        // -1 and 0 hide the comparison box. Positive means more use, negative means less.
        if(powerUpOrDown != -1 && powerUpOrDown != 0){
            holder.fr_power.setVisibility(View.VISIBLE);
            if(powerUpOrDown > 0){
                if (isShow) {
                    // Money is the third y value times coef, for example 1.5 × 0.6 formatted with
                    // #0.00 gives 0.90, followed by the _tv_price string; yVals needs at least
                    // three entries here.
                    Float money = yVals.get(2) * coef;
                    holder.tv_power.setText(strMorePrice.replace("@NUM", floatFormat.format(money)
                            + String.format(context.getString(R.string._tv_price), "")));
                } else {
                    holder.tv_power.setText(strMore.replace("@NUM", ""+powerUpOrDown));
                }
                holder.tv_power.setTextColor(context.getResources().getColor(R.color._history_power_circle_color));
            }else if(powerUpOrDown < 0){
                if (isShow) {
                    Float money = yVals.get(2) * coef;
                    holder.tv_power.setText(strLessPrice.replace("@NUM", floatFormat.format(money)
                            + String.format(context.getString(R.string._tv_price), "")));
                } else {
                    // Math.abs drops the minus sign, so -12 shows as 12 in the savings text.
                    holder.tv_power.setText(strLess.replace("@NUM", ""+Math.abs(powerUpOrDown)));
                }
                holder.tv_power.setTextColor(context.getResources().getColor(R.color.text_color_green));
            }
        }else{
            holder.fr_power.setVisibility(View.INVISIBLE);
        }
        
        // With money on, the setData overload that takes coef is used, so the chart scales by the
        // same factor as the text.
        if (isShow) {
        	holder.chartSetting.setData(xVals, yVals, true, coef);
        } else {
        	holder.chartSetting.setData(xVals, yVals, true);
        }
        holder.tv_devname.setText(devName);

        return convertView;
    }

    private static class ViewHolder {
        BarChart chart;
        TextView tv_devname;
        FrameLayout fr_power;
        TextView tv_power;
        BarChartSetting chartSetting;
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
     * Only stores the price factor; the display switches on setShowMoney.
     */
    public void showMoney(float coef) {
        this.coef = coef;
    }

    public void setShowMoney(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BarChartItem)) {
            return false;
        }
        BarChartItem mBarChartItem = (BarChartItem) o;
		// Compared by devId only, matching hashCode, so two items for one device are equal
		// whatever their data.
		return devId.equals(mBarChartItem .devId);
    }

    @Override
    public int hashCode() {
        return devId == null ? 0 : devId.hashCode();
    }
}
