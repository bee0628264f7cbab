/*
 * Shows the electricity screen of a HomeFragmentActivity: a ViewPager filled from the views list
 * built in initView (a seven-day usage layout with a chart list, a two-part month header and
 * price/power tabs), plus a health-report list of system messages read from the local database.
 * onAttach stores the activity and resolves the electricity price, onCreateView builds the views,
 * and onActivityCreated creates used7Adapter with that price, so the public data methods rely on
 * that order having run. The activity is asked for data through getElecValue and hands results
 * back through addItemValue and setHeaderShow; onResume recomputes the price and redraws when it
 * changed.
 */
package cn.eldario.sz.newhome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.home.adapter.UsedChartAdapter;
import cn.eldario.sz.home.chart.LineChartItem;
import cn.eldario.sz.home.chart.MultiLineChartItem;
import cn.eldario.sz.login.bean.FamilyInfoDevice;
import cn.eldario.sz.login.bean.FamilyPosition;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.newhome.activity.WebActivity;
import cn.eldario.sz.newhome.adapter.SystemMsgAdapter;
import cn.eldario.sz.newhome.database.SystemMsgBean;
import cn.eldario.sz.newhome.database.SystemMsgDao;
import cn.eldario.sz.newhome.view.AdvancedWebView;
import cn.eldario.sz.newhome.view.HomePowerUpView;
import cn.eldario.sz.setting.activity.SettingActivity;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

