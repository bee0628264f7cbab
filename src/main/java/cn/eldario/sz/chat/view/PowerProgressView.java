/*
 * Draws a pill-shaped bar: a track filling the padded area and, over it, a fill from the left
 * whose length is the progress fraction. setProgress clamps the value and showStyle picks the fill
 * colour; both ask for a redraw.
 */
package cn.eldario.sz.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.eldario.sz.R;

/**
 * 功能描述：用电量的横向进度条
 * <p>
 * 进度为 0 到 1，超出范围的按边界处理。showStyle 选择颜色：STYLE_TODAY（4353，缺省）为今日，
 * STYLE_YESTERDAY（4354）为昨日。
 */
public class PowerProgressView extends View {

	/**
	 * Any value other than STYLE_YESTERDAY gets the today colour.
	 */
	public static final int STYLE_TODAY = 4353;
	public static final int STYLE_YESTERDAY = 4354;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float progress;
	private int style = STYLE_TODAY;

	public PowerProgressView(Context context) {
		super(context);
		init();
	}

	public PowerProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PowerProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		trackPaint.setColor(getResources().getColor(R.color._bg_up));
		trackPaint.setStyle(Paint.Style.FILL);
		progressPaint.setStyle(Paint.Style.FILL);
		showStyle(style);
	}

	public void showStyle(int style) {
		this.style = style;
		if (style == STYLE_YESTERDAY) {
			progressPaint.setColor(getResources().getColor(R.color.text_color_gray));
		} else {
			progressPaint.setColor(getResources().getColor(R.color._history_power_circle_color));
		}
		invalidate();
	}

	public void setProgress(float progress) {
		// NaN and negative values become 0 and values above 1 become 1, e.g. 1.3 draws a full bar.
		if (Float.isNaN(progress) || progress < 0f) {
			progress = 0f;
		} else if (progress > 1f) {
			progress = 1f;
		}
		this.progress = progress;
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		// Half the padded height, so both ends are semicircles, e.g. a bar 20px tall gets a radius
		// of 10.
		float radius = (bottom - top) / 2f;
		rect.set(left, top, right, bottom);
		canvas.drawRoundRect(rect, radius, radius, trackPaint);
		// At 0 only the track is drawn.
		if (progress > 0f) {
			// The fill width scales the padded width, e.g. 200px at 0.25 ends 50px from the left
			// edge.
			rect.set(left, top, left + (right - left) * progress, bottom);
			canvas.drawRoundRect(rect, radius, radius, progressPaint);
		}
	}
}
