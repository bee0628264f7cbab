/*
 * Draws a circle behind a TextView's text and keeps two flags, checked and clickable, that set its
 * look. onDraw fills or outlines the circle in green or grey, and showState gives the text the
 * matching colour and asks for a redraw. Both setters go through showState, so a change shows at
 * once.
 */
package cn.eldario.sz.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import cn.eldario.sz.R;

/**
 * A day in the week pickers: its text inside a circle, filled green when checked and outlined
 * when not. While it cannot be clicked (setCanClick(false)) it is drawn grey and ignores taps.
 */
public class ItemGreenCircle extends TextView {

	private boolean isChecked = false;
	private boolean canClick = true;
	private Paint mPaint;
	private int colorGreen;
	private int colorGray;

	public ItemGreenCircle(Context context) {
		super(context);
		init();
	}

	public ItemGreenCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemGreenCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		colorGreen = getResources().getColor(R.color.primary_green);
		colorGray = getResources().getColor(R.color.text_color_gray);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 2dp in pixels, e.g. 4px at density 2.
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setGravity(Gravity.CENTER);
		setClickable(true);
		showState();
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
		showState();
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
		// Keeps the view's enabled state in step with canClick; performClick also refuses taps
		// while canClick is false.
		setEnabled(canClick);
		showState();
	}

	@Override
	public boolean performClick() {
		if (!canClick) {
			return false;
		}
		return super.performClick();
	}

	private void showState() {
		int color = canClick ? colorGreen : colorGray;
		// Checked text is white so that it shows on the filled circle.
		setTextColor(isChecked ? Color.WHITE : color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = canClick ? colorGreen : colorGray;
		// The stroke width is subtracted so the outline stays inside the view, e.g. 100x80 with a
		// 4px stroke gives a radius of 36.
		float radius = Math.min(getWidth(), getHeight()) / 2f - mPaint.getStrokeWidth();
		mPaint.setColor(color);
		mPaint.setStyle(isChecked ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
		// Called after the circle so the text is drawn on top of it.
		super.onDraw(canvas);
	}
}
