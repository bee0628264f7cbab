/* Stand-in for MPAndroidChart (not available): a plain View that draws the x labels of its data, a
 * base line and a description; the subclasses draw the series. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {

    private T mData;
    private String mDescription = "";
    private String mNoDataText = "";

    protected Paint mLabelPaint;
    protected Paint mValuePaint;
    protected Paint mAxisPaint;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelPaint.setColor(Color.GRAY);
        mLabelPaint.setTextSize(dp(10));
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint = new Paint(mLabelPaint);
        mValuePaint.setColor(Color.DKGRAY);
        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setColor(Color.LTGRAY);
        mAxisPaint.setStrokeWidth(dp(1));
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    /**
     * Drawn at the top right corner, e.g. the unit of the values.
     */
    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Drawn in the middle while the chart has no entries.
     */
    public void setNoDataText(String text) {
        mNoDataText = text == null ? "" : text;
    }

    /**
     * Tells the chart its data changed; the next draw uses the new values.
     */
    public void notifyDataSetChanged() {
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() == 0;
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Centre of x slot index when the width is split into count equal slots.
     */
    protected float xPosition(RectF content, int index, int count) {
        float slot = content.width() / Math.max(count, 1);
        return content.left + slot * (index + 0.5f);
    }

    /**
     * The area runs from 0 (or the lowest negative value) at the bottom to the highest value at the top.
     */
    protected float yPosition(RectF content, float value) {
        float max = mData.getYMax();
        float min = mData.getYMin();
        if (max - min <= 0f) {
            max = min + 1f;
        }
        return content.bottom - (value - min) / (max - min) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            if (mNoDataText.length() > 0) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mLabelPaint);
            }
            return;
        }
        float textHeight = mLabelPaint.getTextSize();
        RectF content = new RectF(getPaddingLeft() + dp(8), getPaddingTop() + textHeight * 2.5f,
                getWidth() - getPaddingRight() - dp(8), getHeight() - getPaddingBottom() - textHeight * 1.8f);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        canvas.drawLine(content.left, yPosition(content, 0f), content.right, yPosition(content, 0f), mAxisPaint);
        List<String> xVals = mData.getXVals();
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), xPosition(content, i, xVals.size()), content.bottom + textHeight * 1.4f, mLabelPaint);
        }
        drawData(canvas, content);
        if (mDescription.length() > 0) {
            Paint descPaint = new Paint(mLabelPaint);
            descPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, content.right, getPaddingTop() + textHeight, descPaint);
        }
    }

    protected abstract void drawData(Canvas canvas, RectF content);
}
