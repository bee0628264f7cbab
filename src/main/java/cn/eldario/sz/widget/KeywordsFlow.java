/*
 * Lays out up to MAX keywords as TextViews inside the frame and animates them in. feedKeyword
 * fills vecKeywords, and go2Show either builds the views at once or, if the view has no size yet,
 * stores the animation type for onGlobalLayout to use once width and height are known. show splits
 * the area into a 2-column grid of MAX cells and shuffles the cells. It then gives each keyword
 * its own cell, a random size, colour and offset, and starts an animation from or toward the
 * centre. Each show redraws every keyword fed so far.
 */
package cn.eldario.sz.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * 关键字飞入控件：把喂进来的关键字排成随机位置、随机大小的文字，带动画显示，点击文字回调监听。
 * 先 feedKeyword 再 go2Show；控件还没有尺寸时，等第一次布局完成后再显示。
 */
public class KeywordsFlow extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

	/** 从中心飞出显示 */
	public static final int ANIMATION_IN = 1;
	/** 从外面飞入中心显示 */
	public static final int ANIMATION_OUT = 2;
	/** 一次最多显示的关键字个数 */
	public static final int MAX = 8;

	/**
	 * The text size in sp is drawn from TEXT_SIZE_MIN to TEXT_SIZE_MAX, both inclusive.
	 */
	private static final int TEXT_SIZE_MIN = 14;
	private static final int TEXT_SIZE_MAX = 24;
	private static final int[] COLORS = {0xFF1E88E5, 0xFF34B15D, 0xFFE53935, 0xFFFF9800, 0xFF8E24AA, 0xFF00ACC1};

	/**
	 * feedKeyword caps this list at MAX entries; the initial capacity is only a sizing hint.
	 */
	private final Vector<String> vecKeywords = new Vector<String>(MAX);
	private final Random random = new Random();
	private long animDuration = 800;
	private OnClickListener itemClickListener;
	/**
	 * These hold the last size seen by onGlobalLayout and stay 0 until the first layout, which is
	 * what go2Show tests.
	 */
	private int width, height;
	/** 等待布局完成后再显示的动画类型，0 表示没有 */
	private int pendingAnimType = 0;

	public KeywordsFlow(Context context) {
		super(context);
		init();
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KeywordsFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The listener is registered in every constructor, so layout passes are seen from the
		// start.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewTreeObserver observer = getViewTreeObserver();
		// Removing before adding leaves the view registered once on the window's observer after
		// attachment.
		observer.removeGlobalOnLayoutListener(this);
		observer.addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The listener is removed on detach so the window's observer stops calling a detached
		// view.
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDetachedFromWindow();
	}

	/**
	 * 动画时长(毫秒)
	 */
	public void setDuration(long duration) {
		animDuration = duration;
	}

	/**
	 * 点击关键字时回调，参数为关键字的TextView
	 */
	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * 加入一个关键字，已满 MAX 个时不再加入
	 * 
	 * @return 是否加入
	 */
	public boolean feedKeyword(String keyword) {
		// Duplicate keywords are accepted; only the count is limited.
		if (vecKeywords.size() < MAX) {
			vecKeywords.add(keyword);
			return true;
		}
		return false;
	}

	/**
	 * 显示已喂入的关键字
	 * 
	 * @param animType
	 *            ANIMATION_IN 或 ANIMATION_OUT
	 * @return 是否马上显示(控件还没有尺寸时在布局后显示)
	 */
	public boolean go2Show(int animType) {
		// Before the first layout width and height are 0, so the request is stored. A later call
		// before layout overwrites it.
		if (width <= 0 || height <= 0) {
			pendingAnimType = animType;
			return false;
		}
		show(animType);
		return true;
	}

	@Override
	public void onGlobalLayout() {
		int w = getWidth();
		int h = getHeight();
		// Only a size change can run a pending show. Later layout passes, such as those after
		// addView in show, do nothing while the size stays the same.
		if (w != width || h != height) {
			width = w;
			height = h;
			if (pendingAnimType != 0 && width > 0 && height > 0) {
				int animType = pendingAnimType;
				// The pending type is cleared before show so the stored request runs only once.
				pendingAnimType = 0;
				show(animType);
			}
		}
	}

	private void show(int animType) {
		// The old keyword views are removed, so each show replaces the previous set.
		removeAllViews();
		int count = vecKeywords.size();
		if (count == 0) {
			return;
		}
		// 把区域分成 MAX 个格子，打乱后每个关键字占一个格子，避免重叠
		int columns = 2;
		// The division rounds up: MAX 8 over 2 columns gives 4 rows, or 8 cells, one for each
		// possible keyword.
		int rows = (MAX + columns - 1) / columns;
		int cellWidth = width / columns;
		// For example, a 600x400 area gives 300x100 cells.
		int cellHeight = height / rows;
		List<Integer> cells = new ArrayList<Integer>();
		for (int i = 0; i < columns * rows; i++) {
			cells.add(i);
		}
		Collections.shuffle(cells, random);
		int centerX = width / 2;
		int centerY = height / 2;
		for (int i = 0; i < count; i++) {
			TextView textView = new TextView(getContext());
			textView.setText(vecKeywords.get(i));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_MIN + random.nextInt(TEXT_SIZE_MAX - TEXT_SIZE_MIN + 1));
			textView.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			textView.setShadowLayer(1, 1, 1, Color.LTGRAY);
			textView.setGravity(Gravity.CENTER);
			textView.setOnClickListener(itemClickListener);
			textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int textWidth = textView.getMeasuredWidth();
			int textHeight = textView.getMeasuredHeight();

			int cell = cells.get(i);
			// In the 600x400 example cell 5 is column 1 and row 2, so left starts at 300 and top
			// at 200. The random offset keeps the text inside the cell when it fits. Math.max(1,
			// ...) keeps nextInt's bound positive when the text is wider or taller than the cell,
			// which places the text at the cell edge.
			int left = (cell % columns) * cellWidth + random.nextInt(Math.max(1, cellWidth - textWidth));
			int top = (cell / columns) * cellHeight + random.nextInt(Math.max(1, cellHeight - textHeight));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Margins with LEFT|TOP gravity place the view at absolute coordinates inside the
			// frame.
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = left;
			params.topMargin = top;
			addView(textView, params);

			// This is the vector from the text's centre to the frame's centre. createAnimation
			// uses it as the start offset for flying in from the centre, or mirrors it for flying
			// in from outside.
			int dx = centerX - (left + textWidth / 2);
			int dy = centerY - (top + textHeight / 2);
			textView.startAnimation(createAnimation(animType, dx, dy));
		}
	}

	private AnimationSet createAnimation(int animType, int dx, int dy) {
		// true makes all parts share one interpolator. The duration is read when the set is built,
		// so setDuration affects later shows only.
		AnimationSet set = new AnimationSet(true);
		if (animType == ANIMATION_OUT) {
			// 从外面(相对中心的对称位置)飞入
			set.addAnimation(new TranslateAnimation(-dx, 0, -dy, 0));
			// The text shrinks from double size to normal around its own centre.
			set.addAnimation(new ScaleAnimation(2f, 1f, 2f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		} else {
			// 从中心飞出
			set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
			set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		}
		// In both modes every keyword also fades in from transparent.
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(animDuration);
		return set;
	}
}
