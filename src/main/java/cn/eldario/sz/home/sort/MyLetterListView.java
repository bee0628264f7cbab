/*
 * Splits its height into 27 equal slots, one per LETTERS entry, and uses the same slot height for
 * drawing and for touch handling. choose holds the highlighted index, with -1 meaning none, and
 * showBkg holds whether the pressed background shows. dispatchTouchEvent updates both, and
 * invalidate redraws the bar.
 */
package cn.eldario.sz.home.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.eldario.sz.util.DensityUtil;

/**
 * 功能描述：列表右侧的字母索引条
 * <p>
 * 竖直排列 A-Z 与 #，手指按下或滑过某个字母时回调 onTouchingLetterChanged，
 * 同一个字母只回调一次；按下时显示浅色背景。
 */
public class MyLetterListView extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private boolean showBkg = false;
	private final Paint paint = new Paint();

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(DensityUtil.dip2px(getContext(), 12));
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits at the bottom of slot i, so letter i fills the band between i and
			// i+1 slot heights.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// reset clears colour, typeface and size, which is why all three are set again for
			// each letter.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// Example: a height of 540 and a y of 100 give 100 / 540 × 27 = 5, which is "F".
		// Truncation toward zero also maps a touch slightly above the top to "A".
		final int c = (int) (y / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showBkg = true;
			// A drag outside the bar gives an index out of range, so no letter changes, but the
			// background stays on.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			// Resetting choose on release lets the next press on the same letter fire the callback
			// again.
			choose = -1;
			invalidate();
			break;
		}
		// Returning true for every event keeps the whole gesture on this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
