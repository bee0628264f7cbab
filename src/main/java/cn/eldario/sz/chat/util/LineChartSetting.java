/*
 * Wraps one LineChart: the constructor sets the no-data text, initShowStyle sets the value format,
 * and the setData overloads build one or more LineDataSets whose point i sits at x index i.
 * addEntry later swaps the points of the first set in place. The formatter is stored in mFormatter
 * and read when each data set is created.
 */
package cn.eldario.sz.chat.util;

import android.content.Context;
import android.graphics.Color;

import cn.eldario.sz.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 折线图设置：把横轴日期和用电量交给LineChart显示
 */
public class LineChartSetting {

    /**
     * 折线图颜色：[0] 实时功率的圆点，[1] 折线，[2] 七日用电的圆点
     */
    public static String[] colors = {"#FF9800", "#2DB84C", "#1E88E5"};

    private LineChart mChart;

    private ValueFormatter mFormatter;

    public LineChartSetting(Context context, LineChart chart) {
        this.mChart = chart;
        // Text the chart shows until it has data.
        mChart.setNoDataText(context.getString(R.string.home_chart_no_data));
    }

    /**
     * 数值显示格式，如 "0.00" 显示两位小数
     */
    public void initShowStyle(String pattern) {
        // A DecimalFormat pattern such as "0.00" turns 3.14159 into "3.14".
        final DecimalFormat format = new DecimalFormat(pattern);
        mFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return format.format(value);
            }
        };
        // Clears the description text; showUnit puts the unit there later.
        mChart.setDescription("");
    }

    /**
     * 单位显示在图表右上角
     */
    public void showUnit(String unit) {
        mChart.setDescription(unit);
        // invalidate redraws the chart so the new description shows at once.
        mChart.invalidate();
    }

    public void setData(List<String> xValues, List<Float> yValues, String circleColor, String lineColor,
                        boolean showValues) {
        // A coef of 1 shows the values unchanged.
        setData(xValues, yValues, circleColor, lineColor, showValues, 1f);
    }

    /**
     * 一条折线，每个值乘以coef(电价)后显示；yValues为null时先不画点
     */
    public void setData(List<String> xValues, List<Float> yValues, String circleColor, String lineColor,
                        boolean showValues, float coef) {
        // Color.parseColor throws IllegalArgumentException on a color string it cannot parse.
        LineDataSet dataSet = createDataSet(yValues, Color.parseColor(circleColor), Color.parseColor(lineColor),
                showValues, coef);
        mChart.setData(new LineData(xValues, dataSet));
    }

    /**
     * 多条折线，第i条用第i个颜色，缺少颜色时用默认颜色
     */
    public void setData(List<String> xValues, List<List<Float>> yValues, Integer[] circleColors, Integer[] lineColors,
                        boolean showValues, float coef) {
        List<LineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < yValues.size(); i++) {
            // When colors run short, each extra line falls back to the colors table. For example,
            // with three lines and two circle colors, the third line's points take colors[2] and
            // its line takes lineColors[2] if present, otherwise colors[1].
            int circleColor = i < circleColors.length ? circleColors[i] : Color.parseColor(colors[2]);
            int lineColor = i < lineColors.length ? lineColors[i] : Color.parseColor(colors[1]);
            dataSets.add(createDataSet(yValues.get(i), circleColor, lineColor, showValues, coef));
        }
        mChart.setData(new LineData(xValues, dataSets));
    }

    /**
     * 用新的数值替换第一条折线的点(第i个值在第i个位置)，shouldDraw为false时只保存不重画
     */
    public void addEntry(List<Float> yValues, boolean shouldDraw) {
        LineData data = mChart.getData();
        // Does nothing until a setData call has given the chart at least one data set.
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        LineDataSet dataSet = data.getDataSetByIndex(0);
        // The old points are cleared first, so the new list replaces them instead of being added
        // after them; these values are added as given, without a coef.
        dataSet.clear();
        for (int i = 0; i < yValues.size(); i++) {
            dataSet.addEntry(new Entry(yValues.get(i), i));
        }
        // The chart has to be told that its data changed so it recomputes its ranges before the
        // next draw.
        mChart.notifyDataSetChanged();
        if (shouldDraw) {
            mChart.invalidate();
        }
    }

    private LineDataSet createDataSet(List<Float> yValues, int circleColor, int lineColor, boolean showValues,
                                      float coef) {
        List<Entry> entries = new ArrayList<>();
        // With null values the set is created empty, so the line and its colors exist before any
        // points arrive.
        if (yValues != null) {
            for (int i = 0; i < yValues.size(); i++) {
                // Each value is scaled by coef. For example, 2.5 with a coef of 0.6 is plotted as
                // 1.5.
                entries.add(new Entry(yValues.get(i) * coef, i));
            }
        }
        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setColor(lineColor);
        dataSet.setCircleColor(circleColor);
        dataSet.setDrawValues(showValues);
        // Takes the formatter as it is at this moment, so initShowStyle should be called before
        // setData for the pattern to apply.
        dataSet.setValueFormatter(mFormatter);
        return dataSet;
    }
}
