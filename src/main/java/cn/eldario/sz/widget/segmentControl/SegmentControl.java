/*
 * Draws a row of equal-width text segments from the android:text string split on '|', with the
 * selected segment filled. The constructor reads the text and text size from the layout and sets
 * up three paints. onMeasure sizes the view so every segment fits the widest label. onDraw fills
 * the selected segment, then draws the rounded frame, the dividers and the centred labels.
 * onTouchEvent maps the lift position to a segment index and asks the listener before selecting
 * it.
 */
package cn.eldario.sz.widget.segmentControl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.eldario.sz.R;

/**
 * 分段选择控件：几个并排的选项，选中的一段填充颜色。
 * 选项文字写在布局的 android:text 里，用“|”分隔，如“用电量|电费”；字号取 android:textSize。
 * 点到另一段时先回调监听，监听返回 true 才切换过去。
 */
public class SegmentControl extends View {

	public interface OnSegmentControlClickListener {
		/**
		 * @param index
		 *            点到的段
		 * @return 是否切换到这一段
		 */
		boolean onSegmentControlClick(int index);
	}

	/** android:textSize 必须排在 android:text 前面(按属性id升序) */
	private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.text};

	/**
	 * This stays empty unless the layout supplies android:text, so a view built in code draws
	 * nothing and measures only padding and vertical spacing.
	 */
	private String[] mTexts = new String[0];
	/**
	 * setCurrentIndex does not range-check it; an out-of-range index leaves every segment
	 * unfilled.
	 */
	private int mCurrentIndex = 0;
	private OnSegmentControlClickListener mListener;

	private Paint mFramePaint;
	private Paint mFillPaint;
	private Paint mTextPaint;
	private int mColorSelected;
	private int mColorNormal;
	private float mRadius;
	private float mStrokeWidth;
	private float mHorizontalPadding;
	private float mVerticalPadding;
	private final RectF mRect = new RectF();

	public SegmentControl(Context context) {
		this(context, null);
	}

	public SegmentControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SegmentControl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
			// Indexes 0 and 1 follow the order of ATTRS, and the 14sp default is kept when no
			// textSize is given.
			textSize = a.getDimension(0, textSize);
			CharSequence text = a.getText(1);
			if (text != null) {
				// The bar is escaped because split takes a regex. For example, "A|B|C" gives three
				// segments, and trailing empty parts are dropped.
				mTexts = text.toString().split("\\|");
			}
			a.recycle();
		}
		mColorSelected = getResources().getColor(R.color.primary_blue);
		mColorNormal = getResources().getColor(R.color.white);
		mRadius = 4 * density;
		mStrokeWidth = 1 * density;
		mHorizontalPadding = 16 * density;
		mVerticalPadding = 6 * density;

		mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(mStrokeWidth);
		// The frame and the fill share mColorSelected, so the selected segment blends into the
		// border.
		mFramePaint.setColor(mColorSelected);

		mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(mColorSelected);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 选中一段并重画，不回调监听
	 */
	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
		invalidate();
	}

	public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxTextWidth = 0;
		for (String text : mTexts) {
			maxTextWidth = Math.max(maxTextWidth, mTextPaint.measureText(text));
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Each segment is as wide as the widest label plus padding on both sides. For example, two
		// labels with the widest at 60px and 16dp padding at density 2 give 2*(60+64) = 248px,
		// plus the view padding.
		int desiredWidth = (int) (mTexts.length * (maxTextWidth + 2 * mHorizontalPadding)) + getPaddingLeft()
				+ getPaddingRight();
		int desiredHeight = (int) (fm.descent - fm.ascent + 2 * mVerticalPadding) + getPaddingTop()
				+ getPaddingBottom();
		// resolveSize respects EXACTLY and AT_MOST limits from the parent.
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTexts.length;
		if (count == 0) {
			return;
		}
		// Insetting by half the stroke keeps the border line fully inside the view.
		float half = mStrokeWidth / 2;
		float left = getPaddingLeft() + half;
		float top = getPaddingTop() + half;
		float right = getWidth() - getPaddingRight() - half;
		float bottom = getHeight() - getPaddingBottom() - half;
		float segmentWidth = (right - left) / count;

		// 选中段的背景
		if (mCurrentIndex >= 0 && mCurrentIndex < count) {
			// The fill is drawn before the frame so the border and dividers stay visible on top of
			// it.
			mRect.set(left + segmentWidth * mCurrentIndex, top, left + segmentWidth * (mCurrentIndex + 1), bottom);
			canvas.drawRect(mRect, mFillPaint);
		}
		// 外框和分隔线
		mRect.set(left, top, right, bottom);
		canvas.drawRoundRect(mRect, mRadius, mRadius, mFramePaint);
		for (int i = 1; i < count; i++) {
			float x = left + segmentWidth * i;
			canvas.drawLine(x, top, x, bottom, mFramePaint);
		}
		// 文字
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// This centres the text vertically: ascent is negative, so subtracting the average of
		// ascent and descent moves the baseline below the middle.
		float baseline = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;
		for (int i = 0; i < count; i++) {
			// The selected label uses mColorNormal to contrast with the filled background, and the
			// others use mColorSelected on the plain background.
			mTextPaint.setColor(i == mCurrentIndex ? mColorNormal : mColorSelected);
			canvas.drawText(mTexts[i], left + segmentWidth * i + segmentWidth / 2, baseline, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN must be claimed for the view to receive the matching ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			int count = mTexts.length;
			int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			if (count > 0 && contentWidth > 0) {
				// Example: with a content width of 300, 3 segments and no padding, a lift at x =
				// 250 gives 250*3/300 = 2.5, truncated to 2, which is the third segment.
				int index = (int) ((event.getX() - getPaddingLeft()) * count / contentWidth);
				if (index >= 0 && index < count && index != mCurrentIndex) {
					// With no listener the tap always switches; a listener that returns false
					// keeps the current segment.
					if (mListener == null || mListener.onSegmentControlClick(index)) {
						setCurrentIndex(index);
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
