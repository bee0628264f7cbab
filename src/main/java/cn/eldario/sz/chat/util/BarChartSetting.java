/*
 * Wraps an MPAndroidChart BarChart. The constructor sets the no-data text, initShowStyle fixes the
 * value format and clears the description, and setData groups the values into stacked bars, scaled
 * by coef.
 */
package cn.eldario.sz.chat.util;

import android.graphics.Color;

import cn.eldario.sz.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图设置：每个横轴位置一根柱子，值多于横轴位置时按顺序分组叠加，
 * 如横轴[昨日, 今日]、值[a, b, c, d]：昨日为a叠b，今日为c叠d
 */
public class BarChartSetting {

    private BarChart mChart;

    /**
     * setData hands the current formatter to the data set, so values use the format from the last
     * initShowStyle call before setData.
     */
    private ValueFormatter mFormatter;

    public BarChartSetting(BarChart chart) {
        this.mChart = chart;
        mChart.setNoDataText(chart.getContext().getString(R.string.home_chart_no_data));
    }

    /**
     * 数值显示格式，如 "0.00" 显示两位小数
     */
    public void initShowStyle(String pattern) {
        final DecimalFormat format = new DecimalFormat(pattern);
        mFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return format.format(value);
            }
        };
        mChart.setDescription("");
    }

    public void setData(List<String> xValues, List<Float> yValues, boolean showValues) {
        // A coef of 1 shows the values unscaled.
        setData(xValues, yValues, showValues, 1f);
    }

    /**
     * 每个值乘以coef(电价)后显示
     */
    public void setData(List<String> xValues, List<Float> yValues, boolean showValues, float coef) {
        // perBar is the number of stacked segments per bar, using integer division with both sizes
        // kept at least 1. With 2 labels and 5 values, perBar is 2; bars get values 0–1 and 2–3,
        // and the fifth value is dropped. With 3 labels and 2 values, perBar is 1 and only two
        // bars are built.
        int perBar = Math.max(1, yValues.size() / Math.max(1, xValues.size()));
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < xValues.size() && i * perBar < yValues.size(); i++) {
            // Never longer than perBar, and shorter only when the values run out inside a group.
            float[] vals = new float[Math.min(perBar, yValues.size() - i * perBar)];
            for (int k = 0; k < vals.length; k++) {
                vals[k] = yValues.get(i * perBar + k) * coef;
            }
            entries.add(new BarEntry(vals, i));
        }
        BarDataSet dataSet = new BarDataSet(entries, "");
        // Stacked segments alternate between the first two colors of LineChartSetting.colors; a
        // one-value bar uses the first.
        dataSet.setColors(new int[]{Color.parseColor(LineChartSetting.colors[0]),
                Color.parseColor(LineChartSetting.colors[1])});
        dataSet.setDrawValues(showValues);
        dataSet.setValueFormatter(mFormatter);
        mChart.setData(new BarData(xValues, dataSet));
    }
}
