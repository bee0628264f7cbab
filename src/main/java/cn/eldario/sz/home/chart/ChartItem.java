/*
 * Common base for chart list rows: each subclass reports a type constant and builds or refills its
 * own row view.
 */
package cn.eldario.sz.home.chart;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 类: ChartItem<br>
 * 描述: 不同类型的图表<br>
 */
public abstract class ChartItem {

	protected static final int TYPE_BARCHART = 0;
	protected static final int TYPE_LINECHART = 1;
	protected static final int TYPE_PIECHART = 2;
	protected static final int TYPE_MULTI_LINCHART = 2;

	/**
	 * Keeps none of its arguments; each subclass stores its own data.
	 */
	public ChartItem(List<String> xVals, List<Float> yVals, Context context) {
	}

	public abstract int getItemType();

	public abstract View getView(int position, View convertView, Context c);

}
