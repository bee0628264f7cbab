/*
 * Lets the user pick the closed option, or pick open and then set four values through one shared
 * wheel dialog. A click on a value text stores the target view, title, items and icons in fields,
 * and showTimeLate opens the dialog with them. getResult turns the shown texts into a command in
 * slot 4, and initShow writes such an array back into the views. setContext must be called before
 * any value is clicked.
 */
package cn.eldario.sz.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.AirCmdBuilder;
import cn.eldario.sz.chat.wheeldialog.LateTimeDialog;

import java.lang.ref.WeakReference;

public class SetTimeKGHW extends BaseSetTime implements OnClickListener {

	private CheckBox cb_kghw_open;
	private CheckBox cb_kghw_close;
	private RelativeLayout rl_cell;
	private TextView tv_model;
	private TextView tv_temp;
	private TextView tv_speed;
	private TextView tv_dir;

	private WeakReference<Context> contextWrap;
	private LateTimeDialog mDialog;
	private String[] items;
	private int[] itemDrawables;
	private TextView itemText;
	private String mDialogTitle;

	public SetTimeKGHW(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SetTimeKGHW(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * setShow fills the four texts with default entries, so getResult has values even if the
	 * dialog is never opened.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		LinearLayout ll_kghw_open = (LinearLayout) findViewById(R.id.ll_kghw_open);
		ll_kghw_open.setOnClickListener(this);
		cb_kghw_open = (CheckBox) findViewById(R.id.cb_kghw_open);

		LinearLayout ll_kghw_close = (LinearLayout) findViewById(R.id.ll_kghw_close);
		ll_kghw_close.setOnClickListener(this);
		cb_kghw_close = (CheckBox) findViewById(R.id.cb_kghw_close);

		rl_cell = (RelativeLayout) findViewById(R.id.rl_cell);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_model.setOnClickListener(this);

		tv_temp = (TextView) findViewById(R.id.tv_temp);
		tv_temp.setOnClickListener(this);

		tv_speed = (TextView) findViewById(R.id.tv_speed);
		tv_speed.setOnClickListener(this);

		tv_dir = (TextView) findViewById(R.id.tv_dir);
		tv_dir.setOnClickListener(this);

		setShow();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_model:
			mDialogTitle=getContext().getString(R.string.dialog_title_model);
			itemText = tv_model;
			items = AirCmdBuilder.STR_CMD_MODEL;
			itemDrawables = AirCmdBuilder.DRAWABLE_CMD_MODEL;
			showTimeLate();
			break;
		case R.id.tv_temp:
			mDialogTitle=getContext().getString(R.string.dialog_title_temp);
			itemText = tv_temp;
			items = AirCmdBuilder.STR_CMD_TEMP_C;
			itemDrawables = null;
			showTimeLate();
			break;
		case R.id.tv_speed:
			mDialogTitle=getContext().getString(R.string.dialog_title_speed);
			itemText = tv_speed;
			items = AirCmdBuilder.STR_CMD_WIND;
			itemDrawables = AirCmdBuilder.DRAWABLE_CMD_WIND;
			showTimeLate();
			break;
		case R.id.tv_dir:
			mDialogTitle=getContext().getString(R.string.dialog_title_dir);
			itemText = tv_dir;
			items = AirCmdBuilder.STR_CMD_WIND_OREN;
			itemDrawables = AirCmdBuilder.DRAWABLE_CMD_WIND_OREN;
			showTimeLate();
			break;
		case R.id.ll_kghw_open:
			cb_kghw_open.setChecked(true);
			cb_kghw_close.setChecked(false);
			rl_cell.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_kghw_close:
			cb_kghw_open.setChecked(false);
			cb_kghw_close.setChecked(true);
			rl_cell.setVisibility(View.GONE);
			break;
		}
	}

	public void setContext(Context context) {
		super.setContext(context);
		contextWrap = new WeakReference<Context>(context);
	}

	/**
	 * Dismisses and drops the dialog, then clears the context, so showTimeLate cannot run until
	 * setContext is called again.
	 */
	public void destory() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		contextWrap = null;
	}

	private void setShow() {
		tv_model.setText(AirCmdBuilder.STR_CMD_MODEL[0]);
		tv_temp.setText(AirCmdBuilder.STR_CMD_TEMP_C[8]);
		tv_speed.setText(AirCmdBuilder.STR_CMD_WIND[0]);
		tv_dir.setText(AirCmdBuilder.STR_CMD_WIND_OREN[0]);
	}

	private void showTimeLate() {
		// If the weakly held context has been collected, nothing is shown.
		Context context = contextWrap.get();
		if (context != null) {
			// The dialog is built once and reused. The confirm listener reads the itemText field
			// only when pressed, so it writes into whichever text view opened the dialog last.
			if (mDialog == null) {
				mDialog = new LateTimeDialog(context, items, "");
				mDialog.setOnConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CharSequence ch = mDialog.getCurrentItem();
						itemText.setText(ch);
						mDialog.dismiss();
					}
				});
			}
			mDialog.setItems(items, itemDrawables);
			mDialog.setTitle(mDialogTitle);
			// Passing the current text lets the dialog start on the value already shown.
			mDialog.setCurrentShow(itemText.getText().toString().trim());
			mDialog.show();
		}
	}

	@Override
	public String[] getResult() {
		String[] result = new String[5];
		String open_or_close;
		// When closed, slots 0 to 3 are empty and the command is entry 0 followed by a fixed FFFFF
		// tail. When open, each shown text is looked up with kinds 2 to 5 and the codes are
		// appended.
		if (cb_kghw_close.isChecked()) {
			open_or_close = AirCmdBuilder.CMD_OPEN_OR_CLOSE[0];
			result[0] = result[1] = result[2] = result[3] = "";
			result[4] = open_or_close + "FFFFF";
		} else {
			open_or_close = AirCmdBuilder.CMD_OPEN_OR_CLOSE[1];
			result[0] = tv_model.getText().toString();
			result[1] = tv_temp.getText().toString();
			result[2] = tv_speed.getText().toString();
			result[3] = tv_dir.getText().toString();
			// Only the first two characters of the temperature text are looked up, so that text
			// must hold at least two characters.
			result[4] = open_or_close + AirCmdBuilder.getCmdCode(2, result[0]) + AirCmdBuilder.getCmdCode(3, result[1].substring(0, 2))
					+ AirCmdBuilder.getCmdCode(4, result[2]) + AirCmdBuilder.getCmdCode(5, result[3]);
		}
		return result;
	}

	@Override
	public void initShow(Object... argus) {
		// argus needs five strings in getResult's order. Slot 4 is matched with startsWith, so a
		// closed command restores the closed box and hides the value cells.
		if (argus != null) {
			tv_model.setText((String) argus[0]);
			tv_temp.setText((String) argus[1]);
			tv_speed.setText((String) argus[2]);
			tv_dir.setText((String) argus[3]);

			String open_or_close = (String) argus[4];
			if (open_or_close.startsWith(AirCmdBuilder.CMD_OPEN_OR_CLOSE[0])) {
				cb_kghw_close.setChecked(true);
				cb_kghw_open.setChecked(false);
				rl_cell.setVisibility(View.GONE);
			} else {
				cb_kghw_close.setChecked(false);
				cb_kghw_open.setChecked(true);
				rl_cell.setVisibility(View.VISIBLE);
			}
		}
	}

}
