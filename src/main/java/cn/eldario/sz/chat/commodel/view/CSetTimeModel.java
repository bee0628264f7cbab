/*
 * Three-way time mode picker: immediate, delayed by a chosen interval, or at a chosen clock time,
 * each marked by one checkbox. Clicks and initShow both go through setTimeSelect so that one box
 * stays checked. The two label clicks also open wheel dialogs that write the picked value back
 * into the label, and getResult turns the checked box and its label into the {type, time} pair.
 */
package cn.eldario.sz.chat.commodel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.wheeldialog.LateTimeDialog;
import cn.eldario.sz.chat.wheeldialog.MomentDialog;
import cn.eldario.sz.util.DateUtil;

import java.util.Calendar;

public class CSetTimeModel extends RelativeLayout {

    @InjectView(R.id.cb_quickly)
    CheckBox cbQuickly;
    @InjectView(R.id.cb_late)
    CheckBox cbLate;
    @InjectView(R.id.tv_time_late)
    TextView tvTimeLate;
    @InjectView(R.id.cb_onetime)
    CheckBox cbOnetime;
    @InjectView(R.id.tv_time_onetime)
    TextView tvTimeOnetime;

    public CSetTimeModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSetTimeModel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Views must be injected before the label is touched; the label then defaults to the current
     * time in DateUtil.HHmm format.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        long now = System.currentTimeMillis();
        tvTimeOnetime.setText(DateUtil.HHmm.format(now));
    }

    /**
     * Maps CERT to index 2, DELAY to 1 and IMME to 0; any other value, including null, changes
     * nothing. A time is shown only for CERT and DELAY.
     */
    public void initShow(String modeType, String time) {
        if ("CERT".equals(modeType)) {
            setTimeSelect(2);
            tvTimeOnetime.setText(time);
        } else if ("DELAY".equals(modeType)) {
            setTimeSelect(1);
            tvTimeLate.setText(time);
        } else if ("IMME".equals(modeType)) {
            setTimeSelect(0);
        }
    }

    @OnClick(R.id.temp_ll_01)
    public void immediately() {
        setTimeSelect(0);
    }

    @OnClick(R.id.rl_late)
    public void delay() {
        setTimeSelect(1);
    }

    /**
     * The mode switches to delayed as soon as the picker opens, before any value is confirmed.
     */
    @OnClick(R.id.tv_time_late)
    public void timeDelay() {
        showTimeLate();
        setTimeSelect(1);
    }

    @OnClick(R.id.tv_time_onetime)
    public void timeSomeTime() {
        showTimeMoment();
        setTimeSelect(2);

    }

    @OnClick(R.id.rl_onetime)
    public void someTime() {
        setTimeSelect(2);
    }

    /**
     * Created on first use and then reused; its confirm listener copies the picked value into
     * tvTimeOnetime.
     */
    private MomentDialog momentDialog;

    private void showTimeMoment() {
        if (momentDialog == null) {
            momentDialog = new MomentDialog(getContext());
            Calendar instance = Calendar.getInstance();
            int hour = instance.get(Calendar.HOUR_OF_DAY);
            int minute = instance.get(Calendar.MINUTE);
            momentDialog.setCurrentShow(hour, minute);
            momentDialog.setOnConfirmListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvTimeOnetime.setText(momentDialog.getShow());
                    momentDialog.dismiss();
                }
            });
        }
        // Runs on every opening, including the first, after the hour and minute were set at
        // creation.
        momentDialog.setCurrentShow(-1, -1);
        momentDialog.show();
    }

    private LateTimeDialog lateTimeDialog;

    /**
     * The dialog's items come from R.array.delay_time_list and are loaded only once; each opening
     * preselects the label's current trimmed text.
     */
    private void showTimeLate() {
        if (lateTimeDialog == null) {
            String[] items = getResources().getStringArray(R.array.delay_time_list);
            lateTimeDialog = new LateTimeDialog(getContext(), items, getContext().getString(R.string.dialog_title_late));
            lateTimeDialog.setOnConfirmListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence currentItemStr = lateTimeDialog.getCurrentItem();
                    tvTimeLate.setText(currentItemStr);
                    lateTimeDialog.dismiss();
                }
            });
        }

        String trim = tvTimeLate.getText().toString().trim();
        lateTimeDialog.setCurrentShow(trim);
        lateTimeDialog.show();
    }


    /**
     * Values other than 0, 1 or 2 leave all three boxes as they are.
     */
    public void setTimeSelect(int which) {
        if (which == 0) {
            cbQuickly.setChecked(true);
            cbLate.setChecked(false);
            cbOnetime.setChecked(false);
        } else if (1 == which) {
            cbQuickly.setChecked(false);
            cbLate.setChecked(true);
            cbOnetime.setChecked(false);
        } else if (2 == which) {
            cbQuickly.setChecked(false);
            cbLate.setChecked(false);
            cbOnetime.setChecked(true);
        }
    }

    /**
     * Checks run in the order immediate, delayed, one-time, so the first checked box wins. IMME
     * carries an empty time, and with no box checked the result is {"", ""}.
     */
    public String[] getResult() {
        String type = "";
        String time = "";
        if(cbQuickly.isChecked()){
            type = "IMME";
        }else if(cbLate.isChecked()){
            type = "DELAY";
            time=tvTimeLate.getText().toString();
        }else if(cbOnetime.isChecked()){
            type =  "CERT";
            time=tvTimeOnetime.getText().toString();
        }
        return new String[]{type,time};
    }
}
