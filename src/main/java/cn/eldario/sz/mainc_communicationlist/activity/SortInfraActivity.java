/*
 * Lets the user pick an infrared type from a list passed in under the intent extra "infra_list",
 * and returns the pick to the caller as extra "infra" with RESULT_OK. dealLogicAfterInitView needs
 * the list read in dealLogicBeforeInitView and the views found in initView. It sorts the list by
 * sort char, then cacuChart builds the letter index from that sorted order. Touching a letter on
 * the side bar scrolls to the first item with that sort char and shows the letter in a floating
 * window overlay, which lives from onStart to onStop and is hidden 1.5 seconds after the last
 * touch.
 */
package cn.eldario.sz.mainc_communicationlist.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.home.sort.MyLetterListView;
import cn.eldario.sz.home.sort.SortByFirstChart;
import cn.eldario.sz.mainc_communicationlist.adapter.InfraAdapter;
import cn.eldario.sz.mainc_communicationlist.been.DeviceInfraTypeBeen;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.widget.xlistview.XListView;

import java.util.HashMap;
import java.util.List;

public class SortInfraActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private XListView conListView;
	private MyLetterListView letterListView;
	/**
	 * Maps each sort char to the index of its first item in the sorted allInfra.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private TextView overlay;
	/**
	 * A Runnable posted to mInterfaceHandler, not a separate thread; it hides the overlay.
	 */
	private OverlayThread overlayThread;
	/**
	 * Same length as allInfra; only indexes where a new sort char begins hold that char, and all
	 * others stay null.
	 */
	private String[] sections;

	private List<DeviceInfraTypeBeen> allInfra;// 全部红外类型
	private InfraAdapter mInfraAdapter;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_infra_sort);
	}

	@Override
	public void dealLogicBeforeInitView() {
		allInfra = getIntent().getParcelableArrayListExtra("infra_list");

	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		letterListView = (MyLetterListView) findViewById(R.id.letter_listview);
		conListView = (XListView) findViewById(R.id.home_sec3_listview);
	}


	@Override
	public void dealLogicAfterInitView() {
		setTitle("红外类型");
		// 首先将集合进行排序
		SortByFirstChart sortByFirstChart = new SortByFirstChart();
		// Sorting must come before cacuChart, which assumes that items sharing a sort char sit
		// next to each other.
		allInfra = sortByFirstChart.sort(allInfra, false);

		sections = new String[allInfra.size()];
		alphaIndexer = new HashMap<String, Integer>();
		cacuChart();

		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		overlayThread = new OverlayThread();
		conListView.setPullLoadEnable(false);
		conListView.setPullRefreshEnable(false);

		mInfraAdapter = new InfraAdapter(getApplicationContext());
		mInfraAdapter.setDataList(allInfra);
		conListView.setAdapter(mInfraAdapter);
		conListView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The overlay is added here and removed in onStop, so it is rebuilt each time the screen
		// comes back; the null check keeps a single overlay window.
		initOverlay();
	}


	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			this.finish();
			break;
		}
	}


	/**
	 * 索引
	 */
	private void cacuChart() {
		// Example: sort chars A, A, B give alphaIndexer {A=0, B=2} and sections [A, null, B]; the
		// first item is compared with " ", so it starts a group unless its own sort char is " ".
		for (int i = 0; i < allInfra.size(); i++) {
			String currentStr = allInfra.get(i).getSortChar();
			String previewStr = (i - 1) >= 0 ? allInfra.get(i - 1).getSortChar() : " ";
			if (!previewStr.equals(currentStr)) {
				String name = allInfra.get(i).getSortChar();
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}

	private void initOverlay() {
		if (overlay == null) {
			overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
			overlay.setVisibility(View.INVISIBLE);
			overlay.setGravity(Gravity.CENTER);
			// A 100 dp square that neither takes focus nor receives touches, so input still
			// reaches the list below it.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(DensityUtil.dip2px(getApplicationContext(),
					100.0F), DensityUtil.dip2px(getApplicationContext(), 100.0F),
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		}
	}

	private void removeOverlay() {
		if (overlay != null) {
			WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlay);
			// Clearing the field lets initOverlay add a new view on the next onStart and makes
			// OverlayThread do nothing in the meantime.
			overlay = null;
		}
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters with no matching item are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				// The pull header is list position 0, so item i sits at list position i + 1.
				conListView.setSelection(position + 1);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide before posting it again restarts the 1500 ms timer on
				// each letter change.
				mInterfaceHandler.removeCallbacks(overlayThread);
				mInterfaceHandler.postDelayed(overlayThread, 1500);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		removeOverlay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the first infra row gives position 1, which maps to adapter index 0.
		DeviceInfraTypeBeen temp = (DeviceInfraTypeBeen)mInfraAdapter.getItem(position-1);
		// The launching intent is reused as the result, so its original extras go back along with
		// "infra".
		Intent in = getIntent();
		in.putExtra("infra", temp);
		setResult(RESULT_OK, in);
		SortInfraActivity.this.finish();
	}


	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
		}
	}

}
