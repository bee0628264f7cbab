/*
 * The constructor fixes the start and end margins once and makes the view visible immediately.
 * Each frame interpolates the margin and requests layout, and the single final frame applies the
 * end margin exactly. The layout params must be MarginLayoutParams, or the cast fails.
 */
package cn.eldario.sz.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 列表项底部区域的展开/收起动画：改变目标View的bottomMargin（-高度 与 0 之间）。
 * 目标不可见或bottomMargin为负时展开，否则收起，收起结束后目标设为GONE。
 * 动画可以挂在目标的父View（如整行）上，每帧只改目标的布局参数。
 */
public class ViewExpandAnimation extends Animation {

	private View mAnimatedView;
	private ViewGroup.MarginLayoutParams mViewLayoutParams;
	private int mMarginStart;
	private int mMarginEnd;
	private boolean mIsVisibleAfter;
	private boolean mEnded = false;

	public ViewExpandAnimation(View view, int duration) {
		setDuration(duration);
		mAnimatedView = view;
		mViewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

		int height = view.getHeight();
		// A view not yet laid out reports height 0, so it is measured unconstrained to get its
		// natural height.
		if (height == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
		}
		boolean visible = view.getVisibility() == View.VISIBLE;
		mIsVisibleAfter = !visible || mViewLayoutParams.bottomMargin < 0;
		if (mIsVisibleAfter) {
			mMarginStart = visible ? mViewLayoutParams.bottomMargin : -height;
			mMarginEnd = 0;
		} else {
			mMarginStart = mViewLayoutParams.bottomMargin;
			mMarginEnd = -height;
		}
		// Applying the start margin before the view becomes visible keeps an expanding view from
		// appearing at full size for a frame.
		mViewLayoutParams.bottomMargin = mMarginStart;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			// Example: expanding a 120-pixel view runs from -120 to 0 and sits at -60 halfway
			// through.
			mViewLayoutParams.bottomMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mEnded) {
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			if (!mIsVisibleAfter) {
				mAnimatedView.setVisibility(View.GONE);
			}
			mEnded = true;
		}
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
