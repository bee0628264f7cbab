/* Stand-in for MPAndroidChart (not available): turns a value into the text drawn above its point or bar. */
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
