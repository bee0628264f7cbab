/* Stand-in for MPAndroidChart (not available): the x labels and the series a chart shows. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps x labels and series, recomputing counts and y bounds on each call.
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private List<String> mXVals;
    private List<T> mDataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /**
     * Both bounds start at 0, so they include zero, unlike MPAndroidChart's true extremes.
     */
    public float getYMax() {
        float max = 0f;
        for (T set : mDataSets) {
            max = Math.max(max, set.getYMax());
        }
        return max;
    }

    public float getYMin() {
        float min = 0f;
        for (T set : mDataSets) {
            min = Math.min(min, set.getYMin());
        }
        return min;
    }

    protected static <S> List<S> listOf(S set) {
        List<S> list = new ArrayList<S>();
        list.add(set);
        return list;
    }
}
