/*
 * A custom view that fills a vertical band from start to end across its full height. The colour
 * comes from the LineView styleable, with text_color_blue as the default, and setPos moves the
 * band and redraws it.
 */
package cn.eldario.sz.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.eldario.sz.R;

public class LineView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int end;
	private int start;

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LineView);
		// Index 0 is the first attribute declared in R.styleable.LineView.
		int lineColor = a.getColor(0,
				getResources().getColor(R.color.text_color_blue));

		a.recycle();
		mPaint.setColor(lineColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// The canvas height is used so the band reaches from top to bottom.
		int height = canvas.getHeight();
		canvas.drawRect(start, 0, end, height, mPaint);
	}

	public void setPos(int start, int width) {
		this.start = start;
		// setPos(40, 100) sets end to 140, so onDraw fills x from 40 to 140; invalidate makes
		// onDraw run again with the new bounds.
		this.end = start + width;
		invalidate();
	}

}
