/*
 * Lets the user pick an electricity price for one city, either from a sorted list passed in the
 * intent or by typing a value in a dialog. A chosen value is first written by saveToLocal into the
 * stored per-city price JSON. saveResult then returns it to the caller with price and city extras
 * and RESULT_OK, and finishes. The adapter reads the same distribute list that
 * dealLogicBeforeInitView fills. List prices arrive in hundredths and are divided by 100 before
 * display or saving.
 */
package cn.eldario.sz.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.setting.bean.ElecPrice.SubElecPrice;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.widget.CustomDialog;

import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设置电价Activity
 *
 * 申述：这个Activity显示可选的电价列表，点击列表项或在对话框中输入自定义电价进行设置
 */
public class ElecPriceSetting extends BaseActivity {
    @InjectView(R.id.listview)
    ListView mListView;
    @InjectView(R.id.tv_common_back)
    LinearLayout tv_common_back;
    @InjectView(R.id.tv_setting)
    TextView tv_setting;
    private PriceAdapter priceAdapter;
    private List<SubElecPrice> distribute;
    private String city;
    /**
     * Two-decimal format with Chinese locale symbols, so prices picked from the list are saved
     * with a dot as decimal separator whatever the device locale.
     */
    private DecimalFormat mDecimalFormat;
    private CustomDialog customDialog;
    /**
     * Assigned only when the dialog is first built, so the tv_yes branch can read it only after
     * showDialog has run.
     */
    private EditText et_price;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_elec_price_setting);
        ButterKnife.inject(this);// Android 第三方view注入框架，省去FindViewById
        mDecimalFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.CHINA));
    }

    @Override
    public void dealLogicBeforeInitView() {
        // Either extra may be absent; a null list gives the adapter zero rows, and the sort uses
        // SubElecPrice's own ordering.
        distribute = (List<SubElecPrice>) getIntent().getSerializableExtra("prices");
        if (distribute != null) {
            Collections.sort(distribute);
        }
        city = getIntent().getStringExtra("city");
    }

    @Override
    public void initView() {
        setTitle(getString(R.string._tv_set_price));
    }

    @Override
    public void dealLogicAfterInitView() {
        tv_common_back.setOnClickListener(this);
        priceAdapter = new PriceAdapter();
        mListView.setAdapter(priceAdapter);
        tv_setting.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubElecPrice mSubElecPrice = (SubElecPrice) priceAdapter.getItem(position);
                // Example: a price string "56" becomes 0.56, and the same formatted text "0.56"
                // goes to both local storage and the result.
                float price = Float.parseFloat(mSubElecPrice.price)/100;
                saveToLocal(mDecimalFormat.format(price));
                saveResult(mDecimalFormat.format(price));
            }
        });
    }

    // 点击访问处理
    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_common_back:
                this.finish();
                break;
            case R.id.tv_setting:
                showDialog();
                break;
            case R.id.tv_yes:
                // The typed text must parse as a float and not end in a dot. "0.5" passes, while
                // "1." or "abc" shows the _n_error_float toast and leaves the dialog open.
                // Accepted text is stored exactly as typed, not in the two-decimal format used for
                // list picks.
                String s = et_price.getText().toString();
                try {
                    Float.parseFloat(s);
                    if (s.endsWith(".")) throw new IllegalArgumentException();
                } catch (Exception e) {
                    showToastHandle(getString(R.string._n_error_float));
                    return;
                }
                saveToLocal(s);
                saveResult(s);
                break;
            case R.id.tv_false:
                if (customDialog != null) {
                    customDialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops a dialog that is still showing from outliving its activity, which
        // Android reports as a leaked window.
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }
    }

    // 弹出电价设置对话框
    private void showDialog() {
        // The dialog and its listeners are built once and reused, so text typed earlier is still
        // in et_price when it opens again.
        if (customDialog == null) {
            customDialog = new CustomDialog(this, R.layout.dialog_elec_price, R.style.dialog);
            et_price = (EditText) customDialog.findViewById(R.id.et_price);
            customDialog.findViewById(R.id.tv_yes).setOnClickListener(this);
            customDialog.findViewById(R.id.tv_false).setOnClickListener(this);
        }
        customDialog.show();
    }

    // 设置电价处理
    private void saveResult(String s) {
        // The launching intent itself becomes the result, so any extras it already carried, such
        // as prices, go back along with price and city.
        Intent data = getIntent();
        data.putExtra("price", s);
        data.putExtra("city", city);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    // 保存数据操作
    private void saveToLocal(String s) {
        JSONObject jsonObject = new JSONObject();
        // Starts from the stored city-to-price map and overwrites only this city's entry, so other
        // cities keep their prices and a repeat choice for the same city replaces the old one.
        HashMap<String, String> map = CommonUtil.getPrice(softApplication);
        for (Map.Entry<String, String> entry: map.entrySet()) {
            jsonObject.put(entry.getKey(),entry.getValue());
        }
        jsonObject.put(city, s);
        sharedp.savePriceInfo(jsonObject.toJSONString());
    }


    // 设置电价适配器
    class PriceAdapter extends BaseAdapter {
        private DecimalFormat format;

        PriceAdapter() {
            // Display-only format, using the device's default locale symbols.
            format = new DecimalFormat("#0.00");
        }

        @Override
        public int getCount() {
            return distribute == null ? 0 : distribute.size();
        }

        @Override
        public Object getItem(int position) {
            // Needs a non-null list; the list view asks only for positions below getCount, which
            // is 0 when distribute is null.
            return distribute.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener works from positions, not ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // Rows are recycled: a new row inflates item_elec_price and keeps its views in a
            // ViewHolder tag, while a reused row reads them back from that tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(softApplication)
                        .inflate(R.layout.item_elec_price, parent, false);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_left);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_right);
                holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SubElecPrice subElecPrice = distribute.get(position);
            float price = Float.parseFloat(subElecPrice.price)/100;
            holder.tv_name.setText(format.format(price));
            holder.tv_num.setText(subElecPrice.order + "");
            // Clears any compound drawable on the order text each time a row is bound, recycled
            // rows included.
            holder.tv_num.setCompoundDrawables(null, null, null, null);
            return convertView;
        }

        class ViewHolder {
            public TextView tv_name;
            public TextView tv_num;
            /**
             * Looked up but never set by getView, so the checkbox keeps the state the layout gives
             * it.
             */
            public CheckBox cb_select;
        }
    }

}
