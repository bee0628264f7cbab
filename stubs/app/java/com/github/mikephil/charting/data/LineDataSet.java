/* Stand-in for MPAndroidChart (not available): a line series, drawn as a polyline with a circle on each point. */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private int mCircleColor;
    private float mLineWidth = 2f;
    private float mCircleSize = 3f;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
        mCircleColor = getColor();
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    /**
     * In dp.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * Circle radius in dp.
     */
    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public float getCircleSize() {
        return mCircleSize;
    }
}
