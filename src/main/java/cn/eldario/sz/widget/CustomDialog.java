package cn.eldario.sz.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog showing a layout in the given style. The content view is set in the constructor, so its
 * views can be looked up with findViewById before show(). The window is centered.
 */
public class CustomDialog extends Dialog {

	/**
	 * Window sized by the layout itself.
	 */
	public CustomDialog(Context context, int layout, int style) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				layout, style, true);
	}

	/**
	 * Window of the given width in px; the height follows the layout.
	 */
	public CustomDialog(Context context, int layout, int width, int style) {
		this(context, width, ViewGroup.LayoutParams.WRAP_CONTENT, layout, style, true);
	}

	/**
	 * Window of the given width and height in px (or a LayoutParams constant such as -1 for
	 * MATCH_PARENT).
	 *
	 * @param cancelable whether Back closes the dialog
	 */
	public CustomDialog(Context context, int width, int height, int layout, int style,
			boolean cancelable) {
		super(context, style);
		setContentView(layout);
		setCancelable(cancelable);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = width;
			params.height = height;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
	}
}
