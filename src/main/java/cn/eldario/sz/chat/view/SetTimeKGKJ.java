/*
 * Shows two exclusive check rows: clicking a row checks its own box and clears the other. The
 * choice lives only in the boxes, because getResult returns null and initShow ignores its
 * arguments, so nothing is reported or restored through them.
 */
package cn.eldario.sz.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.eldario.sz.R;

public class SetTimeKGKJ extends BaseSetTime implements OnClickListener {

	private CheckBox cb_kgkj_open;
	private CheckBox cb_kgkj_close;

	public SetTimeKGKJ(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SetTimeKGKJ(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * onClick needs both boxes to have been found here after inflation.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		LinearLayout ll_kgkj_open = (LinearLayout) findViewById(R.id.ll_kgkj_open);
		ll_kgkj_open.setOnClickListener(this);
		cb_kgkj_open = (CheckBox) findViewById(R.id.cb_kgkj_open);

		LinearLayout ll_kgkj_close = (LinearLayout) findViewById(R.id.ll_kgkj_close);
		ll_kgkj_close.setOnClickListener(this);
		cb_kgkj_close = (CheckBox) findViewById(R.id.cb_kgkj_close);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_kgkj_open:
			cb_kgkj_open.setChecked(true);
			cb_kgkj_close.setChecked(false);
			break;
		case R.id.ll_kgkj_close:
			cb_kgkj_open.setChecked(false);
			cb_kgkj_close.setChecked(true);
			break;
		}
	}

	@Override
	public String[] getResult() {
		return null;
	}

	@Override
	public void initShow(Object... argus) {
	}

}
