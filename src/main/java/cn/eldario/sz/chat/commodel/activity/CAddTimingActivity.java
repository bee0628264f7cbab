/*
 * Screen for creating or editing a timed device action. The caller passes panel items, a panel id
 * and, when editing, an existing TimingBean. Those values fill the two custom views, and saving
 * writes one row through AppDataBaseHelper and finishes with RESULT_OK. The panel list feeds
 * CSetTime, while the bean's mode and times prefill both views.
 */
package cn.eldario.sz.chat.commodel.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.bean.ControllerPanelBean;
import cn.eldario.sz.chat.bean.TimingBean;
import cn.eldario.sz.chat.commodel.view.CSetTime;
import cn.eldario.sz.chat.commodel.view.CSetTimeModel;
import cn.eldario.sz.framework.activity.LvBaseActivity;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CAddTimingActivity extends LvBaseActivity {

    @InjectView(R.id.tv_common_title)
    TextView tvCommonTitle;
    @InjectView(R.id.root_cst)
    CSetTime cSetTime;
    @InjectView(R.id.tv_common_comp)
    TextView tvCommonComp;
    @InjectView(R.id.rl_time_content)
    CSetTimeModel rootCstm;

    /**
     * The extra keys here must match those read back in dealLogicBeforeInitView and
     * dealLogicAfterInitView; pass a null bean to create a new timing.
     */
    public static Intent createIntent(Context context, ArrayList<ControllerPanelBean.ItemPanel> itemPanels, String panelId,TimingBean bean) {
        Intent intent = new Intent(context, CAddTimingActivity.class);
        intent.putExtra("itemPanels", itemPanels);
        intent.putExtra("panelId", panelId);
        intent.putExtra("timingBean",bean);
        return intent;
    }

    private String panelId;
    private TimingBean timingBean;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.acy_cadd_timing);
        ButterKnife.inject(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        panelId=getIntent().getStringExtra("panelId");
        timingBean= (TimingBean) getIntent().getSerializableExtra("timingBean");
    }

    @Override
    public void initView() {
        tvCommonTitle.setText(getBaseContext().getString(R.string._timing_devices));
        tvCommonComp.setVisibility(View.VISIBLE);
        tvCommonComp.setText("保存");
    }

    @Override
    public void dealLogicAfterInitView() {
        ArrayList<ControllerPanelBean.ItemPanel> itemPanels = (ArrayList<ControllerPanelBean.ItemPanel>) getIntent().getSerializableExtra("itemPanels");
        // The bean's mode is matched against panel texts in CSetTime; null makes the first panel
        // the default.
        cSetTime.initShow(itemPanels,timingBean==null?null:timingBean.getMode());
        if(timingBean!=null){
            // getTime2 is passed as the mode type (IMME, DELAY or CERT) and getTime1 as the
            // displayed time, following the parameter order of CSetTimeModel.initShow.
            rootCstm.initShow(timingBean.getTime2(),timingBean.getTime1());
        }
    }

    @OnClick(R.id.tv_common_back)
    public void turnBack() {
        finish();
    }

    @OnClick(R.id.tv_common_comp)
    public void saveTime() {
        String[] resultCstm = rootCstm.getResult();
        String[] resultSt = cSetTime.getResult();

        SimpleDateFormat sDateFormat = DateUtil.yyyyMMddHHmmss;
        // A new timing gets the current time, formatted with DateUtil.yyyyMMddHHmmss, as its id;
        // editing passes the bean's t_id instead.
        String id=sDateFormat.format(System.currentTimeMillis());

        AppDataBaseHelper appDataBaseHelper = AppDataBaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = appDataBaseHelper.getWritableDatabase();
        // Arguments in order: id, chosen time, panel text, three empty strings, mode type, panel
        // instruction, panel id, empty string. CSetTime.getResult yields {text, inst} and
        // CSetTimeModel.getResult yields {type, time}.
        appDataBaseHelper.saveChatDeviceTiming(db,timingBean!=null?timingBean.getT_id():id,resultCstm[1],resultSt[0],"","",
                "",resultCstm[0],resultSt[1],panelId, "");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
    }
}
