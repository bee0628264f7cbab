/* Stand-in for MPAndroidChart (not available): draws each LineDataSet as a polyline through its values,
 * with a circle and (if enabled) the formatted value on each point. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Unlike MPAndroidChart's LineChart, this stub always joins points with straight segments and
 * never draws a cubic curve, a fill under the line or a legend.
 */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        LineData data = getData();
        int count = data.getXValCount();
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            circlePaint.setColor(set.getCircleColor());
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = xPosition(content, e.getXIndex(), count);
                float y = yPosition(content, e.getVal());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, linePaint);
            for (Entry e : entries) {
                float x = xPosition(content, e.getXIndex(), count);
                float y = yPosition(content, e.getVal());
                canvas.drawCircle(x, y, dp(set.getCircleSize()), circlePaint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(set.getFormattedValue(e.getVal()), x, y - dp(6), mValuePaint);
                }
            }
        }
    }
}
