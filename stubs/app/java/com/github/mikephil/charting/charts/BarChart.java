/* Stand-in for MPAndroidChart (not available): draws each BarEntry as a bar of stacked segments (segment
 * i in the set's colour i), side by side when there are several sets, with the formatted total on top. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Unlike MPAndroidChart's BarChart, this stub has no animation, legend, y axis or touch
 * highlighting; it only paints the bars and their totals.
 */
public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        BarData data = getData();
        int count = data.getXValCount();
        int setCount = Math.max(data.getDataSetCount(), 1);
        float slot = content.width() / Math.max(count, 1);
        float barWidth = slot * 0.5f / setCount;
        Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            for (BarEntry e : set.getEntries()) {
                float left = xPosition(content, e.getXIndex(), count) - slot * 0.25f + barWidth * s;
                float[] vals = e.getVals();
                float base = 0f;
                for (int k = 0; k < vals.length; k++) {
                    barPaint.setColor(set.getColor(k));
                    canvas.drawRect(left, yPosition(content, base + vals[k]), left + barWidth,
                            yPosition(content, base), barPaint);
                    base += vals[k];
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(set.getFormattedValue(e.getVal()), left + barWidth / 2f,
                            yPosition(content, e.getVal()) - dp(4), mValuePaint);
                }
            }
        }
    }
}
