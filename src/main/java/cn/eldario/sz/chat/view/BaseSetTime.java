package cn.eldario.sz.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the timer panels (SetTimeKG, SetTimeKGHW, SetTimeKGKJ, CSetTime). A panel shows what a
 * timer will do and hands it back as a String array from getResult; initShow fills the panel from
 * a stored timer. Panels lay their rows out one below the other.
 */
public abstract class BaseSetTime extends LinearLayout {

	/**
	 * The screen hosting the panel, for panels that open dialogs; set through setContext.
	 */
	protected Context mContext;

	public BaseSetTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BaseSetTime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * @return the values to store for the timer, or null when the panel has nothing to store
	 */
	public abstract String[] getResult();

	/**
	 * Shows a stored timer; the values are in the order getResult returns them.
	 */
	public abstract void initShow(Object... argus);
}
