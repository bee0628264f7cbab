/*
 * Wraps a ListView of timing orders in a compound layout and switches it between loading, error,
 * content and empty states. The host first calls setAdapter with a server response, which builds a
 * fresh adapter and shows tvStopAll only when the list has entries. getSelectSection and
 * cancelSucceed then work on that adapter. showLoading and showError hide the empty view so it
 * does not sit over the progress bar or error panel, while showContent leaves the empty view to
 * the ListView.
 */
package cn.eldario.sz.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.activity.ModelActivity;
import cn.eldario.sz.chat.adapter.TimingOrderAdapter;
import cn.eldario.sz.chat.bean.InstBean;
import cn.eldario.sz.chat.commodel.activity.CModelActivity;
import cn.eldario.sz.login.response.TimingOrderResponse;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the timing-order list with loading, error and empty states. A tap on the reload icon asks
 * the registered ModelActivity, or the hosting CModelActivity, to fetch the list again.
 */
public class TimingOrderView extends LinearLayout implements View.OnClickListener{
    /**
     * Null until setAdapter runs; getSelectSection and cancelSucceed dereference it, so they must
     * only be called after a response has been shown.
     */
    private TimingOrderAdapter mAdapter;
    private ListView mListView;
    private View loadingView;
    private View errorView;
    private TextView tvStopAll;
    /**
     * Set by registerReloadListener; while it is null, reload taps fall through to the
     * CModelActivity check in onClick.
     */
    private ModelActivity modelActivity;

    public TimingOrderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    private void initView(){
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.model_scence_fragment, this, true);
        mListView = (ListView) findViewById(R.id.model2xml_lv);
        tvStopAll = (TextView) findViewById(R.id.stopAll);
        // Inflated without a parent and then added beside the list in the list's own parent,
        // because setEmptyView only toggles visibility and needs the view already in the
        // hierarchy.
        RelativeLayout emptyView = (RelativeLayout) mInflater.inflate(R.layout.view_empty,null);
        ((TextView)emptyView.getChildAt(0)).setText(R.string._n_with_no_order);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ((ViewGroup) mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);
        loadingView = findViewById(R.id.progressbar);
        errorView = findViewById(R.id.error_view);
        findViewById(R.id.iv_reload).setOnClickListener(this);
    }

    public void setAdapter(TimingOrderResponse result, String devType) {
        // CMDList must be non-null here; an empty list hides tvStopAll and lets the empty view
        // appear.
        if(result.CMDList.size()>0){
            tvStopAll.setVisibility(VISIBLE);
        }else{
            tvStopAll.setVisibility(GONE);
        }
        // A new adapter is built on every call, so selection state held by the previous adapter is
        // dropped.
        mAdapter = new TimingOrderAdapter(getContext());
        mAdapter.setDataList(result.CMDList);
        mAdapter.setDevType(devType);
        mListView.setAdapter(mAdapter);
    }

    public ArrayList<InstBean> getSelectSection() {
        ArrayList<InstBean> selectedOrder = mAdapter.getStartAndEnd();
        // Sorts in place by InstBean's natural order, so InstBean must be Comparable.
        Collections.sort(selectedOrder);
        return selectedOrder;
    }

    public void cancelSucceed() {
        // Clearing the data and notifying lets the ListView fall back to its empty view.
        mAdapter.setDataList(null);
        mAdapter.notifyDataSetChanged();
        tvStopAll.setVisibility(GONE);
    }

    public void showLoading() {
        hideEmptyView();
        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
    }

    public void showError() {
        hideEmptyView();
        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    /**
     * The empty view is not touched here; the ListView re-evaluates it whenever its adapter is set
     * or reports a data change.
     */
    public void showContent() {
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    public void hideEmptyView() {
        View emptyView = mListView.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Inside a ModelActivity, reload taps do nothing until registerReloadListener has been called.
        if (modelActivity != null){
            modelActivity.getTimeOrderList();
        } else if (getContext() instanceof CModelActivity) {
            ((CModelActivity) getContext()).httpGetTimes();
        }
    }

    public void registerReloadListener(ModelActivity modelActivity) {
        this.modelActivity = modelActivity;
    }
}
