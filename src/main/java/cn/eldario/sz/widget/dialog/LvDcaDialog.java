/*
 * A centred dialog that shows a title and, for the radio type, a single-choice list, and posts the
 * chosen item's value to the server when confirmed. The adapter and item listener are attached
 * only for the radio type, and confirm treats a missing adapter as nothing to submit. Item taps
 * move the adapter's choice, and confirm reads that choice back to build the request. release
 * cancels tagged requests and drops the list view; it runs from cancel and from either network
 * callback.
 */
package cn.eldario.sz.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.adapter.AdapterDcaDialog;
import cn.eldario.sz.chat.bean.LvBKV;
import cn.eldario.sz.network.JsonObjectRequest;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;

import java.util.List;

public class LvDcaDialog extends Dialog implements AdapterView.OnItemClickListener {

    private static final String TYPE_TEXT = "text";
    private static final String TYPE_RADIO = "radio";

    @InjectView(R.id.tv_title)
    TextView tvTitle;

    @InjectView(R.id.lv_content)
    ListView lvContent;

    /**
     * The simple class name is the same for every instance, so all these dialogs share one tag,
     * and release cancels requests queued by any of them.
     */
    private String requestTag = getClass().getSimpleName();

    private final String type;
    private final String id;
    private final String devId;
    private final String name;

    private static int default_height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public LvDcaDialog(Context context, List<LvBKV> dataList, String type, String id, String devId,
            String name, String title) {
        super(context, R.style.dialog);
        this.type = type;
        this.id = id;
        this.devId = devId;
        this.name = name;

        setContentView(R.layout.d_dca);
        // Must follow setContentView because the views are looked up in the dialog's content;
        // tvTitle and lvContent stay null until this runs.
        ButterKnife.inject(this);

        tvTitle.setText(title);

        // For any other type the list gets no adapter, and confirm only dismisses.
        if (TYPE_RADIO.equals(type)) {
            AdapterDcaDialog adapterDcaDialog = new AdapterDcaDialog(context, dataList);
            lvContent.setAdapter(adapterDcaDialog);
            lvContent.setOnItemClickListener(this);
        }

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int[] px = DensityUtil.getScreenPixels(context);
        int padding = DensityUtil.dip2px(context, 20);
        // Width is the screen width less 20dp converted to pixels; if the screen is 1080 px and
        // 20dp comes to 60 px, the dialog is 1020 px wide.
        params.width = px[0] - padding;
        params.height = default_height;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.displayStyle);

        // Touching outside does not close the dialog; the buttons or a cancel must do it.
        setCanceledOnTouchOutside(false);
    }

    @OnClick(R.id.tv_cancel)
    @Override
    public void cancel() {
        release();

        dismiss();
    }

    @OnClick(R.id.tv_confirm)
    public void confirm() {
        AdapterDcaDialog adapter = (AdapterDcaDialog) lvContent.getAdapter();
        if (adapter == null) {
            dismiss();
            return;
        }
        int selectedPosition = adapter.getSelectedPosition();
        // Reads through the same adapter as above, using the position the adapter last stored from
        // onItemClick.
        LvBKV bkvSelect = (LvBKV) lvContent.getAdapter().getItem(selectedPosition);

        //提交选择结果
        httpSubmitResult(new String[] { bkvSelect.getValue() });

        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.log(getClass(), "onItemClick : " + position);

        AdapterDcaDialog adapter = (AdapterDcaDialog) lvContent.getAdapter();
        adapter.setChoiceItem(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * 提交选择的结果到服务器。
     */
    private void httpSubmitResult(String[] value) {
        String url = CommonUtil.getServerAddr();
        // Starts from the common request object that CommonUtil builds for A4A0 and the device id,
        // then adds this item's id and name.
        JSONObject json = CommonUtil.getCommonRequest(getContext(), "A4A0", devId);
        json.put("id", id);
        json.put("name", name);
        // The value goes in as a one-element array, not a plain string.
        json.put("value", value);

        String content = json.toJSONString();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                //交互式页面的值保存成功
                release();
            }
        };

        Response.ErrorListener erroListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Success and failure both end in release, so the tagged requests are cancelled
                // and the list view is dropped either way.
                release();
            }
        };
        final JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(url, content, listener, erroListener);
        jsonObjectRequest.setDescription("交互式对话窗口数据保存");

        //把连接及参数传入
        VolleyHelper.addRequest(getContext(), jsonObjectRequest, requestTag);
    }

    public void release() {
        // Cancels queued requests first, then detaches the listener before clearing the field,
        // because onItemClick dereferences lvContent.
        VolleyHelper.cancelAllRequests(getContext(), requestTag);
        lvContent.setOnItemClickListener(null);
        lvContent = null;
    }
}
