/*
 * Lets the user pick one of two exclusive options: clicking a row checks its own box and clears
 * the other. getResult stores the choice in slot 4 of a five-string array and leaves the other
 * slots empty, and initShow reads that same slot back to set the boxes.
 */
package cn.eldario.sz.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.AirCmdBuilder;

public class SetTimeKG extends BaseSetTime implements OnClickListener {

	private LinearLayout ll_kg_open;
	private CheckBox cb_kg_open;
	private LinearLayout ll_kg_close;
	private CheckBox cb_kg_close;

	public SetTimeKG(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SetTimeKG(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The boxes are looked up here, after inflation, so onClick, getResult and initShow all need
	 * this to have run first.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		ll_kg_open = (LinearLayout) findViewById(R.id.ll_kg_open);
		cb_kg_open = (CheckBox) findViewById(R.id.cb_kg_open);
		ll_kg_open.setOnClickListener(this);

		ll_kg_close = (LinearLayout) findViewById(R.id.ll_kg_close);
		cb_kg_close = (CheckBox) findViewById(R.id.cb_kg_close);
		ll_kg_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_kg_open:
			cb_kg_open.setChecked(true);
			cb_kg_close.setChecked(false);
			break;
		case R.id.ll_kg_close:
			cb_kg_open.setChecked(false);
			cb_kg_close.setChecked(true);
		default:
			break;
		}
	}

	@Override
	public String[] getResult() {
		String[] result = new String[] { "", "", "", "", "" };
		// The close box decides: it gives entry 0 when checked and entry 1 otherwise, so a view
		// with neither box checked reports entry 1.
		if (cb_kg_close.isChecked()) {
			result[4] = AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0];
		} else {
			result[4] = AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1];
		}
		return result;
	}

	@Override
	public void initShow(Object... argus) {
		if (argus == null) {
			return;
		}
		// argus needs at least five elements; only index 4 is read, and any value other than entry
		// 0 checks the open box.
		if (argus[4] != null) {
			String open_or_close = (String) argus[4];
			if (AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0].equals(open_or_close)) {
				cb_kg_close.setChecked(true);
				cb_kg_open.setChecked(false);
			} else {
				cb_kg_close.setChecked(false);
				cb_kg_open.setChecked(true);
			}
		}
	}

}
