/*
 * Measures and draws a vertical wheel on top of AbstractWheel. onMeasure settles the item height,
 * either by dividing an exact height among mVisibleItems or by measuring the current item. It
 * stores that height in mItemHeight, which getItemDimension reports back to the base class, and a
 * change sets mItemsInvalid. onDraw rebuilds the item views at that height and lays them out as
 * one column. It draws the column shifted so the current item sits centred, moved by
 * mScrollingOffset, then draws the white shades and the two lines around the centre slot.
 */
package cn.eldario.sz.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.eldario.sz.R;

/**
 * A wheel turning up and down. The current item is drawn between two green lines in the middle;
 * the items above and below fade towards the edges. Without an exact height the wheel is as high
 * as its visible items.
 */
public class WheelVerticalView extends AbstractWheel {

	/**
	 * Item height in pixels, set only in onMeasure; while it is 0, onDraw draws no items and the
	 * two lines meet.
	 */
	private int mItemHeight = 0;
	private Paint mLinePaint;
	private Paint mShadePaint;

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(getResources().getColor(R.color.primary_green));
		// The stroke is one density unit, so the lines are 1dp thick on any screen.
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		mShadePaint = new Paint();
	}

	@Override
	protected int getItemDimension() {
		return mItemHeight;
	}

	@Override
	protected float getMotionDistance(float x, float y) {
		// Only vertical finger travel moves this wheel; x is ignored.
		return y;
	}

	@Override
	protected float getPositionFromCenter(MotionEvent event) {
		// Negative above the middle, positive below: with a height of 400, a touch at y 100 gives
		// -100.
		return event.getY() - getHeight() / 2f;
	}

	/**
	 * Height of an item as it would lay itself out; 40dp when the adapter gives nothing to measure.
	 */
	private int getNaturalItemHeight(int width) {
		int height = 0;
		if (getItemsCount() > 0) {
			View view = mViewAdapter.getItem(mCurrentItemIdx, null, mItemsLayout);
			// A view that already has a parent is not measured here, so it falls to the 40dp
			// default below.
			if (view != null && view.getParent() == null) {
				// Exact inner width with unspecified height, so the item reports the height its
				// text and padding need at that width.
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = view.getMeasuredHeight();
			}
		}
		if (height <= 0) {
			// Fallback of 40dp, e.g. 120px at density 3.
			height = (int) (40 * getResources().getDisplayMetrics().density);
		}
		return height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int paddingV = getPaddingTop() + getPaddingBottom();
		int paddingH = getPaddingLeft() + getPaddingRight();

		int width = widthSize;
		if (widthMode != MeasureSpec.EXACTLY) {
			// Without an exact width the wheel asks for 80dp plus padding; AT_MOST then caps it at
			// the offered size.
			width = (int) (80 * getResources().getDisplayMetrics().density) + paddingH;
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int itemHeight;
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
			// Worked example: height 300, padding 20, 5 visible items gives (300 - 20) / 5 = 56;
			// the remainder is dropped, and max(1) keeps the height positive when padding takes
			// all the space.
			itemHeight = Math.max(1, (height - paddingV) / mVisibleItems);
		} else {
			itemHeight = getNaturalItemHeight(Math.max(0, width - paddingH));
			// E.g. natural item 56, 5 items, padding 20 gives 300. An AT_MOST cap can shrink the
			// view without shrinking items, so fewer than mVisibleItems then fit.
			height = itemHeight * mVisibleItems + paddingV;
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		// Items are flagged invalid only when the height really changed, not on every measure
		// pass.
		if (itemHeight != mItemHeight) {
			mItemHeight = itemHeight;
			mItemsInvalid = true;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (getItemsCount() > 0 && mItemHeight > 0) {
			// Items are rebuilt on every draw with full width and the measured height, so each
			// slot is exactly mItemHeight high.
			rebuildItems(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
			mItemsLayout.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemsLayout.layout(0, 0, innerWidth, mItemsLayout.getMeasuredHeight());

			canvas.save();
			// Clipping to the padded area keeps items that scroll past the edges out of the
			// padding.
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + innerWidth,
					getPaddingTop() + innerHeight);
			// The current item's top is put where a centred item starts, then moved by the offset.
			float top = getPaddingTop() + (innerHeight - mItemHeight) / 2f
					- (mCurrentItemIdx - mFirstItemIdx) * mItemHeight + mScrollingOffset;
			// E.g. inner height 280, item 56, top padding 10, current 5, first 3, offset 0: 10 +
			// 112 - 2 * 56 = 10, so item 3 starts at the padding and item 5 at 122, the centre
			// slot.
			canvas.translate(getPaddingLeft(), top);
			mItemsLayout.draw(canvas);
			// Restored before the shades and lines so they are drawn in view coordinates, outside
			// the clip and translation.
			canvas.restore();

			drawShades(canvas, innerHeight);
		}
		// The lines are drawn even with no items, bounding the centre slot.
		float centerTop = getPaddingTop() + (innerHeight - mItemHeight) / 2f;
		canvas.drawLine(getPaddingLeft(), centerTop, getWidth() - getPaddingRight(), centerTop, mLinePaint);
		canvas.drawLine(getPaddingLeft(), centerTop + mItemHeight, getWidth() - getPaddingRight(),
				centerTop + mItemHeight, mLinePaint);
	}

	private void drawShades(Canvas canvas, int innerHeight) {
		// The band above, and the one below, the centre slot: e.g. (280 - 56) / 2 = 112.
		float shade = (innerHeight - mItemHeight) / 2f;
		if (shade <= 0) {
			return;
		}
		int top = getPaddingTop();
		int bottom = getPaddingTop() + innerHeight;
		// Each gradient runs from nearly opaque white at the edge to faint white at the centre
		// slot; CLAMP holds the end colours beyond the band.
		mShadePaint.setShader(new LinearGradient(0, top, 0, top + shade, Color.argb(0xDD, 0xFF, 0xFF, 0xFF),
				Color.argb(0x33, 0xFF, 0xFF, 0xFF), Shader.TileMode.CLAMP));
		canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + shade, mShadePaint);
		mShadePaint.setShader(new LinearGradient(0, bottom, 0, bottom - shade, Color.argb(0xDD, 0xFF, 0xFF, 0xFF),
				Color.argb(0x33, 0xFF, 0xFF, 0xFF), Shader.TileMode.CLAMP));
		canvas.drawRect(getPaddingLeft(), bottom - shade, getWidth() - getPaddingRight(), bottom, mShadePaint);
	}
}
