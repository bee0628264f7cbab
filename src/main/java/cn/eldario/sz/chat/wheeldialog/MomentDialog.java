/*
 * Sets up a full-width dialog at the bottom of the screen with two wheels. Each wheel's items are
 * the numbers 0 to count-1 as two-digit text, so an item's index is also its value. setCurrentShow
 * moves the wheels by index, and getShow reads both indexes back as "HH:mm". Confirm is handed to
 * the caller's listener, which then decides when to dismiss; cancel always closes the dialog.
 */
package cn.eldario.sz.chat.wheeldialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.eldario.sz.R;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.widget.wheelview.AbstractWheel;
import cn.eldario.sz.widget.wheelview.OnWheelClickedListener;
import cn.eldario.sz.widget.wheelview.WheelVerticalView;
import cn.eldario.sz.widget.wheelview.adapter.ArrayWheelAdapter;

import java.util.Locale;

/**
 * Bottom dialog for a clock time: an hour wheel (00-23) and a minute wheel (00-59), both running
 * round. getShow gives the choice as "HH:mm".
 */
public class MomentDialog extends Dialog implements View.OnClickListener {

	private WheelVerticalView wheelHour;
	private WheelVerticalView wheelMinute;
	private View.OnClickListener onConfirmListener;

	public MomentDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_moment);
		// Full screen width, height of the content, pinned to the bottom edge, and shown with the
		// displayStyle animation.
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = DensityUtil.getWidth(context);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.displayStyle);

		wheelHour = (WheelVerticalView) findViewById(R.id.wheel_hour);
		wheelMinute = (WheelVerticalView) findViewById(R.id.wheel_minute);
		initWheel(wheelHour, 24);
		initWheel(wheelMinute, 60);
		findViewById(R.id.btn_wheel_confirm).setOnClickListener(this);
		findViewById(R.id.btn_wheel_cancel).setOnClickListener(this);
	}

	private void initWheel(WheelVerticalView wheel, int count) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			// The fixed locale keeps the digits in ASCII whatever the device locale is.
			items[i] = String.format(Locale.CHINA, "%02d", i);
		}
		wheel.setViewAdapter(new ArrayWheelAdapter(getContext(), items, null));
		// Cyclic, so scrolling past 23 or 59 comes round to 00.
		wheel.setCyclic(true);
		wheel.addClickingListener(new OnWheelClickedListener() {
			@Override
			public void onItemClicked(AbstractWheel wheel, int itemIndex) {
				// A tapped item scrolls to the middle with animation and becomes the current item.
				wheel.setCurrentItem(itemIndex, true);
			}
		});
	}

	/**
	 * Shows this hour and minute; -1 keeps the one shown.
	 */
	public void setCurrentShow(int hour, int minute) {
		// Any value other than -1 is passed to the wheel as an index; the hour index is the hour
		// and the minute index is the minute.
		if (hour != -1) {
			wheelHour.setCurrentItem(hour);
		}
		if (minute != -1) {
			wheelMinute.setCurrentItem(minute);
		}
	}

	/**
	 * The chosen time, e.g. "08:05".
	 */
	public String getShow() {
		// Indexes equal values, e.g. indexes 23 and 59 give "23:59".
		return String.format(Locale.CHINA, "%02d:%02d", wheelHour.getCurrentItem(), wheelMinute.getCurrentItem());
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		onConfirmListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wheel_confirm:
			// With a listener set, confirm does not close the dialog; the listener has to call
			// dismiss.
			if (onConfirmListener != null) {
				onConfirmListener.onClick(v);
			} else {
				dismiss();
			}
			break;
		case R.id.btn_wheel_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Lets go of the wheels' items and the caller's listener; call after dismiss.
	 */
	public void destory() {
		// After this the wheels have no items and the confirm listener is gone.
		onConfirmListener = null;
		wheelHour.setViewAdapter(null);
		wheelMinute.setViewAdapter(null);
	}
}
