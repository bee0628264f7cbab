/*
 * Adds RIPPLE_COUNT circle views of its own, each centred and sized to twice the initial radius,
 * and drives them all with one AnimatorSet built in init. Each circle grows from 1x to
 * RIPPLE_SCALE and fades from opaque to clear, repeating forever. Start delays stagger the circles
 * evenly across one cycle. The circles stay invisible until startRippleAnimation, and
 * animationRunning stops repeated start or stop calls from acting twice.
 */
package cn.eldario.sz.guide.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import cn.eldario.sz.R;
import cn.eldario.sz.util.DensityUtil;

import java.util.ArrayList;

/**
 * 水波纹背景：几个圆从中心依次放大并淡出，循环播放。
 * 布局里写在这个控件中的子控件(如中间的图标)画在水波纹上面。
 */
public class RippleBackground extends RelativeLayout {

	/** 同时存在的水波纹个数 */
	private static final int RIPPLE_COUNT = 4;
	/** 一个水波纹从出现到消失的时间 */
	private static final int RIPPLE_DURATION = 3000;
	/** 最大放大倍数 */
	private static final float RIPPLE_SCALE = 4.0f;
	/** 水波纹初始半径(dp) */
	private static final int RIPPLE_RADIUS_DP = 40;

	private Paint paint;
	private float rippleRadius;
	private boolean animationRunning = false;
	private AnimatorSet animatorSet;
	private ArrayList<RippleView> rippleViewList = new ArrayList<RippleView>();

	public RippleBackground(Context context) {
		super(context);
		init(context);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		rippleRadius = DensityUtil.dip2px(context, RIPPLE_RADIUS_DP);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.primary_blue));

		// One shared LayoutParams instance serves every ripple view: a square with sides of 2 ×
		// rippleRadius, centred in this layout.
		int size = (int) (2 * rippleRadius);
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(CENTER_IN_PARENT, TRUE);

		animatorSet = new AnimatorSet();
		// The set passes this interpolator to each child animator, so every scale and fade eases
		// in and out.
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		ArrayList<Animator> animators = new ArrayList<Animator>();
		// Example: 3000 ms over 4 ripples gives a 750 ms step, so ripples start at 0, 750, 1500
		// and 2250 ms. They stay evenly spaced once repeating, because every cycle lasts the same
		// 3000 ms.
		int delay = RIPPLE_DURATION / RIPPLE_COUNT;
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			RippleView rippleView = new RippleView(context);
			// 先加入的水波纹在布局子控件的下面
			addView(rippleView, i, params);
			rippleViewList.add(rippleView);
			animators.add(createAnimator(rippleView, "scaleX", 1.0f, RIPPLE_SCALE, i * delay));
			animators.add(createAnimator(rippleView, "scaleY", 1.0f, RIPPLE_SCALE, i * delay));
			animators.add(createAnimator(rippleView, "alpha", 1.0f, 0f, i * delay));
		}
		animatorSet.playTogether(animators);
	}

	private ObjectAnimator createAnimator(View target, String property, float from, float to, int delay) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, from, to);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(RIPPLE_DURATION);
		return animator;
	}

	/**
	 * 开始水波纹动画
	 */
	public void startRippleAnimation() {
		if (!animationRunning) {
			for (RippleView rippleView : rippleViewList) {
				// The ripple views start invisible from their constructor, so they are shown here
				// before the set runs.
				rippleView.setVisibility(VISIBLE);
			}
			animatorSet.start();
			animationRunning = true;
		}
	}

	/**
	 * 停止水波纹动画
	 */
	public void stopRippleAnimation() {
		if (animationRunning) {
			animatorSet.end();
			for (RippleView rippleView : rippleViewList) {
				rippleView.setVisibility(INVISIBLE);
			}
			animationRunning = false;
		}
	}

	private class RippleView extends View {

		public RippleView(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The circle fills the shorter side of the view and is drawn with the outer paint, so
			// all ripples share one colour. Scaling and fading come from the view's properties,
			// not from the drawing.
			float radius = Math.min(getWidth(), getHeight()) / 2f;
			canvas.drawCircle(radius, radius, radius, paint);
		}
	}
}