import com.android.volley.mime.VolleyHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomePowerFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Set as the intent action when a health message opens WebActivity.
     */
    public static final String INTENT_ACTION_POWER = "com.selley.enter";

    @InjectView(R.id.viewpager_fragment_home_power)
    ViewPager mViewPager;

    // 七日统计的布局对象
    private ListView usedListView;
    private HomePowerUpView leftRootPowerHeader;
    private HomePowerUpView rightRootPowerHeader;
    private TextView tvSevenPrice;
    private ImageView ivSevenPrice;
    private TextView tvSevenPower;
    private ImageView ivSevenPower;
    private TextView tvSetElec;
    /**
     * Set in onAttach; getElecValue, initLocalElec and onDestroy check it for null, the other
     * methods assume it is set.
     */
    private HomeFragmentActivity mActivity;
    /**
     * startDay and endDay are filled in onActivityCreated and passed by getElecValue to the
     * activity's request.
     */
    private String startDay;
    private String endDay;
    private UsedChartAdapter used7Adapter;
    /**
     * Price string from initLocalElec, compared in onResume to detect a change and handed to
     * used7Adapter and both header views.
     */
    public String priceStr;
    /**
     * Totals last given to setHeaderShow, kept so onResume can redraw the headers with a new price
     * without new data.
     */
    private float thisMonth = 0;
    private float lastMonth = 0;


    ////////////////健康报告对象
    private ListView mHealthReportListView;
    private SystemMsgAdapter systemMsgAdapter;
    private ProgressBar mHealthReportProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    ////////////////能源使用报告对象
    private AdvancedWebView mWebView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mActivity = (HomeFragmentActivity) activity;
        // Resolved after mActivity is set, so the lookup can read the activity's database instead
        // of returning the fixed fallback.
        priceStr = initLocalElec();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_power, container, false);
        // Binds mViewPager before initView, which needs it to set the pager adapter.
        ButterKnife.inject(this, view);
        initView(inflater);
        return view;
    }


    private void initView(@Nullable LayoutInflater inflater) {
        // Holds the pages in order; the pager adapter keeps this same list.
        ArrayList<View> views = new ArrayList<>();

        // Inflated with a null parent because the pager adapter attaches it itself in
        // instantiateItem.
        LinearLayout rootSeven = (LinearLayout) inflater.inflate(R.layout.layout_fragment_home_power_left, null);
        usedListView = (ListView) rootSeven.findViewById(R.id.statistical_7_listview);
        // createPowerHeader below replaces both header fields with newly inflated views placed in
        // the list header, so later setValue and setColors calls reach those views.
        leftRootPowerHeader = (HomePowerUpView) rootSeven.findViewById(R.id.leftRootPowerHeader);
        rightRootPowerHeader = (HomePowerUpView) rootSeven.findViewById(R.id.rightRootPowerHeader);
        tvSevenPrice = (TextView) rootSeven.findViewById(R.id.tv_seven_price);
        tvSevenPrice.setOnClickListener(this);
        ivSevenPrice = (ImageView) rootSeven.findViewById(R.id.iv_seven_price);
        tvSevenPower = (TextView) rootSeven.findViewById(R.id.tv_seven_power);
        tvSevenPower.setOnClickListener(this);
        ivSevenPower = (ImageView) rootSeven.findViewById(R.id.iv_seven_power);
        tvSetElec = (TextView) rootSeven.findViewById(R.id.tv_set_elec);
        // Must run after usedListView is found, because the header row is added to that list.
        createPowerHeader();//设置七日顶部
        views.add(rootSeven);

        //////////////////健康报告
        RelativeLayout mHealthReportGroup = (RelativeLayout) inflater.inflate(R.layout.layout_fragment_home_power_right, null);
        initSwipeRefreshLayout(mHealthReportGroup);
        mHealthReportProgressBar = (ProgressBar) mHealthReportGroup.findViewById(R.id.progressbar);
        mHealthReportListView = (ListView) mHealthReportGroup.findViewById(R.id.listview_health_report);
        // Added to the group and registered as the list's empty view so ListView can toggle it;
        // showHealthLoading and showEmpty also set its visibility directly.
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_empty, null);
        emptyView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mHealthReportGroup.addView(emptyView);
        mHealthReportListView.setEmptyView(emptyView);
        // Loaded from the activity's database for the current account with the argument "3"; this
        // class doesn't reload the list anywhere else.
        systemMsgAdapter = new SystemMsgAdapter(mActivity, SystemMsgDao.getAll(mActivity.db, SharedPrefHelper.getInstance().getCurrentAccount(), "3"));
        mHealthReportListView.setAdapter(systemMsgAdapter);
        mHealthReportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opening the link and updating the status are independent: a message with status
                // "2" is set to "1" in the database and in the bean, then the adapter redraws,
                // whether or not it had a URL.
                SystemMsgBean mSystemMsgBean = (SystemMsgBean) systemMsgAdapter.getItem(position);
                String url = mSystemMsgBean.getUrl();
                    if(StringUtil.isNotNull(url)) {
                        Intent intent = new Intent(mActivity, WebActivity.class);
                        intent.putExtra("web_url",mSystemMsgBean.getUrl());
                        intent.setAction(INTENT_ACTION_POWER);
                        startActivity(intent);
                    }
                if ("2".equals(mSystemMsgBean.getStatus())) {
                    changeOneHealthMsgStatus(mSystemMsgBean);
                    mSystemMsgBean.setStatus("1");
                    systemMsgAdapter.notifyDataSetChanged();
                }
            }
        });

        // The pager gets exactly the views collected above, so its page count is views.size().
        FragmentHomePowerPagerAdapter fragmentHomePowerPagerAdapter = new FragmentHomePowerPagerAdapter(views);
        mViewPager.setAdapter(fragmentHomePowerPagerAdapter);
        // Called after createPowerHeader, so it acts on the header view that is actually in the
        // list.
        rightRootPowerHeader.setColors();
        // Page selections are forwarded to mPageChangedListener through onPageSelected.
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * 构建七日统计的头部视图
     */
    private void createPowerHeader() {
        LinearLayout linearLayout = new LinearLayout(mActivity);
        // AbsListView.LayoutParams because the container is added to a ListView as a header.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        //layout_width 必须 match_parent
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(params);

        // Weight 1 on both halves splits the row's spare width evenly between the two month views.
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        leftRootPowerHeader = (HomePowerUpView) mInflater.inflate(R.layout.view_fragment_home_power, null);
        // A divide_width margin on the inner side of each half leaves a gap of twice divide_width
        // between them; a 1px dimension gives a 2px gap.
        childParams.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.divide_width), 0);
        leftRootPowerHeader.setLayoutParams(childParams);
        rightRootPowerHeader = (HomePowerUpView) mInflater.inflate(R.layout.view_fragment_home_power, null);
        // A new params object is required; calling setMargins on the first one would also move the
        // left view's margin.
        childParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        childParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.divide_width), 0, 0, 0);
        rightRootPowerHeader.setLayoutParams(childParams);
        linearLayout.addView(leftRootPowerHeader);
        linearLayout.addView(rightRootPowerHeader);
        //add the only one header
        usedListView.addHeaderView(linearLayout);
    }

    private void initSwipeRefreshLayout(RelativeLayout mHealthReportGroup) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mHealthReportGroup.findViewById(R.id.home_health_refreshlayout);
        // Colors cycled by the refresh spinner.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

        });
    }

    ///////////////////////////////
    /////  能源清单信息        ///////
    ///////////////////////////////
    @Override
    public void onResume() {
        super.onResume();
        //评判的标准是金额数字的变化重新计算
        String localPrice = initLocalElec();
        // A changed price, for example "0.35" becoming "0.52", re-selects the price tab, which
        // hands the new price to used7Adapter through onClick, and redraws both headers with the
        // stored month totals.
        if (!localPrice.equals(priceStr)) {
            priceStr = localPrice;
            tvSevenPrice.performClick();
            setHeaderShow(thisMonth, lastMonth);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request range is fixed here once per view creation; getElecValue reuses it.
        startDay = CommonUtil.getStartDay();
        endDay = CommonUtil.getYestday();
        // Created with the price resolved in onAttach; onResume and onClick update it later
        // through setPriceMap.
        used7Adapter = new UsedChartAdapter(mActivity.softApplication, priceStr);
        usedListView.setAdapter(used7Adapter);
    }

    /////////////////
    //// 健康报告
    ////////////////


    private void changeOneHealthMsgStatus(SystemMsgBean bean) {
        // Writes status "1" for this message id in the local database; the caller updates the
        // in-memory bean to match.
        SystemMsgDao.modefySystemMsgState(mActivity.db, "1", bean.getMsgId());
    }


    public void showHealthLoading() {
        // Hides the empty view while loading so the two never overlap; the progress bar stays
        // until hiddenHealthLoading or showEmpty.
        mHealthReportProgressBar.setVisibility(View.VISIBLE);
        View emptyView = mHealthReportListView.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    public void hiddenHealthLoading() {
        mHealthReportProgressBar.setVisibility(View.GONE);
    }

    /**
     * 显示是否没有网络
     */
    public void showGetFailed() {
        // A failed load is shown the same way as no data.
        showEmpty();
    }

    /**
     * 显示无数据
     */
    public void showEmpty() {
        // Stops any pull-to-refresh spinner, hides the progress bar and forces the empty view
        // visible, whatever the list's count.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        hiddenHealthLoading();
        View emptyView = mHealthReportListView.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {
    }




    /////////////
    ////获取数据
    ///////////


    public void getElecValue() {
        if (mActivity != null) {
            // Passes the class's simple name, the same string onDestroy hands to
            // VolleyHelper.cancelAllRequests; before onActivityCreated both days are still null.
            mActivity.getElectricity(startDay, endDay, HomePowerFragment.class.getSimpleName());
        }
    }


    public void clearDate() {
        // Requires used7Adapter from onActivityCreated. Item 0 is the MultiLineChartItem that
        // addItemValue inserts first, so the cast holds; it is reset before the adapter is
        // emptied, and the next addItemValue builds a new one.
        if (used7Adapter.getCount() > 0) {
            MultiLineChartItem item = (MultiLineChartItem) used7Adapter.getItem(0);
            item.createFirstYValue();
            used7Adapter.clearAll();
        }
    }


    public void show(int which) {
        // which is the page index: 1 logs analytics event "062", 0 increments the stored
        // enter-power counter.
        if (1 == which) {
            MobclickAgent.onEvent(mActivity, "062");
        }
        if (which == 0) {
            SharedPrefHelper.getInstance().addEnterPowerTimes();
            long time = SharedPrefHelper.getInstance().getEnterPowerTimes();
            // Hides tvSetElec from the fourth counted entry on: counts 1 to 3 keep it, 4 and above
            // hide it.
            if (time > 3) {
                hideSettingText();//提及功能后,隐藏电价设置
            }
        }

        // Only indices below the pager's count are selected, without animation; with the single
        // page initView adds, show(0) selects it and any higher index just logs.
        if (which < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(which, false);
        } else {
            LogUtil.log("I do not care");//其他点击标签是 能源清单界面的情况
        }
    }

    private void hideSettingText() {
        tvSetElec.setVisibility(View.GONE);
    }


    /**
     * 日期使用,唯一,收到请求回调
     *
     * @param xValues
     * @param mLineChartItem
     */
    public void addItemValue(ArrayList<String> xValues, LineChartItem mLineChartItem) {
        // The first item after an empty adapter, fresh or after clearDate, is a MultiLineChartItem
        // built from these x values; later calls reuse it, so it stays at index 0.
        if (used7Adapter.getCount() == 0) {
            MultiLineChartItem multiLineChartItem = new MultiLineChartItem(xValues, mActivity.softApplication);
            used7Adapter.addMultiItem(multiLineChartItem);
            // The listener is set only when none exists; its price callback opens SettingActivity.
            if (multiLineChartItem.isListenerNull()) {
                multiLineChartItem.setOnElecPriceClickListener(new MultiLineChartItem.OnElecPriceClickListener() {
                    @Override
                    public void onElecPriceClicked() {
                        Intent intent = new Intent(mActivity, SettingActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }

        // Each device item gets its city from the database, and its history is merged into the
        // combined chart before the item is added; three calls for three devices leave four items,
        // the combined one plus three device items.
        String familyDeviceCity = mActivity.appDataBaseHelper.getFamilyDeviceCity(mActivity.db, mLineChartItem.getDevId());
        mLineChartItem.setCity(familyDeviceCity);
        MultiLineChartItem multiItem = used7Adapter.getMultiItem();
        if (multiItem != null) {
            multiItem.addData(mLineChartItem.getHistoryPower());
        }
        used7Adapter.addItem(mLineChartItem);
    }

    /**
     * 设置头部信息
     *
     * @param thisMonth
     * @param lastMonth
     */
    public void setHeaderShow(float thisMonth, float lastMonth) {
        // Stored before drawing so onResume can redraw with a changed price; the headers are
        // null-checked because this can run before onCreateView.
        this.thisMonth = thisMonth;
        this.lastMonth = lastMonth;
        if (leftRootPowerHeader != null) {
            // Each header gets the price, its month total and the matching string resource
            // formatted with that total; left is this month, right is last month.
            leftRootPowerHeader.setValue(priceStr, thisMonth, String.format(mActivity.getString(R.string._tv_current_month_used), thisMonth));
        }
        if (rightRootPowerHeader != null) {
            rightRootPowerHeader.setValue(priceStr, lastMonth, String.format(mActivity.getString(R.string._tv_last_month_used), lastMonth));
        }
    }

    /**
     * Returns the price for the first family device of the user with a non-empty city. The loop
     * breaks as soon as one city is added, so later cities are never read; devices with cities
     * null, "A", "B" give "A". With no city a fixed fallback key is looked up; a missing or empty
     * price, or no activity yet, yields "0.35".
     */
    private String initLocalElec() {
        if (mActivity != null) {
            HashMap<String, String> priceMap = CommonUtil.getPrice(mActivity);
            List<Object> cities = new ArrayList<>();
            ArrayList<FamilyInfoDevice> familyInfoDevices = mActivity.appDataBaseHelper.getFamilyInfoDevices(mActivity.db, SharedPrefHelper.getInstance().getUserId());
            for (int i = 0; i < familyInfoDevices.size(); i++) {
                FamilyInfoDevice familyInfoDevice = familyInfoDevices.get(i);
                FamilyPosition position = familyInfoDevice.position;
                if (position != null) {
                    if (StringUtil.isNotNull(position.city)) {
                        String city = position.city;
                        if (cities.contains(city)) {
                            //已经存在
                        } else {
                            cities.add(city);
                            break;
                        }
                    }
                }
            }
            if (cities.isEmpty()) {
                cities.add("默认电价");
            }
            // cities always holds at least one entry here, so get(0) cannot fail.
            String price = priceMap.get(cities.get(0));
            if (!StringUtil.isNotNull(price)) {
                price = "0.35";
            }
            return price;
        } else {
            return "0.35";
        }
    }


    @Override
    public void onClick(View v) {
        // Each tab colors its own label green with a green underline and the other gray with a
        // transparent one; the price tab passes priceStr to used7Adapter, the power tab calls the
        // no-argument setPriceMap.
        switch (v.getId()) {
            case R.id.tv_seven_price:
                used7Adapter.setPriceMap(priceStr);
                tvSevenPrice.setTextColor(getResources().getColor(R.color.primary_green));
                ivSevenPrice.setBackgroundResource(R.drawable.line_green);
                tvSevenPower.setTextColor(getResources().getColor(R.color.text_color_gray));
                ivSevenPower.setBackgroundResource(R.drawable.line_transparent);
                break;
            case R.id.tv_seven_power:
                used7Adapter.setPriceMap();
                tvSevenPrice.setTextColor(getResources().getColor(R.color.text_color_gray));
                ivSevenPrice.setBackgroundResource(R.drawable.line_transparent);
                tvSevenPower.setTextColor(getResources().getColor(R.color.primary_green));
                ivSevenPower.setBackgroundResource(R.drawable.line_green);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null) {
            // Cancels requests tagged with the class's simple name, the same string getElecValue
            // passes to the activity; skipped if the fragment was never attached.
            VolleyHelper.cancelAllRequests(mActivity, HomePowerFragment.class.getSimpleName());
        }
    }

    /**
     * Pages are prebuilt views held in the list: instantiateItem attaches the view at the position
     * and returns it as the page key, isViewFromObject compares by identity, and destroyItem
     * detaches it, so the same view object is reused when a page comes back.
     */
    private static class FragmentHomePowerPagerAdapter extends PagerAdapter {

        private List<View> views;

        public FragmentHomePowerPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Forwards the selected index only when a listener was registered through
        // setPageChangedListener; scroll callbacks are ignored.
        if (mPageChangedListener != null) {
            mPageChangedListener.onPageChanged(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private PageChangedListener mPageChangedListener;

    /**
     * Lets another component follow page changes of mViewPager.
     */
    public interface PageChangedListener {
        void onPageChanged(int position);
    }

    public void setPageChangedListener(PageChangedListener mPageChangedListener) {
        this.mPageChangedListener = mPageChangedListener;
    }
}
