/*
 * Draws a horizontal row of step nodes from the bound_progress_steps array, each a filled circle
 * with a line to the next node and a label underneath. Sizes are converted from dp once, in init.
 * onMeasure fits the height to one circle plus a label, and onDraw splits the width evenly among
 * the steps. setStep is the only way to change which nodes are lit.
 */
package cn.eldario.sz.guide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.eldario.sz.R;
import cn.eldario.sz.util.DensityUtil;

/**
 * 绑定进度：一排步骤节点(查找设备、发送配置、绑定设备)，当前步骤及之前的节点高亮。
 * step 从0开始，等于步骤个数时表示全部完成。
 */
public class BoundProgressView extends View {

	private static final int CIRCLE_RADIUS_DP = 8;
	private static final int LINE_WIDTH_DP = 2;
	private static final int TEXT_SIZE_DP = 13;
	private static final int TEXT_MARGIN_DP = 8;

	private String[] stepNames;
	private int step = 0;

	private Paint linePaint;
	private Paint circlePaint;
	private Paint textPaint;
	private float circleRadius;
	private float textMargin;
	private int colorDone;
	private int colorTodo;

	public BoundProgressView(Context context) {
		super(context);
		init(context);
	}

	public BoundProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		stepNames = getResources().getStringArray(R.array.bound_progress_steps);
		colorDone = getResources().getColor(R.color.primary_blue);
		colorTodo = getResources().getColor(R.color.text_color_gray);
		circleRadius = DensityUtil.dip2px(context, CIRCLE_RADIUS_DP);
		textMargin = DensityUtil.dip2px(context, TEXT_MARGIN_DP);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(DensityUtil.dip2px(context, LINE_WIDTH_DP));

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DensityUtil.dip2px(context, TEXT_SIZE_DP));
	}

	/**
	 * @return 当前步骤
	 */
	public int getStep() {
		return step;
	}

	/**
	 * 设置当前步骤并重画
	 * 
	 * @param step
	 *            0 查找设备，1 发送配置，2 绑定设备，3 完成
	 */
	public void setStep(int step) {
		this.step = step;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Height is the circle diameter, the margin and the label's ascent-to-descent height, plus
		// vertical padding. Width simply takes whatever size the parent offers.
		int desiredHeight = (int) (2 * circleRadius + textMargin + (fm.descent - fm.ascent)) + getPaddingTop()
				+ getPaddingBottom();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = stepNames.length;
		if (count == 0) {
			return;
		}
		// Example: a width of 300 with no padding and three steps gives cells of 100, so the
		// circle centres fall at 50, 150 and 250.
		float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float cy = getPaddingTop() + circleRadius;
		// Ascent is negative, so subtracting it puts the top of the label just below the circle
		// and the margin.
		float textY = cy + circleRadius + textMargin - textPaint.getFontMetrics().ascent;
		for (int i = 0; i < count; i++) {
			float cx = getPaddingLeft() + cellWidth * i + cellWidth / 2;
			// A node counts as done up to and including the current step. Step 0 already lights
			// the first node, and a step equal to the count lights them all.
			boolean done = i <= step;
			// 与下一个节点之间的连线
			if (i < count - 1) {
				// Lines use a strict less-than: with step 1, the line from node 0 to node 1 is lit
				// but the one from 1 to 2 is not. Line ends stop one radius short of each centre,
				// so they meet the circle edges.
				linePaint.setColor(i < step ? colorDone : colorTodo);
				canvas.drawLine(cx + circleRadius, cy, cx + cellWidth - circleRadius, cy, linePaint);
			}
			circlePaint.setColor(done ? colorDone : colorTodo);
			canvas.drawCircle(cx, cy, circleRadius, circlePaint);
			textPaint.setColor(done ? colorDone : colorTodo);
			canvas.drawText(stepNames[i], cx, textY, textPaint);
		}
	}
}
