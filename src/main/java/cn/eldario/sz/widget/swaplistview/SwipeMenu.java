package cn.eldario.sz.widget.swaplistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons behind one row of a SwipeMenuListView, in the order they were added; that order is
 * the index handed to SwipeMenuListView.OnMenuItemClickListener.
 */
public class SwipeMenu {

	private Context mContext;
	private List<SwipeMenuItem> mItems;

	public SwipeMenu(Context context) {
		mContext = context;
		mItems = new ArrayList<SwipeMenuItem>();
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	/**
	 * Sum of the item widths in pixels.
	 */
	public int getWidth() {
		int width = 0;
		for (int i = 0; i < mItems.size(); i++) {
			width += mItems.get(i).getWidth();
		}
		return width;
	}
}
