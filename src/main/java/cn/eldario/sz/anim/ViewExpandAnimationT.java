/*
 * Unlike ViewExpandAnimation, the start is whatever bottom margin the view already has, so the
 * caller's preset decides where an expand begins. The final frame sets the end margin once and
 * hides a collapsing view.
 */
package cn.eldario.sz.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 折叠区域的展开/收起动画，动画直接挂在目标View上。按目标是否显示(isShown)决定方向：
 * 未显示时展开（调用方已把bottomMargin设为-测量高度），bottomMargin 变到0；
 * 已显示时收起，bottomMargin 变到-测量高度，结束后目标设为GONE。
 */
public class ViewExpandAnimationT extends Animation {

	private View mAnimatedView;
	private ViewGroup.MarginLayoutParams mViewLayoutParams;
	private int mMarginStart;
	private int mMarginEnd;
	private boolean mIsVisibleAfter;
	private boolean mEnded = false;

	public ViewExpandAnimationT(View view, int duration) {
		setDuration(duration);
		mAnimatedView = view;
		mViewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

		// Uses the measured height; a value of 0 triggers an unconstrained measure.
		int height = view.getMeasuredHeight();
		if (height == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
		}
		// isShown() also requires every ancestor to be visible, so a view inside a hidden parent
		// is treated as collapsed and will expand.
		mIsVisibleAfter = !view.isShown();
		mMarginStart = mViewLayoutParams.bottomMargin;
		mMarginEnd = mIsVisibleAfter ? 0 : -height;
		if (mIsVisibleAfter) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.bottomMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mEnded) {
			// mEnded makes this final step run only once, even if the framework calls this method
			// again at time 1.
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
