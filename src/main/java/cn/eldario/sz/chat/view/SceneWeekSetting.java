package cn.eldario.sz.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.eldario.sz.util.DensityUtil;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the seven days of a scene's weekly cycle, Sunday (0) to Saturday (6); tapping a day
 * toggles it. getResult gives the cycleList sent with AFA0.
 */
public class SceneWeekSetting extends LinearLayout implements View.OnClickListener {

	/**
	 * Day code to day name, 0 = Sunday to 6 = Saturday; the same table as the scene dialogs use.
	 */
	public static final SparseArray<String> map = ViewSceneSaveDialog.map;

	private List<ItemGreenCircle> tvList;

	public SceneWeekSetting(Context context) {
		super(context);
		initView();
	}

	public SceneWeekSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int size = DensityUtil.dip2px(getContext(), 36);
		int margin = DensityUtil.dip2px(getContext(), 4);
		tvList = new ArrayList<ItemGreenCircle>();
		for (int i = 0; i < 7; i++) {
			ItemGreenCircle item = new ItemGreenCircle(getContext());
			// Only the day character is shown in the circle, e.g. "日" for 周日.
			item.setText(map.get(i).substring(1));
			item.setOnClickListener(this);
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			addView(item, params);
			tvList.add(item);
		}
	}

	@Override
	public void onClick(View v) {
		ItemGreenCircle item = (ItemGreenCircle) v;
		item.setChecked(!item.isChecked());
	}

	/**
	 * The checked day codes in order, e.g. Monday and Friday give [1, 5]; with no day checked the
	 * scene runs once, [7], as in the scene dialogs.
	 */
	public Object getResult() {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < tvList.size(); i++) {
			if (tvList.get(i).isChecked()) {
				ja.add(i);
			}
		}
		if (ja.isEmpty()) {
			ja.add(7);
		}
		return ja;
	}
}
