/*
 * Lets the user choose when a device timing runs (at once, after a delay or at a set time) along
 * with the settings from a device panel, then saves the entry. Intent extras read in
 * dealLogicBeforeInitView decide which panel dealLogicAfterInitView shows, and whether an existing
 * entry is loaded for editing. Clicks tick one of three checkboxes through setTimeSelect or open
 * wheel dialogs that write the chosen time into a row's text. saveTime turns the ticked box into a
 * type code and writes it with the panel's result through appDataBaseHelper.
 */
package cn.eldario.sz.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.view.BaseSetTime;
import cn.eldario.sz.chat.view.SetTimeKG;
import cn.eldario.sz.chat.view.SetTimeKGHW;
import cn.eldario.sz.chat.view.SetTimeKGKJ;
import cn.eldario.sz.chat.wheeldialog.LateTimeDialog;
import cn.eldario.sz.chat.wheeldialog.MomentDialog;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.util.DateUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.SimpleUtil;
import cn.eldario.sz.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class SetTimeActivity extends BaseActivity {
	@InjectView(R.id.cb_quickly)
	CheckBox cb_quickly;
	@InjectView(R.id.tv_time_quickly)
	TextView tv_time_quickly;
	@InjectView(R.id.cb_late)
	CheckBox cb_late;
	@InjectView(R.id.tv_time_late)
	TextView tv_time_late;
	@InjectView(R.id.cb_onetime)
	CheckBox cb_onetime;
	@InjectView(R.id.tv_time_onetime)
	TextView tv_time_onetime;

	@InjectView(R.id.rl_quickly)
	RelativeLayout rl_quickly;
	@InjectView(R.id.rl_late)
	RelativeLayout rl_late;
	@InjectView(R.id.rl_onetime)
	RelativeLayout rl_onetime;

	@InjectView(R.id.rl_kg)
	SetTimeKG rl_kg;
	@InjectView(R.id.rl_kghw)
	SetTimeKGHW rl_kghw;
	@InjectView(R.id.rl_kgkj)
	SetTimeKGKJ rl_kgkj;

	private MomentDialog momentDialog;
	/**
	 * Each instance of this activity has its own dialog. It is
	 * built on first use and cleared in onDestroy.
	 */
	private LateTimeDialog lateTimeDialog;
	/**
	 * Value of the jump_page_update extra; "2" loads an existing entry from the extras, and its
	 * t_id becomes update_id.
	 */
	private String jump;
	private String devType, bigType;
	/**
	 * The panel that is shown; saveTime reads its result, so it is assigned in
	 * dealLogicAfterInitView before any save can happen.
	 */
	private BaseSetTime rl_time;
	/**
	 * Id of the entry being edited; when it is not set, saveTime stores the entry under a new id
	 * from SimpleUtil.newTimeId.
	 */
	private String update_id;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_setting_time);
		ButterKnife.inject(this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		jump = getIntent().getStringExtra("jump_page_update");
		devType = getIntent().getStringExtra("devType");
		bigType = getIntent().getStringExtra("bigType");
	}

	@Override
	public void initView() {
		TextView main_title_title = (TextView) findViewById(R.id.main_title_title);
		main_title_title.setText(getBaseContext().getString(R.string._timing_devices));
		TextView main_title_next_tv = (TextView) findViewById(R.id.main_title_next_tv);
		main_title_next_tv.setText(getBaseContext().getString(R.string._complete));
		main_title_next_tv.setPadding(20, 10, 20, 10);
		main_title_next_tv.setVisibility(View.VISIBLE);

		findViewById(R.id.main_title_back_linear).setOnClickListener(this);
		findViewById(R.id.main_title_back_linear3).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		rl_quickly.setOnClickListener(this);
		tv_time_quickly.setOnClickListener(this);

		rl_late.setOnClickListener(this);
		tv_time_late.setOnClickListener(this);

		rl_onetime.setOnClickListener(this);
		tv_time_onetime.setOnClickListener(this);

		// The one-time row starts at the current time, so saving without opening the dialog still
		// stores a time.
		String now = DateUtil.HHmm.format(new Date());
		tv_time_onetime.setText(now);

		// All three panels start hidden. The KGHW big type shows rl_kghw and every other value,
		// null included, shows rl_kg; rl_kgkj stays hidden.
		rl_kg.setVisibility(View.GONE);
		rl_kghw.setVisibility(View.GONE);
		rl_kgkj.setVisibility(View.GONE);
		if ("KGHW".equals(bigType)) {
			rl_kghw.setVisibility(View.VISIBLE);
			rl_kghw.setContext(this);
			rl_time = rl_kghw;
		} else {
			rl_kg.setVisibility(View.VISIBLE);
			rl_time = rl_kg;
		}

		if ("2".equals(jump)) {
			Bundle bundle = getIntent().getExtras();
			update_id = bundle.getString("t_id");
			String time2 = bundle.getString("time2");
			String time1 = bundle.getString("time1");
			// These codes are the ones saveTime writes as type, so an edited entry reopens with
			// its own option ticked and time1 in that row. An unknown code ticks nothing.
			if ("CERT".equals(time2)) {
				setTimeSelect(2);
				tv_time_onetime.setText(time1);
			} else if ("DELAY".equals(time2)) {
				setTimeSelect(1);
				tv_time_late.setText(time1);
			} else if ("IMME".equals(time2)) {
				setTimeSelect(0);
			}
			rl_time.initShow(bundle.getString("mode"), bundle.getString("tem"), bundle.getString("wind_speed"),
					bundle.getString("wind_direction"), bundle.getString("code"));
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.main_title_back_linear:
			this.finish();
			break;
		// Tapping a row only selects its option, while tapping its time text also opens that
		// option's picker.
		case R.id.rl_quickly:
			setTimeSelect(0);
			break;
		case R.id.tv_time_quickly:
			setTimeSelect(0);
			break;
		case R.id.rl_late:
			setTimeSelect(1);
			break;
		case R.id.tv_time_late:
			showTimeLate();
			setTimeSelect(1);
			break;
		case R.id.rl_onetime:
			setTimeSelect(2);
			break;
		case R.id.tv_time_onetime:
			showTimeMoment();
			setTimeSelect(2);
			break;
		// Saves; the screen closes with RESULT_OK only if the panel returned a result.
		case R.id.main_title_back_linear3:
			saveTime();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lateTimeDialog != null) {
			lateTimeDialog.dismiss();
			lateTimeDialog.destory();
			lateTimeDialog = null;
		}
		if (momentDialog != null) {
			momentDialog.dismiss();
			momentDialog.destory();
			momentDialog = null;
		}
		// rl_kghw is torn down whether or not the KGHW panel was the one shown.
		rl_kghw.destory();
		rl_kghw = null;
	}

	/**
	 * The ticked box sets the type: IMME stores no time, DELAY stores the late row's text and CERT
	 * the one-time row's text. With no box ticked, type and time both stay null. The panel result
	 * needs at least five entries: four are passed before the type and the fifth after it. A null
	 * result is only logged, and the screen stays open.
	 */
	public void saveTime() {
		String type = null;
		String time = null;
		if (cb_quickly.isChecked()) {
			type = "IMME";
		} else if (cb_late.isChecked()) {
			type = "DELAY";
			time = tv_time_late.getText().toString();
		} else if (cb_onetime.isChecked()) {
			type = "CERT";
			time = tv_time_onetime.getText().toString();
		}

		String id = SimpleUtil.newTimeId();
		String[] result = rl_time.getResult();
		if (result != null) {
			if (StringUtil.isNotNull(update_id)) {
				id = update_id;
			}
			appDataBaseHelper.saveChatDeviceTiming(db, id, time, result[0], result[1], result[2], result[3], type,
					result[4], devType, bigType);
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			LogUtil.log("返回结果为空");
		}
	}

	/**
	 * Ticks the box for 0 (immediate), 1 (delayed) or 2 (one-time) and clears the other two; any
	 * other value changes nothing.
	 */
	public void setTimeSelect(int which) {
		if (which == 0) {
			cb_quickly.setChecked(true);
			cb_late.setChecked(false);
			cb_onetime.setChecked(false);
		} else if (1 == which) {
			cb_quickly.setChecked(false);
			cb_late.setChecked(true);
			cb_onetime.setChecked(false);
		} else if (2 == which) {
			cb_quickly.setChecked(false);
			cb_late.setChecked(false);
			cb_onetime.setChecked(true);
		}
	}

	/**
	 * The dialog is built on first use with the current hour and minute, and confirming copies its
	 * shown value into tv_time_onetime. setCurrentShow(-1, -1) then runs on every call, the first
	 * one included.
	 */
	private void showTimeMoment() {
		if (momentDialog == null) {
			momentDialog = new MomentDialog(this);
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			momentDialog.setCurrentShow(hour, minute);
			momentDialog.setOnConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_time_onetime.setText(momentDialog.getShow());
					momentDialog.dismiss();
				}
			});
		}
		momentDialog.setCurrentShow(-1, -1);
		momentDialog.show();
	}

	/**
	 * The delay choices come from the delay_time_list array. Each opening preselects the item that
	 * matches the row's trimmed text, and confirming copies the chosen item back into
	 * tv_time_late.
	 */
	private void showTimeLate() {
		if (lateTimeDialog == null) {
			String[] items = getResources().getStringArray(R.array.delay_time_list);
			lateTimeDialog = new LateTimeDialog(this, items, getString(R.string.dialog_title_late));
			lateTimeDialog.setOnConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CharSequence str = lateTimeDialog.getCurrentItem();
					tv_time_late.setText(str);
					lateTimeDialog.dismiss();
				}
			});
		}
		lateTimeDialog.setCurrentShow(tv_time_late.getText().toString().trim());
		lateTimeDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binds the view fields after super.onCreate returns; setContentLayout also calls inject
		// on the same fields.
		super.onCreate(savedInstanceState);
		ButterKnife.inject(this);
	}
}
