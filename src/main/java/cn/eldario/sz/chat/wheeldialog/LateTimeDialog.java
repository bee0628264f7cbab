package cn.eldario.sz.chat.wheeldialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.widget.wheelview.AbstractWheel;
import cn.eldario.sz.widget.wheelview.OnWheelClickedListener;
import cn.eldario.sz.widget.wheelview.WheelVerticalView;
import cn.eldario.sz.widget.wheelview.adapter.ArrayWheelAdapter;

/**
 * Bottom dialog with one wheel of choices (a delay, an AC mode, a temperature...). The caller
 * reads the chosen text with getCurrentItem in its confirm listener; cancel just closes.
 */
public class LateTimeDialog extends Dialog implements View.OnClickListener {

	private TextView tvTitle;
	private WheelVerticalView wheel;
	private ArrayWheelAdapter adapter;
	private View.OnClickListener onConfirmListener;

	public LateTimeDialog(Context context, String[] items, String title) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_late_time);
		initWindow(context);
		tvTitle = (TextView) findViewById(R.id.tv_wheel_title);
		wheel = (WheelVerticalView) findViewById(R.id.wheel_late);
		wheel.addClickingListener(new OnWheelClickedListener() {
			@Override
			public void onItemClicked(AbstractWheel wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		});
		findViewById(R.id.btn_wheel_confirm).setOnClickListener(this);
		findViewById(R.id.btn_wheel_cancel).setOnClickListener(this);
		setItems(items, null);
		setTitle(title);
	}

	private void initWindow(Context context) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = DensityUtil.getWidth(context);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.displayStyle);
	}

	/**
	 * Replaces the choices; drawables, when given, are the icons of the items at the same index.
	 */
	public void setItems(String[] items, int[] drawables) {
		adapter = new ArrayWheelAdapter(getContext(), items, drawables);
		wheel.setViewAdapter(adapter);
	}

	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}

	/**
	 * Turns the wheel to the item with this text; an unknown text leaves it where it is.
	 */
	public void setCurrentShow(String text) {
		int index = adapter.indexOf(text);
		if (index >= 0) {
			wheel.setCurrentItem(index);
		}
	}

	/**
	 * The text of the item in the middle of the wheel, or null when there are no items.
	 */
	public CharSequence getCurrentItem() {
		if (adapter.getItemsCount() == 0) {
			return null;
		}
		return adapter.getItemText(wheel.getCurrentItem());
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		onConfirmListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wheel_confirm:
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
	 * Lets go of the items and the caller's listener; call after dismiss, when the dialog is no
	 * longer needed.
	 */
	public void destory() {
		onConfirmListener = null;
		wheel.setViewAdapter(null);
	}
}
