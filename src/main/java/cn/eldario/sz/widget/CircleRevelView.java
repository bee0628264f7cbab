/*
 * Custom view that keeps a drawing state code and a radius; setCurrentRadues stores the radius and
 * invalidates so onDraw runs again with it. Constructors do not call init, so the white fill paint
 * stays null until init is called. startAnimation runs an animator from 0 to 1 over 300 ms after a
 * 100 ms delay with accelerate-decelerate easing.
 */
package cn.eldario.sz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;

public class CircleRevelView extends View{

	public static final int STATE_FILL_START = 0x1103;
	public static final int STATE_FINISHED = 0x1101;
	public static final int STATE_NOT_START = 0x1102;
	
	/**
	 * Every view starts in STATE_NOT_START; nothing shown here changes it.
	 */
	private int currentState = STATE_NOT_START;
	
	private static final int ANIM_INTERVER = 300;
	
	private float  currentRaduies ;
	
	private Paint paint;
	
	public CircleRevelView(Context context) {
		super(context);
	}
	
	public CircleRevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CircleRevelView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public void init()
	{
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		switch(currentState){
		case STATE_FILL_START:
			
			break;
		case STATE_FINISHED:
			
			break;
		case STATE_NOT_START:
			
			break;
		}
	}
	
	public void startAnimation()
	{
		// The animated value runs from 0.0 to 1.0 on this view.
		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "", 0.0f, 1.0f);
		
		anim.setDuration(ANIM_INTERVER);
		AccelerateDecelerateInterpolator linearInterpolator = new AccelerateDecelerateInterpolator();
		anim.setInterpolator(linearInterpolator);
		anim.setStartDelay(100);
		anim.start();
	}
	
	public void finishAnimation()
	{
		
	}
	
	/**
	 * Invalidating after storing makes each radius update trigger a redraw.
	 */
	public void setCurrentRadues(float radius)
	{
		currentRaduies = radius;
		invalidate();
	}
}
