/*
 * Gives a wheel one TextView per string, with an optional icon on its left. getItem reuses a
 * TextView convert view and resets every property it sets each time, so a reused view keeps
 * nothing from the item it showed before.
 */
package cn.eldario.sz.widget.wheelview.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.eldario.sz.R;

/**
 * Wheel adapter for a list of texts, each optionally with an icon on its left (drawables[i] for
 * items[i]; null or 0 for none).
 */
public class ArrayWheelAdapter extends AbstractWheelAdapter {

	private Context context;
	private String[] items;
	private int[] drawables;
	private int padding;

	public ArrayWheelAdapter(Context context, String[] items, int[] drawables) {
		this.context = context;
		this.items = items;
		this.drawables = drawables;
		// 10dp in pixels, used both as the text padding and as the gap between icon and text.
		this.padding = (int) (10 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getItemsCount() {
		// A null array counts as an empty wheel.
		return items == null ? 0 : items.length;
	}

	public String getItemText(int index) {
		return items[index];
	}

	/**
	 * Index of the item with this text, or -1.
	 */
	public int indexOf(String text) {
		for (int i = 0; i < getItemsCount(); i++) {
			// A null text never matches, so it gives -1; with duplicate texts the lowest index is
			// returned.
			if (items[i].equals(text)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Any convert view that is not a TextView is replaced by a new one.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setPadding(padding, padding, padding, padding);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setTextColor(context.getResources().getColor(R.color.text_color_black));
		tv.setText(items[index]);
		Drawable left = null;
		// An index past the end of drawables, or an id of 0, means no icon.
		if (drawables != null && index < drawables.length && drawables[index] != 0) {
			left = context.getResources().getDrawable(drawables[index]);
		}
		// Passing a null drawable also clears an icon left on a reused view.
		tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
		tv.setCompoundDrawablePadding(padding);
		return tv;
	}
}
