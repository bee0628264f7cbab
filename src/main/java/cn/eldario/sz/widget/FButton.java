/*
 * Builds its own background as a StateListDrawable of two rounded GradientDrawables: the button
 * colour, and a darker version of it for the pressed state. init reads the starting colour and
 * sets white text unless the layout gives android:textColor. refresh rebuilds the drawable
 * whenever the colour changes, so setButtonColor takes effect at once.
 */
package cn.eldario.sz.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import cn.eldario.sz.R;

/**
 * Flat button: a rounded block of one colour, a darker shade while pressed, white text. The colour
 * comes from the background set in the layout when that is a plain colour, else it is the app's
 * green; setButtonColor changes it.
 */
public class FButton extends Button {

	private int mButtonColor;
	private float mCornerRadius;

	public FButton(Context context) {
		super(context);
		init(null);
	}

	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public FButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// The corner radius is 4dp converted to pixels, for example 8px at density 2.
		mCornerRadius = 4 * getResources().getDisplayMetrics().density;
		Drawable background = getBackground();
		// Only a ColorDrawable from an inflated layout supplies the colour; any other background,
		// or a button built in code, falls back to primary_green.
		if (attrs != null && background instanceof ColorDrawable) {
			mButtonColor = ((ColorDrawable) background).getColor();
		} else {
			mButtonColor = getResources().getColor(R.color.primary_green);
		}
		// This reads android:textColor from the raw attribute set by namespace, so a textColor
		// that comes only from a style is not found and is replaced by white.
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
			setTextColor(Color.WHITE);
		}
		refresh();
	}

	public void setButtonColor(int buttonColor) {
		mButtonColor = buttonColor;
		refresh();
	}

	private void refresh() {
		StateListDrawable drawable = new StateListDrawable();
		// The pressed entry is added first because StateListDrawable picks the first matching
		// entry, and the empty state set matches every state.
		drawable.addState(new int[] { android.R.attr.state_pressed }, createShape(darker(mButtonColor)));
		drawable.addState(new int[] {}, createShape(mButtonColor));
		setBackgroundDrawable(drawable);
	}

	private GradientDrawable createShape(int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(mCornerRadius);
		return shape;
	}

	private static int darker(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// The HSV value is lowered by 20 percent, so a value of 1.0 becomes 0.8, and the alpha is
		// kept.
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
