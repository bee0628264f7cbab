/*
 * Drags its first child with ViewDragHelper along the axis set by dragEdge and closes the hosting
 * Activity when the child comes to rest off screen. Touch events go to the helper only while
 * enablePullToBack is true. The callback limits movement to one direction, records draggingOffset
 * and reports progress to the listener. On release the child settles back to 0 or a full width or
 * height away. onLayout reapplies draggingOffset, so a relayout during a drag keeps the child
 * where it was.
 */
package cn.eldario.sz.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滑动返回的容器：按住内容从设置的边缘拖动，超过一半宽（高）或快速滑动时内容滑出并关闭所在的 Activity，
 * 否则回到原位。拖动过程中通过 SwipeBackListener 报告位置。
 * <p>
 * 容器中只放一个子 View（内容），拖动的就是它。
 */
public class SwipeBackLayout extends ViewGroup {

	public enum DragEdge {
		LEFT, TOP, RIGHT, BOTTOM
	}

	/** 超过这个比例松手就关闭 */
	private static final float FINISH_ANCHOR = 0.5f;
	/** 超过这个速度松手就关闭（像素/秒） */
	private static final float FLING_VELOCITY = 2000f;

	private DragEdge dragEdge = DragEdge.LEFT;
	private final ViewDragHelper viewDragHelper;
	private View target;
	/**
	 * This is the distance of the child from its rest position along the drag axis and is never
	 * negative. onViewPositionChanged sets it, and onLayout and the release logic read it.
	 */
	private int draggingOffset;
	private boolean enablePullToBack = true;
	private SwipeBackListener swipeBackListener;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A sensitivity of 1.0 keeps the helper's default touch slop.
		viewDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
	}

	public void setDragEdge(DragEdge dragEdge) {
		this.dragEdge = dragEdge;
	}

	public void setEnablePullToBack(boolean enable) {
		this.enablePullToBack = enable;
	}

	public void setOnSwipeBackListener(SwipeBackListener listener) {
		this.swipeBackListener = listener;
	}

	private boolean isHorizontal() {
		return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
	}

	private int getDragRange() {
		return isHorizontal() ? getWidth() : getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The child is forced to exactly the container's size, whatever its own layout params say.
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			return;
		}
		// target is set only here, so tryCaptureView captures nothing until the first layout.
		target = getChildAt(0);
		int left = 0;
		int top = 0;
		switch (dragEdge) {
		case LEFT:
			left = draggingOffset;
			break;
		case RIGHT:
			// For RIGHT and BOTTOM the child moves toward negative coordinates, so the positive
			// offset is negated.
			left = -draggingOffset;
			break;
		case TOP:
			top = draggingOffset;
			break;
		case BOTTOM:
			top = -draggingOffset;
			break;
		}
		target.layout(left, top, left + (r - l), top + (b - t));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enablePullToBack) {
			return false;
		}
		// An IllegalArgumentException from the helper is treated as no interception.
		try {
			return viewDragHelper.shouldInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enablePullToBack) {
			return super.onTouchEvent(event);
		}
		viewDragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public void computeScroll() {
		// This runs each frame while the child settles; posting another frame keeps the movement
		// going until continueSettling returns false.
		if (viewDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private void finishActivity() {
		if (getContext() instanceof Activity) {
			Activity activity = (Activity) getContext();
			activity.finish();
			// overridePendingTransition(0, 0) removes the closing animation, since the content has
			// already slid out.
			activity.overridePendingTransition(0, 0);
		}
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the first child, as recorded in onLayout, can be dragged.
			return child == target;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// Returning 0 for the other axis tells the helper not to start a drag along it.
			return isHorizontal() ? getDragRange() : 0;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return isHorizontal() ? 0 : getDragRange();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if (dragEdge == DragEdge.LEFT) {
				// LEFT allows left from 0 to the width, so the child moves only to the right;
				// RIGHT mirrors this from minus the width to 0.
				return Math.min(Math.max(left, 0), getWidth());
			} else if (dragEdge == DragEdge.RIGHT) {
				return Math.min(Math.max(left, -getWidth()), 0);
			}
			return 0;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			if (dragEdge == DragEdge.TOP) {
				return Math.min(Math.max(top, 0), getHeight());
			} else if (dragEdge == DragEdge.BOTTOM) {
				return Math.min(Math.max(top, -getHeight()), 0);
			}
			return 0;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			draggingOffset = isHorizontal() ? Math.abs(left) : Math.abs(top);
			// Example: with a width of 1000 and an offset of 250, fractionAnchor is 250/500 = 0.5
			// and fractionScreen is 0.25. At an offset of 600 the anchor fraction is capped at 1
			// while the screen fraction is 0.6.
			float fractionAnchor = (float) draggingOffset / (getDragRange() * FINISH_ANCHOR);
			if (fractionAnchor >= 1) {
				fractionAnchor = 1;
			}
			float fractionScreen = getDragRange() == 0 ? 0 : (float) draggingOffset / getDragRange();
			if (fractionScreen >= 1) {
				fractionScreen = 1;
			}
			if (swipeBackListener != null) {
				swipeBackListener.onViewPositionChanged(fractionAnchor, fractionScreen);
			}
		}

		@Override
		public void onViewDragStateChanged(int state) {
			// The Activity is finished only when the child stops exactly at the full range, which
			// happens after a release that chose to close.
			if (state == ViewDragHelper.STATE_IDLE && draggingOffset == getDragRange() && getDragRange() > 0) {
				finishActivity();
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// A release with no movement leaves everything as it is.
			if (draggingOffset == 0) {
				return;
			}
			float velocity;
			// The velocity is negated for RIGHT and BOTTOM so that a positive value always means
			// moving toward closing.
			switch (dragEdge) {
			case LEFT:
				velocity = xvel;
				break;
			case RIGHT:
				velocity = -xvel;
				break;
			case TOP:
				velocity = yvel;
				break;
			default:
				velocity = -yvel;
				break;
			}
			// Example with a width of 1000: a release at offset 300 with velocity 2500 closes, and
			// at 300 with velocity 1000 the child springs back. At offset 600 it closes at any
			// velocity.
			boolean isBack = velocity > FLING_VELOCITY || draggingOffset > getDragRange() * FINISH_ANCHOR;
			int finalLeft = 0;
			int finalTop = 0;
			if (isBack) {
				switch (dragEdge) {
				case LEFT:
					finalLeft = getWidth();
					break;
				case RIGHT:
					finalLeft = -getWidth();
					break;
				case TOP:
					finalTop = getHeight();
					break;
				case BOTTOM:
					finalTop = -getHeight();
					break;
				}
			}
			// settleCapturedViewAt returns true while the child still has to move, and
			// computeScroll then runs the remaining frames.
			if (viewDragHelper.settleCapturedViewAt(finalLeft, finalTop)) {
				ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
			}
		}
	}

	public interface SwipeBackListener {
		/**
		 * @param fractionAnchor 拖动距离与关闭距离之比，0 到 1
		 * @param fractionScreen 拖动距离与整屏之比，0 到 1
		 */
		void onViewPositionChanged(float fractionAnchor, float fractionScreen);
	}
}
