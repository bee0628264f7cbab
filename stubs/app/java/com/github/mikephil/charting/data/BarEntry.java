/* Stand-in for MPAndroidChart (not available): a bar at one x index, made of one or more stacked values. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private float[] mVals;

    public BarEntry(float val, int xIndex) {
        this(new float[]{val}, xIndex);
    }

    /**
     * The values are stacked bottom to top in the given order; the bar is as high as their sum.
     */
    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        mVals = vals;
    }

    public float[] getVals() {
        return mVals;
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }
}
