/*
 * Lists the infrared entries stored locally for one device and lets the user delete them. The
 * device id arrives in the "devID" extra that createIntent sets, and views are bound by
 * ButterKnife as soon as the layout is set. The list is filled from TableUniteDevice for the
 * current user and device. A delete tap sends an "F2A0" request, and an "F2B0" reply removes the
 * row from both the adapter and the local table.
 */
package cn.eldario.sz.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.DividerItemDecoration;
import cn.eldario.sz.chat.adapter.DeviceInfraAdapter;
import cn.eldario.sz.framework.activity.LvBaseActivity;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.db.table.TableUniteDevice;
import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.network.JsonObjectRequest;
import cn.eldario.sz.util.CommonUtil;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;

import java.util.List;

public class InfraListActivity extends LvBaseActivity {


    @InjectView(R.id.tv_common_title)
    TextView tvCommonTitle;
    @InjectView(R.id.iv_common_more)
    ImageView ivCommonMore;
    @InjectView(R.id.ll_common_more)
    LinearLayout llCommonMore;
    @InjectView(R.id.tv_common_comp)
    TextView tvCommonComp;
    @InjectView(R.id.rcv_infra)
    RecyclerView rcvInfra;


    private SQLiteDatabase db;
    private DeviceInfraAdapter deviceInfraAdapter;
    private String devID;



    /**
     * Stores devID under the same "devID" key that setContentLayout reads back.
     */
    public static Intent createIntent(Context context, String devID) {
        Intent intent = new Intent(context, InfraListActivity.class);
        intent.putExtra("devID", devID);
        return intent;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_infra_list);
        // Injection must follow setContentView, because the views are found in the layout just
        // set. dealLogicBeforeInitView already uses tvCommonTitle and rcvInfra.
        ButterKnife.inject(this);
        devID = getIntent().getStringExtra("devID");
    }

    private void queryUnitDevices() {
        // Opens a readable handle local to this method, separate from the writable db field that
        // deletes go through.
        SQLiteDatabase db = AppDataBaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
        List<FamilyPanelBean> unitDevices = TableUniteDevice.queryDeviceInfra(db, sharedp.getUserId(), devID);
        initRecyclerView(unitDevices);
    }

    /**
     * The adapter is built and given data only on the first call. Later calls with a new list
     * change nothing, so the rows come from the first query.
     */
    public void initRecyclerView(List<FamilyPanelBean> unitDevices) {
        if (deviceInfraAdapter == null) {
            deviceInfraAdapter = new DeviceInfraAdapter(this);
            deviceInfraAdapter.setDataList(unitDevices);
            rcvInfra.setAdapter(deviceInfraAdapter);
            deviceInfraAdapter.setOnDeleteClickListener(new DeviceInfraAdapter.OnDeleteClickListener() {
                @Override
                public void onDeleteClicked(int position, FamilyPanelBean fpb) {
                    // The row position is passed along so the adapter can drop that row once the
                    // server confirms.
                    deleteInfra(fpb.getInfraTypeID(),position);
                }
            });
        }
    }

    @Override
    public void dealLogicBeforeInitView() {
        // The writable handle is kept in a field because the delete response writes through it.
        db = AppDataBaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
        tvCommonTitle.setText(R.string._n_infrared_mode);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rcvInfra.setLayoutManager(linearLayoutManager);
        rcvInfra.addItemDecoration(new DividerItemDecoration(this, 1));
    }

    @Override
    public void initView() {
    }

    @Override
    public void dealLogicAfterInitView() {
        queryUnitDevices();
    }

    @OnClick(R.id.tv_common_back)
    public void turnBack() {
        finish();
    }

    void deleteInfra(final String infraTypeID,final int position) {
        // The progress dialog opened here is dismissed in both the success and the error listener.
        showProgress("正在删除中...");
        String url = CommonUtil.getServerAddr();
        // CommonUtil builds the shared request envelope for command "F2A0" and this device; the
        // entry to delete is added under "infraTypeID".
        JSONObject request = CommonUtil.getCommonRequest(getApplicationContext(), "F2A0", devID);
        request.put("infraTypeID", infraTypeID);
        String body = request.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgress();
                String sRtn = response.getString("RTN");
                // Only the "F2B0" return code counts as success. Any other RTN value, or a missing
                // one (getString gives null), keeps the row and shows a failure toast.
                if ("F2B0".equals(sRtn)) {
                    // The row is removed from the adapter first, then the local record matching
                    // user, device and infrared type is deleted.
                    deviceInfraAdapter.removeItem(position);
                    TableUniteDevice.delete(db,sharedp.getUserId(),devID,infraTypeID);
                } else {
                    showToast("删除失败");
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                // A network error also clears the progress dialog, and the row stays in place.
                showToast(R.string.network_is_not_work_well);
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, body, listener, errorListener);
        VolleyHelper.addRequest(getApplicationContext(), jsonObjectRequest, requestTag);
    }
}
