/* Stand-in for MPAndroidChart (not available): the entries of one series with its colours and value text. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one series' entries, colours cycled by index, value-text switch and formatter; y bounds
 * are scanned from the entries on each call.
 */
public abstract class DataSet<T extends Entry> {

    private List<T> mEntries;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();
    private boolean mDrawValues = true;
    private ValueFormatter mValueFormatter;

    public DataSet(List<T> entries, String label) {
        mEntries = entries == null ? new ArrayList<T>() : entries;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getEntries() {
        return mEntries;
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public void addEntry(T e) {
        mEntries.add(e);
    }

    public void clear() {
        mEntries.clear();
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int[] colors) {
        mColors.clear();
        for (int c : colors) {
            mColors.add(c);
        }
    }

    /**
     * Colours repeat when there are fewer colours than indexes.
     */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public int getColor() {
        return mColors.get(0);
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public String getFormattedValue(float value) {
        return mValueFormatter == null ? String.valueOf(value) : mValueFormatter.getFormattedValue(value);
    }

    /**
     * Starts at 0, so all-negative entries give 0, unlike MPAndroidChart, which reports the true
     * maximum.
     */
    public float getYMax() {
        float max = 0f;
        for (T e : mEntries) {
            if (e.getVal() > max) {
                max = e.getVal();
            }
        }
        return max;
    }

    public float getYMin() {
        float min = 0f;
        for (T e : mEntries) {
            if (e.getVal() < min) {
                min = e.getVal();
            }
        }
        return min;
    }
}
